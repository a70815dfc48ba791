/*
 * Pairs an integer code with a label for a selector entry, both read back through the static
 * getCode and getLabel accessors.
 */
package unnamed;

final class Choice
{
    private int code;
    private String label;

    public Choice(SelectorBox box, int code, String label)
    {
        this.code = code;
        this.label = label;
    }

    static int getCode(Choice choice) {
        return choice.code;
    }
    static String getLabel(Choice choice) {
        return choice.label;
    }
}
