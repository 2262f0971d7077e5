/*
 * Holds the shared state of an element kept in a Bounds list: a tag, a layer, offsets, packed
 * alignment, anchor and visibility flags, and a link by tag to another element that serves as its
 * root. Setters store a value only when it differs, then report to the owning Bounds, which may
 * raise its version. updateAbsolutePosition caches the absolute position against that version and
 * rebuilds it by walking the chain of roots. The animate methods set a start and end offset and
 * register the element, and updateAnimations calls refresh on each registered element until its
 * move stops. Fields stream in a fixed order, which copyElement uses to clone an element.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class BaseObject implements Control {
  /**
   * Set by Bounds through setOwner and null while the element is detached; getModel and getFrame
   * then return null.
   */
  private Bounds owner;
  /**
   * Identifies the element within its owner; Bounds looks items up by it, and other elements point
   * at it through nextTag.
   */
  private int tag;
  // bits 0-7: alignment and anchor (2 bits each), 0x100: fixed size, bits 9-12: visibility mode,
  // 0x8000000: auto size, 0x10000000: checked, 0x40000000: no update, 0x80000000: animating
  private int flags;
  /**
   * Stored as one unsigned byte on the stream; Bounds.drawItems draws an item only in the pass
   * whose number equals this value.
   */
  private int layer;
  /**
   * Added in the position walk; written as a signed short, so only values from -32768 to 32767
   * survive writeTo.
   */
  private int offsetX;
  private int offsetY;
  /**
   * Tag of the element this one is positioned against; 0 or the element's own tag means it has no
   * root.
   */
  private int nextTag;
  /**
   * Index hint for nextTag in the owner's list, or -1 when unknown; getRoot tries it before
   * searching the whole list.
   */
  private int nextIndex;
  
  /**
   * Absolute position cached by updateAbsolutePosition and shifted directly by refresh while a
   * move runs.
   */
  private int absX;
  private int absY;
  /**
   * One-based slot set by Bounds, or -1 while detached.
   */
  private int indexInParent;

  /**
   * Current animation offset, added after the element's own offset in the position walk.
   */
  private int curX;
  private int curY;
  /**
   * 0 means the move has not started; the first refresh stores the clock here.
   */
  private long startTime;
  /**
   * Start and end of a move, held as offsets from the position the element had before the move.
   */
  private int startX;
  private int startY;
  private int endX;
  private int endY;
  private int duration;

  /**
   * Owner version at the last position rebuild; 0 forces a rebuild because Bounds versions start
   * at 1.
   */
  private int cacheVersion;
  /**
   * Raised by items that name this element as their root and by tag duplicates; Bounds raises its
   * version only for items whose count is positive.
   */
  private int useCount;
  /**
   * Shared by all elements and drained by updateAnimations; frame playback uses repaintList in the
   * same way through flushRepaints.
   */
  private static final Vector animatingList = new Vector();
  private static final Vector repaintList = new Vector();

  protected BaseObject() {
    // The defaults put 3 in all four alignment and anchor fields, the value for which the position
    // walk applies no shift.
    this.resetState();
  }

  public void setIndexInParent(int value) {
    this.indexInParent = value;
  }

  /**
   * Bounds.removeAt calls this with -1 to move later items down one slot.
   */
  public void shiftIndexInParent(int delta) {
    this.indexInParent += delta;
  }

  public Bounds getOwner() {
    return this.owner;
  }

  public void setOwner(Bounds bounds) {
    this.owner = bounds;
  }

  /**
   * Any failure, including a missing owner, yields null.
   */
  public Item getModel() {
    try {
      return this.owner.getStyle();
    } catch (Throwable ignored) {
      return null;
    }
  }

  public ViewNode getFrame() {
    try {
      return this.getModel().getContext();
    } catch (Throwable ignored) {
      return null;
    }
  }

  /**
   * The next updatePosition then rebuilds the position even if the owner version has not changed.
   */
  protected void invalidateCache() {
    this.cacheVersion = 0;
  }

  private void resetState() {
    this.tag = 0;
    this.flags = 0;
    this.layer = 0;
    this.offsetX = 0;
    this.offsetY = 0;
    this.nextTag = -1;
    this.nextIndex = -1;
    this.cacheVersion = 0;
    this.absX = 0;
    this.absY = 0;
    this.indexInParent = -1;
    // flags was just cleared, so each of the four setters sees 0, stores 3 and notifies the owner
    // if there is one.
    this.setAlignH(3);
    this.setAlignV(3);
    this.setAnchorH(3);
    this.setAnchorV(3);
  }

  /**
   * Reads the fields in the order writeTo writes them, replacing the defaults resetState set; the
   * version is not used here.
   */
  public void readFrom(DataInputStream stream, int version) throws IOException {
    this.resetState();
    this.tag = stream.readInt();
    this.flags = stream.readInt();
    this.layer = stream.readUnsignedByte();
    this.offsetX = stream.readShort();
    this.offsetY = stream.readShort();
    this.nextTag = stream.readInt();
    this.nextIndex = stream.readInt();
  }

  public void writeTo(DataOutputStream stream) throws IOException {
    stream.writeInt(this.tag);
    stream.writeInt(this.flags);
    stream.writeByte(this.layer);
    stream.writeShort(this.offsetX);
    stream.writeShort(this.offsetY);
    stream.writeInt(this.nextTag);
    stream.writeInt(this.nextIndex);
  }

  /**
   * Copies by writing the source to bytes and reading them into the fresh instance from newInstance,
   * using format version 2. The copy has no owner. Any failure returns null.
   */
  public static Control copyElement(Control source) {
    try {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      source.writeTo(new DataOutputStream(stream));
      Control copy = source.newInstance();
      copy.readFrom(new DataInputStream(new ByteArrayInputStream(stream.toByteArray())), 2);
      return copy;
    } catch (Throwable ignored) {
      return null;
    }
  }

  public int getTag() {
    return this.tag;
  }

  public void setTag(int value) {
    // Equal values send no callback; otherwise the owner is given both the new and the old tag.
    if (this.tag != value) {
      int oldTag = this.tag;
      this.tag = value;
      if (this.owner != null) {
        this.owner.onItemMoved(this, value, oldTag);
      }
    }
  }

  public int getLayer() {
    return this.layer;
  }

  public void setLayer(int layer) {
    if (this.layer != layer) {
      int oldLayer = this.layer;
      this.layer = layer;
      // Bounds.onItemFlagsChanged touches the style but does not raise the version, so cached
      // positions are kept.
      if (this.owner != null) {
        this.owner.onItemFlagsChanged(this, layer, oldLayer);
      }
    }
  }

  public int getOffsetX() {
    return this.offsetX;
  }

  public void setOffsetX(int offsetX) {
    if (this.offsetX != offsetX) {
      this.offsetX = offsetX;
      if (this.owner != null) {
        this.owner.onItemChanged(this);
      }
    }
  }

  public int getOffsetY() {
    return this.offsetY;
  }

  public void setOffsetY(int offsetY) {
    if (this.offsetY != offsetY) {
      this.offsetY = offsetY;
      if (this.owner != null) {
        this.owner.onItemChanged(this);
      }
    }
  }

  /**
   * Reads the model's checked state; visibility modes 7 and 8 test this value.
   */
  public boolean isRendered() {
    return this.getModel().isChecked();
  }

  /**
   * Modes 0 to 8 map to fixed answers or to model state. Mode 6 follows the root: no root, or a
   * root in mode 0, means hidden, a root in mode 6 is asked in turn, and a root in any other mode
   * counts as visible. Values 9 to 15 fit in the four bits but reach the default and are hidden.
   */
  public boolean isVisible() {
    switch(this.getVisibility()) {
      case 0:
        return false;
      case 1:
        return true;
      case 2:
        return this.getModel().isCurrentFocused();
      case 3:
        return this.getModel().isCurrent();
      case 4:
        return this.getModel().isCurrentUnfocused();
      case 5:
        return this.getModel().isCurrentUnfocused();
      case 6: {
        Control root = this.getRoot();
        if (root == null) {
          return false;
        } else {
          int kind = root.getVisibility();
          if (kind == 0) {
            return false;
          } else if (kind == 6) {
            return root.isVisible();
          }
          return true;
        }
      }
      case 7:
        return this.isRendered();
      case 8:
        return !this.isRendered();
      default:
        return false;
    }
  }

  public int getVisibility() {
    return (this.flags & 0x1e00) >> 9;
  }

  public void setVisibility(int value) {
    int old = this.getVisibility();
    if (old != value) {
      // The value is masked to four bits, so 17 is stored as 1, while the change test and the
      // callback use the unmasked value.
      this.flags = (this.flags & ~0x1e00) | ((value << 9) & 0x1e00);
      if (this.owner != null) {
        this.owner.onItemResized(this, value, old);
      }
    }
  }

  public int getNextTag() {
    return this.nextTag;
  }

  public void setNextTag(int nextTag) {
    if (this.nextTag != nextTag) {
      this.nextTag = nextTag;
      // The cached index belongs to the old tag, so it is cleared to force a search.
      this.nextIndex = -1;
      if (this.owner != null) {
        this.owner.onItemChanged(this);
      }
    }
  }

  /**
   * Needs an owner whenever nextTag names another element. The index found is stored as the next
   * hint, and null is returned when the tag is absent, because indexOfTagFrom then gives -1.
   */
  public Control getRoot() {
    if (this.nextTag != 0 && this.nextTag != this.tag) {
      this.nextIndex = this.owner.indexOfTagFrom(this.nextTag, this.nextIndex);
      return this.getOwner().getAtOrNull(this.nextIndex);
    } else {
      return null;
    }
  }

  /**
   * Bits 0-1 hold horizontal alignment, bits 2-3 vertical alignment, and bits 4-5 and 6-7 the
   * horizontal and vertical anchors.
   */
  public int getAlignH() {
    return (this.flags >>> 0) & 3;
  }

  public void setAlignH(int value) {
    if (this.getAlignH() != value) {
      // Only the low two bits of value are kept, so 3 and 7 both store 3.
      this.flags = (this.flags & ~3) | ((value & 3) << 0);
      this.notifyChanged();
    }
  }

  public int getAlignV() {
    return (this.flags >> 2) & 3;
  }

  public void setAlignV(int value) {
    if (this.getAlignV() != value) {
      this.flags = (this.flags & ~0xc) | ((value & 3) << 2);
      this.notifyChanged();
    }
  }

  public int getAnchorH() {
    return (this.flags >>> 4) & 3;
  }

  public void setAnchorH(int value) {
    if (this.getAnchorH() != value) {
      this.flags = (this.flags & ~0x30) | ((value & 3) << 4);
      this.notifyChanged();
    }
  }

  public int getAnchorV() {
    return (this.flags >> 6) & 3;
  }

  public void setAnchorV(int value) {
    if (this.getAnchorV() != value) {
      this.flags = (this.flags & ~0xc0) | ((value & 3) << 6);
      this.notifyChanged();
    }
  }

  /**
   * Bit 8; the position walk reads it on the previous element of the chain.
   */
  public boolean isFixedSize() {
    return (this.flags & 0x100) != 0;
  }

  public void setFixedSize(boolean fixed) {
    if (this.isFixedSize() != fixed) {
      if (fixed) {
        this.flags |= 0x100;
      } else {
        this.flags &= ~0x100;
      }
      this.notifyChanged();
    }
  }

  public void notifyChanged() {
    if (this.owner != null) {
      this.owner.onItemChanged(this);
    }
  }

  /**
   * Sends onItemRemoved, which Bounds leaves empty.
   */
  public void notifyRepaint() {
    if (this.owner != null) {
      this.owner.onItemRemoved(this);
    }
  }

  public int getAbsX() {
    return this.absX;
  }

  public int getAbsY() {
    return this.absY;
  }

  /**
   * Bit 27; when set, the position walk starts from the negated model X and Y.
   */
  public boolean isAutoSize() {
    return (this.flags & 0x8000000) != 0;
  }

  public void setAutoSize(boolean auto) {
    if (this.isAutoSize() != auto) {
      if (auto) {
        this.flags |= 0x8000000;
      } else {
        this.flags &= ~0x8000000;
      }
      this.notifyChanged();
    }
  }

  /**
   * Bit 28; Bounds.updateBounds measures only items with this bit set.
   */
  public boolean isPinned() {
    return (this.flags & 0x10000000) != 0;
  }

  public void setPinned(boolean pinned) {
    if (this.isPinned() != pinned) {
      if (pinned) {
        this.flags |= 0x10000000;
      } else {
        this.flags &= ~0x10000000;
      }
      this.notifyChanged();
    }
  }

  /**
   * Bit 30; Bounds.drawItems draws such items only on odd frame counts.
   */
  public boolean isBlinking() {
    return (this.flags & 0x40000000) != 0;
  }

  public void setBlinking(boolean blinking) {
    if (this.isBlinking() != blinking) {
      if (blinking) {
        this.flags |= 0x40000000;
      } else {
        this.flags &= ~0x40000000;
      }
      this.notifyChanged();
    }
  }

  /**
   * Bit 31, set by the animate methods and cleared by stopAnimation.
   */
  public boolean isAnimating() {
    return (this.flags & 0x80000000) != 0;
  }

  public boolean isResizable() {
    return !this.isAnimating();
  }

  /**
   * The positions of first and second relative to this element, each shifted by the gap between
   * its model's position and this element's model position, become the start and end offsets.
   * Example: first at 10 with model X 5 against this model's 0 gives a start of 15.
   */
  public void animateBetween(Control first, Control second, int duration) {
    this.updatePosition();
    first.updatePosition();
    second.updatePosition();
    int sx = this.getAbsX() - this.getOriginX();
    int sy = this.getAbsY() - this.getOriginY();
    int fx = first.getAbsX() - first.getOriginX();
    int fy = first.getAbsY() - first.getOriginY();
    int gx = second.getAbsX() - second.getOriginX();
    int gy = second.getAbsY() - second.getOriginY();
    Item selfItem = this.getModel();
    Item firstItem = first.getModel();
    Item secondItem = second.getModel();
    int selfX = selfItem.getX();
    int selfY = selfItem.getY();
    int firstX = firstItem.getX();
    int firstY = firstItem.getY();
    int secondX = secondItem.getX();
    int secondY = secondItem.getY();
    int newFirstX = fx + (firstX - selfX);
    int newFirstY = fy + (firstY - selfY);
    int newSecondX = gx + (secondX - selfX);
    int newSecondY = gy + (secondY - selfY);
    // Bit 31 must be set before registerAnimation, which ignores elements that are not animating.
    this.flags |= 0x80000000;
    // A zero start time makes the first refresh record the clock instead of moving.
    this.startTime = 0L;
    this.duration = duration;
    this.startX = newFirstX;
    this.startY = newFirstY;
    this.endX = newSecondX;
    this.endY = newSecondY;
    // With moves turned off the element jumps: stopAnimation folds the end offset into offsetX and
    // offsetY, and clearing the cache makes the rebuild use the new offset.
    if (!Flags.elementMoves) {
      this.curX = this.endX;
      this.curY = this.endY;
      this.stopAnimation();
      this.invalidateCache();
      this.updatePosition();
    } else {
      this.curX = this.startX;
      this.curY = this.startY;
      this.invalidateCache();
      this.updatePosition();
      registerAnimation(this);
      // A moving element is put in visibility mode 1, which shows it whatever its model state.
      this.setVisibility(1);
    }
  }

  /**
   * The start offset is 0 and the end offset is the target minus the current base. Example: base
   * 40 and x 100 give an end of 60, reached after duration milliseconds of refresh calls.
   */
  public void animateTo(int x, int y, int duration) {
    this.updatePosition();
    int baseX = this.getAbsX() - this.getOriginX();
    int baseY = this.getAbsY() - this.getOriginY();
    int sx = baseX;
    int sy = baseY;
    int tx = x;
    int ty = y;
    this.flags |= 0x80000000;
    this.startTime = 0L;
    this.duration = duration;
    this.startX = sx - baseX;
    this.startY = sy - baseY;
    this.endX = tx - baseX;
    this.endY = ty - baseY;
    if (!Flags.elementMoves) {
      this.curX = this.endX;
      this.curY = this.endY;
      this.stopAnimation();
      this.invalidateCache();
      this.updatePosition();
    } else {
      this.curX = this.startX;
      this.curY = this.startY;
      this.invalidateCache();
      this.updatePosition();
      registerAnimation(this);
      this.setVisibility(1);
    }
  }

  /**
   * Works like animateTo, with the target at base plus the delta, so the end offset is dx, dy.
   */
  public void animateBy(int dx, int dy, int duration) {
    this.updatePosition();
    int baseX = this.getAbsX() - this.getOriginX();
    int baseY = this.getAbsY() - this.getOriginY();
    int sx = baseX;
    int sy = baseY;
    int tx = baseX + dx;
    int ty = baseY + dy;
    this.flags |= 0x80000000;
    this.startTime = 0L;
    this.duration = duration;
    this.startX = sx - baseX;
    this.startY = sy - baseY;
    this.endX = tx - baseX;
    this.endY = ty - baseY;
    if (!Flags.elementMoves) {
      this.curX = this.endX;
      this.curY = this.endY;
      this.stopAnimation();
      this.invalidateCache();
      this.updatePosition();
    } else {
      this.curX = this.startX;
      this.curY = this.startY;
      this.invalidateCache();
      this.updatePosition();
      registerAnimation(this);
      this.setVisibility(1);
    }
  }

  /**
   * Clears only bit 31, so updateAnimations drops the element on its next pass. The end offset
   * becomes part of the element's own offset, so it stays where the move ended.
   */
  private void stopAnimation() {
    this.flags &= 0x7fffffff;
    this.offsetX += this.endX;
    this.offsetY += this.endY;
    this.curX = 0;
    this.curY = 0;
    this.startX = 0;
    this.startY = 0;
    this.endX = 0;
    this.endY = 0;
  }

  /**
   * The first call with moves on only records the start time. Later calls interpolate linearly
   * between start and end by the elapsed time, capped at duration. Once the current offset equals
   * the end, or moves are off, a final step lands on the end and stopAnimation ends the move. The
   * absolute position is shifted by the same delta rather than rebuilt.
   */
  public void refresh() {
    long now = System.currentTimeMillis();
    if (this.startTime == 0L && Flags.elementMoves) {
      this.startTime = now;
    } else if (Flags.elementMoves && (this.curX != this.endX || this.curY != this.endY)) {
      int dur = this.duration;
      int elapsed = Math.min((int) (now - this.startTime), dur);
      int remain = dur - elapsed;
      // Example: start 0, end 100, duration 400 and 100 ms elapsed give remain 300 and ix = (0*300
      // + 100*100)/400 = 25.
      int ix = (this.startX * remain + this.endX * elapsed) / dur;
      int iy = (this.startY * remain + this.endY * elapsed) / dur;
      int dxp = ix - this.curX;
      int dyp = iy - this.curY;
      this.absX += dxp;
      this.absY += dyp;
      this.curX += dxp;
      this.curY += dyp;
    } else {
      // t equals duration, so rem is 0 and nx is endX; duration must be non-zero for the division.
      int dur = this.duration;
      int t = dur;
      int rem = dur - t;
      int nx = (this.startX * rem + this.endX * t) / dur;
      int ny = (this.startY * rem + this.endY * t) / dur;
      int dxp = nx - this.curX;
      int dyp = ny - this.curY;
      this.absX += dxp;
      this.absY += dyp;
      this.curX += dxp;
      this.curY += dyp;
      this.stopAnimation();
    }

    this.notifyChanged();
  }

  public int getAnimX() {
    return this.curX;
  }

  public int getAnimY() {
    return this.curY;
  }

  /**
   * DataUtils turns the pair of two-bit fields into a name; the setters parse one name into both
   * axes.
   */
  public String getAlignment() {
    return DataUtils.anchorName(this.getAlignH(), this.getAlignV());
  }

  public void setAlignment(String alignment) {
    this.setAlignH(DataUtils.parseAnchorX(alignment));
    this.setAlignV(DataUtils.parseAnchorY(alignment));
  }

  public String getAnchor() {
    return DataUtils.anchorName(this.getAnchorH(), this.getAnchorV());
  }

  public void setAnchor(String anchor) {
    this.setAnchorH(DataUtils.parseAnchorX(anchor));
    this.setAnchorV(DataUtils.parseAnchorY(anchor));
  }

  public int getUseCount() {
    return this.useCount;
  }

  public synchronized void addUse() {
    ++this.useCount;
  }

  public synchronized void releaseUse() {
    --this.useCount;
  }

  public boolean isPlaying() {
    return false;
  }

  public void tickFrames() {
  }

  /**
   * A failed rebuild is logged and run once more; an exception from the second try reaches the
   * caller.
   */
  public void updatePosition() {
    try {
      this.updateAbsolutePosition();
    } catch (Throwable ex) {
      ex.printStackTrace();
      this.updateAbsolutePosition();
    }
  }

  public void updateAbsolutePosition() {
    // Runs only when the owner's version has changed since the last rebuild, so an owner is
    // required.
    if (this.cacheVersion != this.owner.getVersion()) {
      this.cacheVersion = this.owner.getVersion();
      Control prev = null;
      Control cur = this;
      int dx = 0;
      int dy = 0;
      if (this.isAutoSize()) {
        Item item = this.getModel();
        dx = -item.getX();
        dy = -item.getY();
      }

      // walk the chain of roots, accumulating offsets relative to each parent
      while (cur != null) {
        int flag = 1;
        int anchorH = cur.getAnchorH();
        int anchorV = cur.getAnchorV();
        // For each root after the first, the root's own position is rebuilt and its origin
        // subtracted, and the previous element's alignment adds a share of the root's content
        // size, taken as a shift by a DataUtils table entry.
        if (prev != null) {
          cur.updatePosition();
          int prevAlignH = prev.getAlignH();
          int prevAlignV = prev.getAlignV();
          int width = cur.getOriginX();
          int height = cur.getOriginY();
          int curW = cur.getContentWidth();
          int curH = cur.getContentHeight();
          dx -= width;
          dy -= height;
          boolean prevSelected = prev.isFixedSize();
          boolean curVisible = cur.isVisible();
          // A fixed-size element over a hidden root takes its vertical shift from xAnchorRight
          // instead, and vertical anchor 1 also subtracts half the root's height.
          if (prevSelected && !curVisible) {
            if (prevAlignH != 3) {
              dx += curW >> DataUtils.yAnchorTop[prevAlignH];
            }

            if (prevAlignV != 3) {
              dy += curH >> DataUtils.xAnchorRight[prevAlignV];
            }

            if (anchorV == 1) {
              dy -= curH / 2;
            }
          } else {
            if (prevAlignH != 3) {
              dx += curW >> DataUtils.yAnchorTop[prevAlignH];
            }

            if (prevAlignV != 3) {
              dy += curH >> DataUtils.yAnchorTop[prevAlignV];
            }
          }
        }

        // Each element in the chain adds its own offset and current animation offset, then its
        // anchor subtracts a share of its own content size; the value 3 skips that shift.
        int nextX = dx + cur.getOffsetX();
        int nextY = dy + cur.getOffsetY();
        dx = nextX + cur.getAnimX();
        dy = nextY + cur.getAnimY();
        int curW = cur.getContentWidth();
        int curH = cur.getContentHeight();
        if (anchorH != 3) {
          dx -= curW >> DataUtils.yAnchorTop[anchorH];
        }

        if (anchorV != 3) {
          dy -= curH >> DataUtils.yAnchorTop[anchorV];
        }

        prev = cur;
        cur = cur.getRoot();
        // Stops when getRoot returns the element itself.
        if (cur == prev) {
          break;
        }
      }

      this.absX = dx;
      this.absY = dy;
    }
  }

  protected static void registerAnimation(Control element) {
    if (!element.isAnimating()) {
      return;
    }

    // indexOf compares with equals, so an element is listed at most once.
    if (animatingList.indexOf(element) == -1) {
      animatingList.addElement(element);
    }

  }

  public static void updateAnimations() {
    // Walking backward lets removeElementAt drop finished entries without skipping the next one.
    for(int i = animatingList.size() - 1; i >= 0; --i) {
      Control element = (Control) animatingList.elementAt(i);
      element.refresh();
      if (!element.isAnimating()) {
        animatingList.removeElementAt(i);
      }
    }

  }

  /**
   * With BaseObject's own isPlaying nothing is ever added; only an overriding subclass can be
   * registered.
   */
  protected static void registerRepaint(Control element) {
    if (!element.isPlaying()) {
      return;
    }

    if (repaintList.indexOf(element) == -1) {
      repaintList.addElement(element);
    }

  }

  public static void flushRepaints() {
    for(int i = repaintList.size() - 1; i >= 0; --i) {
      Control element = (Control) repaintList.elementAt(i);
      element.tickFrames();
      if (!element.isPlaying()) {
        repaintList.removeElementAt(i);
      }
    }

  }

  /**
   * A null element becomes Variant.EMPTY; otherwise the element's style sheet operand is wrapped.
   */
  public static Variant wrapAsCell(Control element) {
    if (element == null) {
      return Variant.EMPTY;
    }

    return new Variant(element.getStyleSheet());
  }
}
