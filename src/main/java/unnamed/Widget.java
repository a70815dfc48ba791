/*
 * Base for a board piece with a color, a slot and a side; subclasses override getType, canMoveTo
 * and legalTargets, which return 0, false and null here.
 */
package unnamed;

public class Widget {
  protected int color;
  public boolean captured;
  protected int slot;
  protected int side;

  public Widget(int color) {
    this.color = color;
  }

  public final void setSide(int side) {
    this.side = side;
  }

  public int getType() {
    return 0;
  }

  public final int getColor() {
    return this.color;
  }

  public boolean canMoveTo(Board board, int target) {
    return false;
  }

  public final void setSlot(int index) {
    this.slot = index;
  }

  public final int getSlot() {
    return this.slot;
  }

  public int[] legalTargets(Board board) {
    return null;
  }

  /**
   * Reads BoardCoords.active, so the square must be within that array.
   */
  public static boolean isOnBoard(int square) {
    // Only the value 1 counts as on the board.
    if(BoardCoords.active[square] == 1) {
      return true;
    }

    return false;
  }
}
