/*
 * Ordered table of ElementGroups for one style; GroupReference finds groups by their position
 * here. read replaces the contents with groups built on the default registry and this list's
 * style, and write emits the count followed by each group.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GroupList {
  private StyleDefinition context;
  private Vector groups;

  public GroupList(StyleDefinition context) {
    this.groups = new Vector();
    this.context = context;
  }

  public int getCount() {
    return this.groups.size();
  }

  /**
   * Vector.elementAt throws for an index out of range, whereas findGroup returns null.
   */
  public final ElementGroup getGroup(int index) {
    return (ElementGroup) this.groups.elementAt(index);
  }

  public ElementGroup findGroup(int index) {
    if (index >= 0 && index < this.groups.size()) {
      return getGroup(index);
    }
    return null;
  }

  public void addGroup(ElementGroup group) {
    this.groups.addElement(group);
  }

  public void clearGroups() {
    this.groups.removeAllElements();
  }

  public void read(DataInputStream referenceLayout) throws IOException {
    clearGroups();
    // The count is an unsigned short, 0..65535, matching the writeShort in write.
    int length = referenceLayout.readUnsignedShort();
    for (int i = 0; i < length; i++) {
      ElementGroup group = new ElementGroup(ElementRegistry.defaults, this.context);
      group.read(referenceLayout);
      addGroup(group);
    }
  }

  public void write(DataOutputStream referenceLayout) throws IOException {
    int length = getCount();
    referenceLayout.writeShort(length);
    for (int i = 0; i < length; i++) {
      findGroup(i).write(referenceLayout);
    }
  }
}
