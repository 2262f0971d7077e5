package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stands for a group by its index. The group is looked up in the context's table on every call, so
 * later changes to the table are seen.
 */
public class GroupReference implements WidgetSkin {
  private StyleDefinition context;
  private int groupIndex;

  public WidgetSkin create(SkinFactory unnamedUnityFont) {
    return new GroupReference();
  }

  public void bind(StyleDefinition context) {
    this.context = context;
  }

  /**
   * Returns null for an index outside the table. Only paint checks for that; the mask and colour
   * getters dereference the result directly.
   */
  public final ElementGroup getGroup() {
    return this.context.getColorTable().findGroup(this.groupIndex);
  }

  public int getMarginLeft() {
    return getGroup().getMarginLeft();
  }

  public int getMarginTop() {
    return getGroup().getMarginTop();
  }

  public int getMarginRight() {
    return getGroup().getMarginRight();
  }

  public int getMarginBottom() {
    return getGroup().getMarginBottom();
  }

  public int[] getColors() {
    return getGroup().getColors();
  }

  public void paint(Surface canvas, CacheSet cacheSet, int flags) {
    ElementGroup group = getGroup();
    if (group != null) {
      group.paint(canvas, cacheSet, flags);
    }
  }

  /**
   * Read as a signed short, so negative indices stay negative and resolve to no group.
   */
  public void read(DataInputStream referenceLayout) throws IOException {
    this.groupIndex = -1;
    this.groupIndex = referenceLayout.readShort();
  }

  public void write(DataOutputStream referenceLayout) throws IOException {
    referenceLayout.writeShort(this.groupIndex);
  }

  public Object getResult() {
    return this;
  }

  @Override
  public void run() {
  }
}
