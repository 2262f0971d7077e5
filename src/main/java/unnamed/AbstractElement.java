/*
 * Base for skin elements that draw inside a box built from four anchored edges. Each edge picks a
 * cached page rect, a reference point on it and a scaled offset. paint turns the four edges into
 * x, y, width and height and passes them to the subclass's draw. read and write stream the eight
 * fields in one order, and the subclasses shown call them first before adding their own data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AbstractElement implements WidgetSkin {
  /**
   * Each anchor is a bit field: value & 6 chooses the rect, value & 24 the reference point, and
   * the whole value also goes to ScaleUtils.scaleByFlag for the offset.
   */
  private int leftAnchor;
  private int topAnchor;
  private int rightAnchor;
  private int bottomAnchor;
  /**
   * Within this class these four fields are used only by the mask getters and by read and write;
   * ElementGroup tests them as paint and skip masks.
   */
  private int leftMargin;
  private int topMargin;
  private int rightMargin;
  private int bottomMargin;
  protected StyleDefinition palette;

  public void bind(StyleDefinition palette) {
    this.palette = palette;
  }

  public int getPaintIfSetMask() {
    return this.leftMargin;
  }

  public int getPaintIfClearMask() {
    return this.topMargin;
  }

  public int getSkipIfSetMask() {
    return this.rightMargin;
  }

  public int getSkipIfClearMask() {
    return this.bottomMargin;
  }

  public int[] getColors() {
    return null;
  }

  /**
   * value & 6 selects the rect: 0 gives pageCacheA and 4 gives pageCacheC, while both 2 and 6 give
   * pageCacheB.
   */
  private Rect selectRect(CacheSet cacheSet, int flags2) {
    switch (flags2 & 6) {
      case 0:
        return cacheSet.pageCacheA;
      case 2:
      default:
        return cacheSet.pageCacheB;
      case 4:
        return cacheSet.pageCacheC;
    }
  }

  /**
   * value & 24 selects the point: 0 is the left edge, 8 the centre and 16 the right edge, while 24
   * gives 0. For example, left 10, width 31 and value 8 give 10 + 15 = 25, with the half rounded
   * down.
   */
  private int anchorX(Rect rect, int flags2) {
    switch (flags2 & 24) {
      case 0:
        return rect.left;
      case 8:
        return rect.left + (rect.width / 2);
      case 16:
        return rect.left + rect.width;
      default:
        return 0;
    }
  }

  private int anchorY(Rect rect, int flags2) {
    switch (flags2 & 24) {
      case 0:
        return rect.top;
      case 8:
        return rect.top + (rect.height / 2);
      case 16:
        return rect.top + rect.height;
      default:
        return 0;
    }
  }

  /**
   * The right and bottom edges are worked out the same way from their own anchors. When anchors
   * cross, width or height comes out zero or negative and is passed to draw unchanged.
   */
  private int leftEdge(CacheSet cacheSet) {
    int anchor = this.leftAnchor;
    Rect rect = selectRect(cacheSet, anchor);
    return anchorX(rect, anchor) + ScaleUtils.scaleByFlag(anchor, rect.width);
  }

  private int rightEdge(CacheSet cacheSet) {
    int anchor = this.rightAnchor;
    Rect rect = selectRect(cacheSet, anchor);
    return anchorX(rect, anchor) + ScaleUtils.scaleByFlag(anchor, rect.width);
  }

  private int topEdge(CacheSet cacheSet) {
    int anchor = this.topAnchor;
    Rect rect = selectRect(cacheSet, anchor);
    return anchorY(rect, anchor) + ScaleUtils.scaleByFlag(anchor, rect.height);
  }

  private int bottomEdge(CacheSet cacheSet) {
    int anchor = this.bottomAnchor;
    Rect rect = selectRect(cacheSet, anchor);
    return anchorY(rect, anchor) + ScaleUtils.scaleByFlag(anchor, rect.height);
  }

  public void paint(Surface canvas, CacheSet cacheSet, int flags2) {
    int x1 = leftEdge(cacheSet);
    int y1 = topEdge(cacheSet);
    draw(canvas, x1, y1, rightEdge(cacheSet) - x1, bottomEdge(cacheSet) - y1);
  }

  protected abstract void draw(Surface surface, int x, int y, int width, int height);

  /**
   * Anchors are read signed and masks unsigned (0..65535); write keeps the low 16 bits of each, so
   * both round-trip.
   */
  public void read(DataInputStream referenceLayout) throws IOException {
    this.leftAnchor = referenceLayout.readShort();
    this.topAnchor = referenceLayout.readShort();
    this.rightAnchor = referenceLayout.readShort();
    this.bottomAnchor = referenceLayout.readShort();
    this.leftMargin = referenceLayout.readUnsignedShort();
    this.topMargin = referenceLayout.readUnsignedShort();
    this.rightMargin = referenceLayout.readUnsignedShort();
    this.bottomMargin = referenceLayout.readUnsignedShort();
  }

  public void write(DataOutputStream referenceLayout) throws IOException {
    referenceLayout.writeShort(this.leftAnchor);
    referenceLayout.writeShort(this.topAnchor);
    referenceLayout.writeShort(this.rightAnchor);
    referenceLayout.writeShort(this.bottomAnchor);
    referenceLayout.writeShort(this.leftMargin);
    referenceLayout.writeShort(this.topMargin);
    referenceLayout.writeShort(this.rightMargin);
    referenceLayout.writeShort(this.bottomMargin);
  }

  @Override
  public void run() {
  }
}
