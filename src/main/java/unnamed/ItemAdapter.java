/*
 * Exposes a ViewNode to scripts as an "item" operand whose members are addressed by their index in
 * propNames. findIndex turns a name into an index, getMember reads it, and setMember writes it
 * once isWritable confirms bit 0x80 in propFlags. Writes to id, style, value, visible, enabled,
 * focusable, bgcolor and checked go through the runner's session. data is set on the node
 * directly, focusedObj on the node's observer, and the track members on its timing object. Related
 * objects come back wrapped in new FormAdapter, ContainerAdapter or ObjProperties instances, or as
 * EMPTY when absent.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ItemAdapter implements Operand {
  public static String[] propNames = {
      "uid",
      "id",
      "style",
      "value",
      "visible",
      "enabled",
      "focusable",
      "bgcolor",

      "index",
      "vindex",
      "col",
      "row",

      "width",
      "height",
      "contentW",
      "contentH",

      "wndX",
      "wndY",
      "wndW",
      "wndH",

      "viewX",
      "viewY",
      "viewW",
      "viewH",

      "contentX",
      "contentY",

      "form",
      "topContainer",
      "parentContainer",
      "childContainer",
      "focused",
      "focusedLocally",
      "checked",
      "data",
      "hashCode",
      "focusedObj",
      "x",
      "y",
      "track_pos",
      "track_pos_min",
      "track_pos_max",
      "track_value_id",
      "track_value_fmt",
      "track_step",
      "track_value_sep"
  };

  // bit 0x80 marks a property that may be set
  public static byte[] propFlags = {
      4,
      -112,
      -112,
      -112,
      -124,
      -124,
      -124,
      -124,

      4,
      4,
      4,
      4,

      4,
      4,
      4,
      4,

      4,
      4,
      4,
      4,

      4,
      4,
      4,
      4,

      4,
      4,

      24,
      24,
      24,
      24,
      4,
      4,
      -124,
      -112,
      4,
      -104,
      4,
      4,
      -120,
      -120,
      -120,
      -112,
      -112,
      -120,
      -112,
  };

  /**
   * The wrapped node. It is null for an adapter made with the no-argument constructor, and then
   * each get or set logs "null item".
   */
  private ViewNode item;

  public ItemAdapter() {
  }

  public ItemAdapter(ViewNode item) {
    this.item = item;
  }

  /**
   * Formats as item(<hex hashCode>:<id>), using getId rather than the uid.
   */
  @Override
  public String describe() {
    return "item("+(this.item==null?"null":
                 Integer.toHexString(this.item.hashCode())+
                    ":"+this.item.getId()
                )+")";
  }

  @Override
  public String getTypeName(ScriptRunner runner) {
    return "item";
  }

  @Override
  public int findIndex(ScriptRunner runner, String name, int fastIndex) {
    if (DataUtils.inRange(fastIndex, this.propNames.length) && this.propNames[fastIndex].equals(name)) {
      return fastIndex;
    }
    return DataUtils.indexOfString(name, this.propNames);
  }

  /**
   * Writable indices are 1 to 7, 32, 33, 35 and 38 to 44. uid, the geometry, the links to other
   * nodes, focused, focusedLocally and hashCode are read-only.
   */
  public boolean isWritable(ScriptRunner runner, int index) {
    if (DataUtils.inRange(index, this.propNames.length)) {
      return (this.propFlags[index] & 0x80) != 0;
    }
    return false;
  }

  @Override
  public Variant getMember(ScriptRunner runner, int index) {
    if (this.item == null) {
      runner.getLogger().addError("null item");
      return Variant.EMPTY;
    }
    // The root's scroll target is subtracted from every absolute position, so a layout x of 300
    // with scrollTarget.x 100 reads as 200. A clone not placed yet has no root.
    BoxMetrics box = this.item.layout;
    ItemContainer root = this.item.getRoot();
    int dx = root == null ? 0 : -root.scrollTarget.x;
    int dy = root == null ? 0 : -root.scrollTarget.y;
    // Case numbers follow propNames order, and propFlags and setMember use the same numbering.
    switch (index) {
      case 0:
        return new Variant(this.item.getUid());
      case 1:
        return new Variant(this.item.getId());
      case 2:
        return new Variant(this.item.getStyle());
      case 3:
        return new Variant(this.item.getValue());
      case 4:
        return new Variant(this.item.isVisible());
      case 5:
        return new Variant(this.item.isEnabled());
      case 6:
        // focusable reads as 1 or 0 from isActive, while setMember passes any int through to the
        // session's setFocusable.
        return new Variant(this.item.isActive()?1:0);
      case 7:
        // Background colours are returned as the text DataUtils.formatColors produces, with its
        // second argument false.
        return new Variant(DataUtils.formatColors(this.item.getBgColors(), false));
      case 8: { //index
        // index and vindex need a parent container, so a node without one reads as EMPTY rather
        // than logging an error.
        ItemContainer cnt = this.item.getParent();
        return cnt==null?
            Variant.EMPTY:new Variant(cnt.getItemIndex(this.item));
      }
      case 9: { //vindex
        ItemContainer cnt = this.item.getParent();
        return cnt==null?
            Variant.EMPTY:new Variant(cnt.getItemSlot(this.item));
      }
      case 10: { //col
        ItemContainer cnt = this.item.getParent();
        // A missing parent is folded into slot -1. One check then covers both a node without a
        // parent and a slot of -1 from getItemSlot before the grid lookup is made.
        int slot = cnt==null?-1:cnt.getItemSlot(this.item);
        return slot==-1?
            Variant.EMPTY:new Variant(cnt.gridRow(slot));
      }
      case 11: { //row
        ItemContainer cnt = this.item.getParent();
        int slot = cnt==null?-1:cnt.getItemSlot(this.item);
        return slot==-1?
            Variant.EMPTY:new Variant(cnt.gridColumn(slot));
      }
      case 12: //width
        // width, height, x and y come from defaultSize, whereas the wnd, view and content members
        // come from the layout box.
        return new Variant(this.item.defaultSize.width);
      case 13: //height
        return new Variant(this.item.defaultSize.height);
      case 14:
        return new Variant(box.contentWidth);
      case 15:
        return new Variant(box.contentHeight);
      case 16:
        return new Variant(box.top.left+dx);
      case 17:
        return new Variant(box.top.top+dy);
      case 18:
        return new Variant(box.top.width);
      case 19:
        return new Variant(box.top.height);
      case 20:
        return new Variant(box.bottom.left+dx);
      case 21:
        return new Variant(box.bottom.top+dy);
      case 22:
        return new Variant(box.bottom.width);
      case 23:
        return new Variant(box.bottom.height);
      case 24:
        return new Variant(this.item.layout.anchorX+dx);
      case 25:
        return new Variant(this.item.layout.anchorY+dy);
      case 26: {
        Node2 form = this.item.getOwnerWindow();
        return form==null?
            Variant.EMPTY:new Variant(new FormAdapter(form));
      }
      case 27: {
        ItemContainer topContainer = this.item.getRoot();
        return topContainer==null?
            Variant.EMPTY:new Variant(new ContainerAdapter(topContainer));
      }
      case 28: {
        ItemContainer parentContainer = this.item.getParent();
        return parentContainer==null?
            Variant.EMPTY:new Variant(new ContainerAdapter(parentContainer));
      }
      case 29: {
        ItemContainer childContainer = this.item.getChild();
        return childContainer==null?
            Variant.EMPTY:new Variant(new ContainerAdapter(childContainer));
      }
      case 30: //focused
        return new Variant(this.item.isFocused());
      case 31: //focusedLocally
        return new Variant(this.item.isFocusedLocally());
      case 32: //checked
        return new Variant(this.item.isChecked());
      case 33: //data
        return new Variant(this.item.getData());
      case 34: //hashCode
        return new Variant(this.item.hashCode());
      case 35: //focusedObj
        // focusedObj reads the current entry of the node's observer list. It is EMPTY when there
        // is no observer or nothing is current.
        ItemList obs = this.item.getObserver();
        if (obs!=null) {
          Item obj = obs.getCurrent();
          if (obj!=null) {
            return new Variant(new ObjProperties(obj));
          }
        }
        return Variant.EMPTY;
      case 36: //x
        return new Variant(this.item.defaultSize.left+dx);
      case 37: //y
        return new Variant(this.item.defaultSize.top+dy);
      case 38: //track position
        // When hasTiming is false these track cases have no return and fall through, case by case,
        // to default. Every track member of a node without timing therefore reads as EMPTY;
        // track_value_fmt, for example, falls through 43 and 44 and then returns EMPTY.
        if (this.item.hasTiming()) {
          return new Variant(this.item.getTiming().getStartOffset());
        }
      case 39: //track min
        if (this.item.hasTiming()) {
          return new Variant(this.item.getTiming().getEndOffset());
        }
      case 40: //track max
        if (this.item.hasTiming()) {
          return new Variant(this.item.getTiming().getSize());
        }
      case 41: //track value id
        if (this.item.hasTiming()) {
          return new Variant(this.item.getTiming().getText());
        }
      case 42: //track format
        if (this.item.hasTiming()) {
          return new Variant(this.item.getTiming().getLabel());
        }
      case 43: //track update step
        if (this.item.hasTiming()) {
          return new Variant(this.item.getTiming().getScale());
        }
      case 44: //track separator
        if (this.item.hasTiming()) {
          // The separator is a char, turned into a one-character string by concatenation.
          return new Variant(""+this.item.getTiming().getSymbol());
        }
      default:
        return Variant.EMPTY;
    }
  }

  /**
   * Read-only or unknown indices return silently after the null check, with no error logged.
   */
  @Override
  public void setMember(ScriptRunner runner, int index, Variant value) {
    if (this.item == null) {
      runner.getLogger().addError("null item");
      return;
    }
    if (!isWritable(runner, index)) {
      return;
    }
    switch (index) {
      case 1:
        runner.getSession().setId(this.item, value.asString(runner), runner);
        break;
      case 2:
        runner.getSession().setStyle(this.item, value.asString(runner), runner);
        break;
      case 3:
        runner.getSession().setValue(this.item, value.asString(runner), runner);
        break;
      case 4: //visible
        // Truth values are taken as toInt(runner) != 0, so 2 sets visible and 0 clears it. enabled
        // and checked follow the same rule.
        runner.getSession().setVisible(this.item, value.toInt(runner)!=0, runner);
        break;
      case 5: //enabled
        runner.getSession().setEnabled(this.item, value.toInt(runner)!=0, runner);
        break;
      case 6: //focusable
        runner.getSession().setFocusable(this.item, value.toInt(runner), runner);
        break;
      case 7: //bgcolor
        runner.getSession().setBgcolor(this.item, value.asString(runner), runner);
        break;
      case 32: { //checked
        runner.getSession().setChecked(this.item, value.toInt(runner)!=0, runner);
        break;
      }
      case 33: { //data
        this.item.setData(value.asString(runner));
        break;
      }
      case 35: {
        ItemList obs = this.item.getObserver();
        if (obs!=null) {
          // Only an ObjProperties value changes the observer's current entry. Other values, and
          // nodes with no observer, leave it as it was.
          Operand op = value.asObj(runner);
          if (op instanceof ObjProperties) {
            obs.setCurrent(((ObjProperties)op).getItem());
          }
          break;
        }
        break;
      }
      case 38: //track position
        // Writes use getOrCreateTiming, so a track member can be set on a node where hasTiming is
        // false, whereas reads there return EMPTY.
        this.item.getOrCreateTiming().setStartOffset(value.toLong(runner));
        break;
      case 39: //track min
        this.item.getOrCreateTiming().setEndOffset(value.toLong(runner));
        break;
      case 40: //track max
        this.item.getOrCreateTiming().setSize(value.toLong(runner));
        break;
      case 41: //track value id
        this.item.getOrCreateTiming().setText(value.asString(runner));
        break;
      case 42: //track format
        this.item.getOrCreateTiming().setLabel(value.asString(runner));
        break;
      case 43: //track update step
        this.item.getOrCreateTiming().setScale(value.toLong(runner));
        break;
      case 44: //track separator
        // An empty or null string stores '\0'; otherwise only the first character is kept, so ", "
        // stores ','. Reading back gives that char as a one-character string.
        String s = value.asString(runner);
        if (s==null || s.length()==0) {
          this.item.getOrCreateTiming().setSymbol('\0');
        } else {
          this.item.getOrCreateTiming().setSymbol(s.charAt(0));
        }
        break;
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

  @Override
  public void assignFrom(ScriptRunner runner, Operand that) {
  }

  /**
   * Hands the raw ViewNode to callers that need the underlying node instead of the adapter.
   */
  @Override
  public Object getTarget(ScriptRunner runner) {
    return this.item;
  }

  @Override
  public Variant toValue(ScriptRunner runner) {
    return new Variant(this);
  }
}
