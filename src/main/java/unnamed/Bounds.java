/*
 * Keeps an ordered list of controls, owns them by setting their owner and one-based slot, and
 * counts references from each item to its root through addUse and releaseUse. Item setters call
 * the on* handlers, which touch the style and, when the item's use count is positive, raise the
 * version that cached positions and the bounding box are checked against. Items are drawn by
 * layer, streamed with a type byte before each one, and rebuilt through createItem when read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Bounds implements Streamable {
  /**
   * Its touch is called on every change, and BaseObject.getModel returns it.
   */
  private Item style;
  private Vector items = new Vector();

  /**
   * Raised only by bumpVersion(true); BaseObject caches positions against it and updateBounds
   * caches the box against it.
   */
  private int version;
  /**
   * Starts at 0 against a version of 1, so the first updateBounds computes the box.
   */
  private int cachedVersion;
  private int minX;
  private int minY;
  private int maxX;
  private int maxY;

  public Bounds(Item style) {
    this.style = style;
    this.version = 1;
  }

  public Item getStyle() {
    return this.style;
  }

  public int getCount() {
    return this.items.size();
  }

  public Control getAt(int index) {
    return (Control) this.items.elementAt(index);
  }

  /**
   * A negative index gives null; an index past the end still throws from elementAt.
   */
  public Control getAtOrNull(int index) {
    if (index < 0) {
      return null;
    } else {
      return this.getAt(index);
    }
  }

  /**
   * Searches from the end, so with duplicate tags the last item wins.
   */
  public int indexOfTag(int tag) {
    for (int index = this.getCount() - 1; index >= 0; --index) {
      if (this.getAt(index).getTag() == tag) {
        return index;
      }
    }

    return -1;
  }

  /**
   * from is only a hint: a hint out of range throws inside and is caught, and any mismatch falls
   * back to the full search.
   */
  public int indexOfTagFrom(int tag, int from) {
    try {
      if (this.getAt(from).getTag() == tag) {
        return from;
      }
    } catch (Throwable ignored) {
      // ignored
    }

    return this.indexOfTag(tag);
  }

  public Control getByTag(int tag) {
    return this.getAtOrNull(this.indexOfTag(tag));
  }

  /**
   * Raises the item's use count once for each other item with the same tag; two earlier items
   * sharing tag 5 give a new tag-5 item two uses.
   */
  private void lockDuplicates(Control item) {
    try {
      int layer = item.getTag();
      for (int i = 0; i < this.items.size(); i++) {
        Control other = (Control) this.items.elementAt(i);
        if (other != item && other.getTag() == layer) {
          item.addUse();
        }
      }
    } catch (Throwable ignored) {
      // ignored
    }
  }

  /**
   * The slot is set after the add, so the first item gets 1. The root is looked up once the owner
   * is set and gains a use, and the version is not raised.
   */
  public synchronized void addItem(Control item) {
    item.setOwner(this);
    this.items.addElement(item);
    item.setIndexInParent(this.items.size());
    Control root = item.getRoot();
    if (root != null) {
      root.addUse();
    }

    this.lockDuplicates(item);
    this.bumpVersion(false);
  }

  /**
   * The root reference moves from the old item's root to the new one, and the old item is detached
   * with slot -1. The new item takes the old one's slot value, one-based as in addItem.
   */
  public synchronized void setItem(int index, Control item) {
    Control old = this.getAt(index);
    item.setOwner(this);
    item.setIndexInParent(index + 1);
    this.items.setElementAt(item, index);
    Control newRoot = item.getRoot();
    if (newRoot != null) {
      newRoot.addUse();
    }

    Control oldRoot = old.getRoot();
    if (oldRoot != null) {
      oldRoot.releaseUse();
    }

    old.setOwner((Bounds) null);
    old.setIndexInParent(-1);
    this.lockDuplicates(item);
    this.bumpVersion(item.getUseCount() > 0);
  }

  public synchronized void removeAt(int index) {
    Control removed = this.getAt(index);
    this.items.removeElementAt(index);
    // The root is looked up while the item still has its owner.
    Control root = removed.getRoot();
    removed.setOwner((Bounds) null);
    removed.setIndexInParent(-1);

    // Each later item moves down one slot to close the gap.
    for (int i = this.items.size() - 1; i >= index; --i) {
      this.getAt(i).shiftIndexInParent(-1);
    }

    if (root != null) {
      root.releaseUse();
    }

    this.bumpVersion(removed.getUseCount() > 0);
  }

  /**
   * Each item is detached as removeAt does it, and the root count its add raised is lowered.
   */
  public synchronized void clear() {
    for (int index = this.getCount() - 1; index >= 0; --index) {
      Control removed = this.getAt(index);
      Control root = removed.getRoot();
      if (root != null) {
        root.releaseUse();
      }

      removed.setOwner((Bounds) null);
      removed.setIndexInParent(-1);
    }

    this.items.removeAllElements();
    this.bumpVersion(true);
  }

  /**
   * -1 appends, and any other index replaces the item at that slot rather than inserting. layout
   * then builds the item, and the version is bumped again by its use count.
   */
  public void insertItem(int index, Control item) {
    if (index == -1) {
      this.addItem(item);
    } else {
      this.setItem(index, item);
    }

    item.layout();
    this.bumpVersion(item.getUseCount() > 0);
  }

  /**
   * Only items whose layer byte equals flags are drawn. Items with bit 30 set are drawn only when
   * bit 0 of the surface state is set. A failing item is logged and the rest still draw. time is
   * the cell's flags, passed on as the first int of Control.draw.
   */
  public void drawItems(Surface surface, int time, int x, int y, int flags) {
    int count = this.getCount();

    for (int index = 0; index < count; ++index) {
      Control item = this.getAt(index);
      if (item.getLayer() == flags && item.isVisible() && (!item.isBlinking() || (surface.getFrameCount() & 1) != 0)) {
        try {
          item.draw(surface, time, x, y);
        } catch (Throwable ex) {
          ex.printStackTrace();
        }
      }
    }

  }

  /**
   * Drops existing items first. Each item is added before its fields are read, so addItem sees its
   * default tag and root link. An unknown type byte throws and leaves the items read so far in
   * place.
   */
  public void readFrom(DataInputStream stream, int formatVersion) throws IOException {
    this.clear();
    int count = stream.readUnsignedShort();

    for (int index = 0; index < count; ++index) {
      Control item = this.createItem(stream.readUnsignedByte());
      if (item == null) {
        throw new IOException("unknown control type");
      }

      this.addItem(item);
      item.readFrom(stream, formatVersion);
    }

  }

  public void writeTo(DataOutputStream stream) throws IOException {
    int count = this.getCount();
    // The count is read back as an unsigned short, so only the low 16 bits of a larger count
    // survive.
    stream.writeShort(count);

    for (int i = 0; i < count; ++i) {
      Control item = this.getAt(i);
      stream.writeByte(this.typeCodeOf(item));
      item.writeTo(stream);
    }

  }

  /**
   * AnimatedSprite is tested before Sprite, so it gets code 1 even if it is also a Sprite; any
   * other type gets 0, which createItem rejects when reading.
   */
  private int typeCodeOf(Control item) {
    if (item instanceof AnimatedSprite) {
      return 1;
    } else if (item instanceof Sprite) {
      return 2;
    } else {
      return item instanceof AnimatedItem ? 3 : 0;
    }
  }

  private Control createItem(int type) {
    switch(type) {
      case 1:
        return new AnimatedSprite();
      case 2:
        return new Sprite();
      case 3:
        return new AnimatedItem();
      default:
        return null;
    }
  }

  /**
   * Loads each item with the given resources, then raises the version so cached positions are
   * rebuilt.
   */
  public void layoutAll(ResourceCache theme, StyleDefinition styleDef) {
    int count = this.getCount();

    for (int i = 0; i < count; ++i) {
      this.getAt(i).load(theme, styleDef);
    }

    this.bumpVersion(true);
  }

  public void onItemMoved(BaseObject item, int newTag, int oldTag) {
    this.bumpVersion(item.getUseCount() > 0);
  }

  public void onItemFlagsChanged(BaseObject item, int newLayer, int oldLayer) {
    this.bumpVersion(false);
  }

  public void onItemChanged(BaseObject item) {
    this.bumpVersion(item.getUseCount() > 0);
  }

  public void onItemResized(BaseObject item, int newValue, int oldValue) {
    this.bumpVersion(item.getUseCount() > 0);
  }

  public void onItemRemoved(BaseObject item) {
  }

  public int getVersion() {
    return this.version;
  }

  /**
   * Only true raises the version; the style is touched either way.
   */
  private void bumpVersion(boolean increment) {
    if (increment) {
      ++this.version;
    }

    this.style.touch();
  }

  /**
   * Rebuilt only after a version change, and only pinned items count. The first one with positive
   * width and height seeds the box with its full rectangle, and later ones extend it only to their
   * top-left corner. With no such item the box stays all zero.
   */
  public void updateBounds() {
    if (this.cachedVersion == this.version) {
      return;
    }

    this.cachedVersion = this.version;
    boolean first = true;
    int bx0 = 0;
    int by0 = 0;
    int bx1 = 0;
    int by1 = 0;

    for (int index = this.getCount() - 1; index >= 0; --index) {
      Control item = this.getAt(index);
      if (item.isPinned()) {
        item.updatePosition();
        int w = item.getContentWidth();
        int h = item.getContentHeight();
        int prefW = item.getAbsX();
        int prefH = item.getAbsY();
        int left = prefW - item.getOriginX();
        int top = prefH - item.getOriginY();
        if (first) {
          if (w > 0 && h > 0) {
            first = false;
            bx0 = left;
            by0 = top;
            bx1 = bx0 + w;
            by1 = by0 + h;
          }
        } else {
          if (bx0 > left) {
            bx0 = left;
          }

          if (bx1 < left) {
            bx1 = left;
          }

          if (by0 > top) {
            by0 = top;
          }

          if (by1 < top) {
            by1 = top;
          }
        }
      }
    }

    this.minX = bx0;
    this.minY = by0;
    this.maxX = bx1;
    this.maxY = by1;
  }

  public int getMinX() {
    return this.minX;
  }

  public int getMinY() {
    return this.minY;
  }

  public int getMaxX() {
    return this.maxX;
  }

  public int getMaxY() {
    return this.maxY;
  }

  public boolean containsPoint(int x, int y) {
    this.updateBounds();
    // The max edges are excluded, so an all-zero box contains no point.
    return x >= this.minX && x < this.maxX && y >= this.minY && y < this.maxY;
  }
}
