/*
 * Child skin that stands for one group of the bound style's GroupList, chosen by index. Every
 * mask, colour and paint call is forwarded to that group. The group is looked up again on each
 * call, so the reference follows whatever the list holds at that position. Its stream form is a
 * single signed short.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GroupReference implements WidgetSkin {
  private StyleDefinition context;
  private int groupIndex;

  public WidgetSkin create(SkinFactory factory) {
    return new GroupReference();
  }

  /**
   * Must run before any getter or paint call, because getGroup reads the group list through this
   * context.
   */
  public void bind(StyleDefinition context) {
    this.context = context;
  }

  /**
   * Returns null for an index outside the table. The mask and colour getters then give 0 and null,
   * as for a child with no masks and no colours, and paint draws nothing.
   */
  public final ElementGroup getGroup() {
    return this.context.getGroups().findGroup(this.groupIndex);
  }

  public int getPaintIfSetMask() {
    ElementGroup group = getGroup();
    return group == null ? 0 : group.getPaintIfSetMask();
  }

  public int getPaintIfClearMask() {
    ElementGroup group = getGroup();
    return group == null ? 0 : group.getPaintIfClearMask();
  }

  public int getSkipIfSetMask() {
    ElementGroup group = getGroup();
    return group == null ? 0 : group.getSkipIfSetMask();
  }

  public int getSkipIfClearMask() {
    ElementGroup group = getGroup();
    return group == null ? 0 : group.getSkipIfClearMask();
  }

  public int[] getColors() {
    ElementGroup group = getGroup();
    return group == null ? null : group.getColors();
  }

  public void paint(Surface canvas, CacheSet cacheSet, int flags) {
    ElementGroup group = getGroup();
    if (group != null) {
      group.paint(canvas, cacheSet, flags);
    }
  }

  public void read(DataInputStream referenceLayout) throws IOException {
    this.groupIndex = -1;
    // The index is read signed, so a stored 0xFFFF becomes -1; that finds no group and draws
    // nothing.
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
