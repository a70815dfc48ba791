package unnamed;

/**
 * Pairs a string with the index its renderer gives it; isRaw selects getRawIndex over getIndex.
 */
public final class TextItem {
    public String text;
    public int textIndex;

    public TextItem(String text, TextRenderer textRenderer, boolean isRaw) {
        this.text = text;
        if (!isRaw) {
            this.textIndex = textRenderer.getIndex(text);
        } else {
            this.textIndex = textRenderer.getRawIndex(text);
        }
    }
}
