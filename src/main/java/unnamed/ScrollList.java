/*
 * Shows a vertical list of Action items inside a clipped viewport, shifted by scrollOffset. Keys
 * 222 and 221 move focus down and up, and hitTest focuses the item under a pointer. Movement
 * scrolls partly visible, non-focusable items into view before moving past them. The focused item
 * gets ticks and keys first, and hasChanges and clearChanges combine the dirty flags of the text
 * and selector items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollList extends BaseScreen implements StateCallback {
  private Vector items = new Vector();
  /**
   * Null when nothing has focus; clearItems, setFocusIndex and an empty list leave it that way.
   */
  private Action focusedItem;
  /**
   * Index of the last position reached. It can point at a non-focusable item, because
   * setFocusIndex stores it before checking focusability.
   */
  private int focusIndex;

  public ScrollList(int width, int height, Canvas parent) {
    super(width, height);
    this.height = height;
    this.width = width;
    this.scrollable = false;
    this.scrollOffset = 0;
    this.canvas = parent;
  }

  /**
   * Only the focused item receives the elapsed time.
   */
  public final void update(long delta) {
    super.update(delta);
    if(focusedItem == null) {
      return;
    }
    focusedItem.tick(delta);
  }

  /**
   * Saves the caller's clip, clips to the list, then restores it. Example: height 100,
   * scrollOffset -50, an item at y 120 with height 40 covers 70..110 and is painted.
   */
  public final void paintItems(Graphics g) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    int index = 0;
    int count;
    Action item;

    g.setClip(this.x, this.y, this.width, this.height);
    count = items.size();
    for(index = 0; index < count; ++index) {
      item = (Action)items.elementAt(index);

      // Only items that overlap the visible band 0..height after scrollOffset are painted.
      if((item.y + this.scrollOffset) < height && (item.y + this.scrollOffset + item.height) > 0) {
        ((Action)items.elementAt(index)).paintAt(g, this.x, this.y + this.scrollOffset);
      }
    }

    g.setClip(clipX, clipY, clipW, clipH);
  }

  /**
   * Each item is attached to the list's canvas before it can be painted.
   */
  public final void addItem(Action item) {
    item.attach(canvas);
    this.items.addElement(item);
  }

  public final void clearItems() {
    this.items.removeAllElements();
    this.focusedItem = null;
    this.focusIndex = 0;
  }

  /**
   * Down (222) and up (221) go first to the focused item. If it does not consume them, focus moves
   * and the key counts as handled. Any other key is handled only if a focused item takes it.
   */
  public final boolean handleKey(int key) {
    switch(key) {
      case 222:
        if(focusedItem != null && focusedItem.handleKey(key)) {
          return true;
        }

        this.moveFocusStep(1);
        return true;
      case 221:
        if(focusedItem != null && focusedItem.handleKey(key)) {
          return true;
        }

        this.moveFocusStep(0);
        return true;
      default:
        if(focusedItem != null) {
          return focusedItem.handleKey(key);
        } else {
          return false;
        }
    }
  }

  private void moveFocusStep(int dir) {
    switch(dir) {
      case 0:
        this.moveFocus(false);
        break;
      case 1:
        this.moveFocus(true);
        break;
    }
  }

  private void moveFocus(boolean down) {
    int num = items.size();
    int stop = 0;
    int index = this.focusIndex;
    Action item;
    int oldY;

    if(num == 0) {
      return;
    }

    // oldY later decides whether the scroll follows the new item's bottom or its top.
    oldY = (item = (Action)items.elementAt(index)).y;
    // A non-focusable item that is only partly visible is scrolled instead of leaving it.
    if(down) {
      if((item.y + this.scrollOffset + item.height) > height && !item.focusable) {
        if(scrollable) {
          shiftScroll(-25);
          canvas.repaint(this.x, this.y, width, height);
        }
        return;
      }
    } else {
      if((item.y + this.scrollOffset) < 0 && !item.focusable) {
        if(scrollable) {
          shiftScroll(25);
          canvas.repaint(this.x, this.y, width, height);
        }
        return;
      }
    }

    // Moving down wraps from the last item to the first. It stops at a focusable item, at a
    // selectable item reaching below the viewport, or after a full circle back to the start index.
    if(down) {
      while(stop == 0) {
        ++index;
        if(index == num) {
          index = 0;
          // With no focused item, wrapping returns the view to the top and ends the search there.
          if(focusedItem == null) {
            this.scrollTo(0);
            break;
          }
        }

        if(index == this.focusIndex) {
          stop = 1;
        }

        if((item = (Action)items.elementAt(index)).visible && item.selectable) {
          if(item.focusable) {
            stop = 1;
            if(focusedItem != null) {
              focusedItem.focused = false;
            }

            this.focusedItem = item;
            continue;
          }

          if((item.y + this.scrollOffset + item.height) > height) {
            stop = 1;
          }
        }
      }
    } else {
      while(stop == 0) {
        if(--index < 0) {
          // Going up past the first item while scrolled returns to the top and leaves focus
          // unchanged.
          if(this.scrollOffset < 0) {
            this.scrollTo(0);
            this.canvas.repaint(this.x, this.y, this.width, this.height);
            return;
          }

          index = num - 1;
        }

        if(index == this.focusIndex) {
          stop = 1;
        }

        if((item = (Action)items.elementAt(index)).visible && item.selectable) {
          if(item.focusable) {
            stop = 1;
            if(focusedItem != null) {
              focusedItem.focused = false;
            }

            this.focusedItem = item;
            continue;
          }

          // A selectable non-focusable item ends the upward search. If something has focus and the
          // item's top is visible, the search continues past it.
          stop = 1;
          if(focusedItem != null && (item.y + this.scrollOffset) >= 0) {
            stop = 0;
          }
        }
      }
    }

    if(this.focusedItem != null) {
      focusedItem.focused = true;
      focusedItem.onFocus();
    }

    // Scrolls to the new item's bottom when it lies below the previous item, otherwise to its top.
    if(this.scrollable) {
      if(oldY < item.y) {
        this.scrollTo(item.y + item.height);
      } else {
        this.scrollTo(item.y);
      }
    }

    this.focusIndex = index;
    this.canvas.repaint(this.x, this.y, this.width, this.height);
  }

  public final void initFocus() {
    int index = 0;
    boolean done = false;
    int num = 0;

    // Scroll and change flags are reset even when focus already exists; only then does the method
    // return early.
    this.scrollOffset = 0;
    this.clearChanges();

    if(this.focusedItem != null) {
      return;
    }

    if((num = this.items.size()) == 0) {
      return;
    }

    while(!done) {
      Action item;
      if(!(item = (Action)items.elementAt(index)).focusable) {
        if(++index == num) {
          done = true;
        }
      } else {
        done = true;
        item.focused = true;

        this.focusedItem = item;
        // A first focusable item that reaches below the viewport gets focus, but focusIndex is
        // left unchanged.
        if((item.y + item.height) > height) {
          break;
        }

        this.focusIndex = index;
      }
    }
  }

  /**
   * Returns the index of the first item whose scrolled rectangle holds the point, or -1. Focus
   * moves to it even if it is not focusable, and the press is passed on only when it is.
   */
  public final int hitTest(int tx, int ty) {
    int num = 0;
    Action inst;

    if(super.hitTest(tx, ty) == -1) {
      return -1;
    }

    num = items.size();
    for(int i = 0; i < num; ++i) {
      inst = (Action)items.elementAt(i);

      if(GeomUtil.contains(tx, ty, (inst.x + this.x), ((inst.y + this.y) + this.scrollOffset), inst.width, inst.height)) {
        this.setFocusIndex(i);

        if(this.focusedItem != null) {
          this.focusedItem.onPointerPressed(tx, ty);
        }

        return i;
      }
    }

    return -1;
  }

  /** No caller: presses come through hitTest. */
  public final void onPointer(int x, int y) {
  }

  public final Action getFocusedItem() {
    return this.focusedItem;
  }

  /**
   * Drops the old focus first, so a non-focusable target leaves nothing focused and returns false.
   * A negative index returns false and changes nothing.
   */
  public final boolean setFocusIndex(int index) {
    Action item;

    if(index < 0) {
      return false;
    }

    if(this.focusedItem != null) {
      this.focusedItem.focused = false;
      this.focusedItem = null;
    }

    this.focusIndex = index;
    item = (Action)items.elementAt(index);

    if(!item.focusable) {
      return false;
    }

    item.focused = true;
    this.focusedItem = item;
    return true;
  }

  /**
   * Stops at the first item reporting a change; items of any other type never count.
   */
  public final boolean hasChanges() {
    int amt = items.size();
    boolean res = false;
    Action item;

    for(int i = 0; i < amt; ++i) {
      item = (Action)items.elementAt(i);
      if(item instanceof TextInput) {
        res = ((TextInput)item).isDirty();
      } else if(item instanceof WrappedTextBox) {
        res = ((WrappedTextBox)item).isDirty();
      } else if(item instanceof TextField) {
        res = ((TextField)item).isDirty();
      } else if(item instanceof SelectorBox) {
        res = ((SelectorBox)item).isChanged();
      }

      if(res) {
        break;
      }
    }

    return res;
  }

  /**
   * Each of the four item types has its flag cleared with the argument false.
   */
  public final void clearChanges() {
    int amt = items.size();
    Action item;

    for(int i = 0; i < amt; ++i) {
      item = (Action)items.elementAt(i);
      if(item instanceof TextInput) {
        ((TextInput)item).clearDirty(false);
      } else if(item instanceof WrappedTextBox) {
        ((WrappedTextBox)item).clearDirty(false);
      } else if(item instanceof TextField) {
        ((TextField)item).clearDirty(false);
      } else if(item instanceof SelectorBox) {
        ((SelectorBox)item).clearChanged(false);
      }
    }
  }
}
