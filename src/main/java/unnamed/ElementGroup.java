/*
 * Holds an ordered list of child skins that are painted in turn, each gated by state-flag masks.
 * addElement accepts only classes the registry knows, ORs each child's two paint masks into the
 * group's own, and merges the children's colour lists without duplicates. read clears the group,
 * then builds each child from a one-byte registry id, reads it and adds it. paint first checks the
 * group's merged masks against the caller's flags, then each child's four masks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ElementGroup implements WidgetSkin {
  private StyleDefinition context;
  private SkinFactory registry;
  private final Vector elements;
  private String name;
  private int flags;
  private int extraFlags;
  /**
   * Colour values gathered from all children, each kept once; null until a child supplies colours.
   */
  private int[] indices;

  public ElementGroup(SkinFactory factory, StyleDefinition context) {
    this.elements = new Vector();
    this.registry = factory;
    this.context = context;
  }

  public void bind(StyleDefinition context) {
    this.context = context;
  }

  public WidgetSkin create(SkinFactory factory) {
    return new ElementGroup(factory, this.context);
  }

  /**
   * The merged masks are exposed through the mask getters so a GroupReference can stand as a
   * child of another group.
   */
  public int getPaintIfSetMask() {
    return this.flags;
  }

  public int getPaintIfClearMask() {
    return this.extraFlags;
  }

  public int getSkipIfSetMask() {
    return 0;
  }

  public int getSkipIfClearMask() {
    return 0;
  }

  public int[] getColors() {
    return this.indices;
  }

  public void paint(Surface canvas, CacheSet cacheSet, int flags) {
    // The group paints if it has no masks, or any set-mask bit is on in flags, or any clear-mask
    // bit is off. For example, flags 4 with group flags 2 and extraFlags 0 returns at once.
    if (!((this.flags == 0 && this.extraFlags == 0) || (this.flags & flags) != 0 || (this.extraFlags & (flags ^ -1)) != 0)) {
      return;
    }
    int length = this.elements.size();
    for (int i = 0; i < length; i++) {
      WidgetSkin elem = (WidgetSkin) this.elements.elementAt(i);
      int leftMask = elem.getPaintIfSetMask();
      int topMask = elem.getPaintIfClearMask();
      int rightMask = elem.getSkipIfSetMask();
      int bottomMask = elem.getSkipIfClearMask();
      // A child with no masks always paints. Otherwise it needs a paint condition and no skip
      // condition; for paintIfSet 1 and skipIfSet 2, flags 1 paints but flags 3 skips. A child
      // whose skip masks alone are set never paints.
      if ((leftMask == 0 && topMask == 0 && rightMask == 0 && bottomMask == 0)
          || (((leftMask & flags) != 0 || (topMask & (flags ^ -1)) != 0) && ((rightMask & flags) == 0 && (bottomMask & (flags ^ -1)) == 0))) {
        elem.paint(canvas, cacheSet, flags);
      }
      // Runs after every child, whether or not that child was painted.
      canvas.applyClip();
    }
  }

  public void clearElements() {
    this.name = null;
    this.flags = 0;
    this.extraFlags = 0;
    this.indices = null;
    this.elements.removeAllElements();
  }

  public void addElement(WidgetSkin elem) {
    // An unregistered class is logged and dropped, leaving the masks and colours unchanged.
    if (this.registry.getSkinId(elem) == -1) {
      Log.error("[ERROR] adding to layerset, unknown class");
      return;
    }
    this.elements.addElement(elem);
    this.flags |= elem.getPaintIfSetMask();
    this.extraFlags |= elem.getPaintIfClearMask();
    int[] colors = elem.getColors();
    if (colors != null) {
      int c1 = colors.length;
      int c0 = this.indices == null ? 0 : this.indices.length;
      // The array first grows by the child's full count. New colours are then appended from the
      // child's last entry backwards, skipping any already present, and the array is trimmed to
      // fit. For example, {5} merged with {5, 7} becomes {5, 7}.
      this.indices = DataUtils.resizeInts(this.indices, c0 + c1);
      int count = c0;
      for (int k = c1 - 1; k >= 0; k--) {
        int color = colors[k];
        if (DataUtils.indexOfInt(color, this.indices, count) == -1) {
          this.indices[count] = color;
          count++;
        }
      }
      this.indices = DataUtils.resizeInts(this.indices, count);
    }
  }

  public void read(DataInputStream referenceLayout) throws IOException {
    // Clearing first makes a re-read replace the children and restart the masks, colours and name.
    clearElements();
    this.name = referenceLayout.readUTF();
    int length = referenceLayout.readUnsignedShort();
    for (int i = 0; i < length; i++) {
      int index = referenceLayout.readUnsignedByte();
      WidgetSkin elem = this.registry.createSkin(this.context, index);
      elem.read(referenceLayout);
      addElement(elem);
    }
  }

  /**
   * The id goes out as one byte, and read takes it unsigned, so ids 0..255 round-trip. A group
   * built with addElement and not read has no name, written as "".
   */
  public void write(DataOutputStream referenceLayout) throws IOException {
    referenceLayout.writeUTF(this.name == null ? "" : this.name);
    int length = this.elements.size();
    referenceLayout.writeShort(length);
    for (int i = 0; i < length; i++) {
      WidgetSkin elem = (WidgetSkin) this.elements.elementAt(i);
      referenceLayout.writeByte(this.registry.getSkinId(elem));
      elem.write(referenceLayout);
    }
  }

  public Object getResult() {
    return this;
  }

  @Override
  public void run() {
  }
}
