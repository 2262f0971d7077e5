/*
 * Exposes a Node2 to scripts as a "form" operand with four members: its name, its focused leaf
 * item, the selected container among its widgets, and its host page. findIndex turns a name into
 * an index, and getMember switches on that index. Each related object is wrapped in a new
 * ItemAdapter, ContainerAdapter or PageProperties, or EMPTY is returned when it is null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class FormAdapter implements Operand {
  public static String[] propNames = {
      "id",
      "focusedItem",
      "focusedContainer",
      "page",
  };

  // bit 0x80 marks a property that may be set
  public static byte[] propFlags = {
      16,
      24,
      24,
      24,
      };

  Node2 form;

  public FormAdapter() {
  }

  public FormAdapter(Node2 form) {
    this.form = form;
  }

  /**
   * Formats as form(<hex hashCode>:<name>), or form(null) when nothing is wrapped.
   */
  @Override
  public String describe() {
    return "form(" +
        (this.form == null ? "null" :
            Integer.toHexString(this.form.hashCode()) + ":" + this.form.getName()) + ")";
  }

  @Override
  public String getTypeName(ScriptRunner runner) {
    return "form";
  }

  @Override
  public int findIndex(ScriptRunner runner, String name, int fastIndex) {
    if (DataUtils.inRange(fastIndex, this.propNames.length) && this.propNames[fastIndex].equals(name)) {
      return fastIndex;
    }
    return DataUtils.indexOfString(name, this.propNames);
  }

  /**
   * None of the four flags has bit 0x80 set, so this returns false for every index and setMember
   * never gets past its writability check.
   */
  public boolean isWritable(ScriptRunner runner, int index) {
    if (DataUtils.inRange(index, this.propNames.length)) {
      return (this.propFlags[index] & 0x80) != 0;
    }
    return false;
  }

  @Override
  public Variant getMember(ScriptRunner runner, int index) {
    if (this.form == null) {
      runner.getLogger().addError("null form");
      return Variant.EMPTY;
    }
    switch (index) {
      case 0:
        return new Variant(this.form.getName());
      case 1: {
        ViewNode node = this.form.getFocusedLeaf();
        return node==null?
            Variant.EMPTY:new Variant(new ItemAdapter(node));
      }
      // focusedContainer is whatever getWidgets() reports as selected, and it reads as EMPTY when
      // nothing is selected.
      case 2: {
        ItemContainer cnt = this.form.getWidgets().getSelected();
        return cnt==null?
            Variant.EMPTY:new Variant(new ContainerAdapter(cnt));
      }
      case 3: {
        Page p = this.form.getHost();
        if (p==null) {
          return Variant.EMPTY;
        }
        return new Variant(new PageProperties(p));
      }
      default:
        return Variant.EMPTY;
    }
  }

  @Override
  public void setMember(ScriptRunner runner, int index, Variant value) {
    if (this.form == null) {
      runner.getLogger().addError("null item");
      return;
    }
    if (!isWritable(runner, index)) {
      return;
    }
  }

  public void readFrom(DataInputStream in, ScriptSerializer serializer, int version) {
  }

  public void writeTo(DataOutputStream out, ScriptSerializer serializer) {
  }

  @Override
  public Object unwrap() {
    return this;
  }

  /**
   * Copies the wrapped form only from another FormAdapter. Any other operand is ignored.
   */
  @Override
  public void assignFrom(ScriptRunner runner, Operand that) {
    if (that.unwrap() instanceof FormAdapter) {
      this.form = ((FormAdapter)that.unwrap()).form;
    }
  }

  @Override
  public Object getTarget(ScriptRunner runner) {
    return this.form;
  }

  @Override
  public Variant toValue(ScriptRunner runner) {
    return new Variant(this);
  }
}
