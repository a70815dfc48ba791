package unnamed;

public class Widget {
  protected int kind;
  public boolean enabled;
  protected int slot;
  protected int level;

  public Widget(int type) {
    this.kind = type;
  }

  public final void setLevel(int levelValue) {
    this.level = levelValue;
  }

  public int getStatus() {
    return 0;
  }

  public final int getKind() {
    return this.kind;
  }

  public boolean handleKey(Board board, int key) {
    return false;
  }

  public final void setSlot(int index) {
    this.slot = index;
  }

  public final int getSlot() {
    return this.slot;
  }

  public int[] getRegion(Board board) {
    return null;
  }

  /**
   * Reads BoardCoords.active, so the index must be within that array.
   */
  public static boolean isActiveIndex(int index) {
    if(BoardCoords.active[index] == 1) {
      return true;
    }

    return false;
  }
}
