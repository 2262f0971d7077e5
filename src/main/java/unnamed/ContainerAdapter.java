/*
 * Exposes an ItemContainer to the script engine as an Operand of type "container", whose members
 * are addressed by their index in propNames. A script's member name is resolved by findIndex,
 * after which getMember and setMember switch on that index. setMember first asks isWritable, which
 * reads bit 0x80 of the matching propFlags entry. Reads that reach another node wrap it in a new
 * ItemAdapter, ContainerAdapter or FormAdapter, so scripts can walk from a container to its items,
 * its root and its form. An adapter without a container logs "null container" on each get or set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ContainerAdapter implements Operand {
  /**
   * propNames and propFlags are parallel arrays. isWritable indexes propFlags with any
   * index that is valid for propNames, so propFlags must be at least as long. Both hold 45
   * entries.
   */
  public static String[] propNames = {
          "id",
          "style",
          "itemCount",
          "visibleItemCount",
          "colCount",
          "rowCount",
          "scrollX",
          "scrollY",
          "scrollXmax",
          "scrollYmax",
          "width",
          "height",
          "contentW",
          "contentH",

          "wndX",
          "wndY",
          "wndW",
          "wndH",
          "clientX",
          "clientY",
          "clientW",
          "clientH",

          "contentX",
          "contentY",

          "fixedCellW",
          "fixedCellH",

          "parentItem",
          "topContainer",
          "form",
          "focusedItem",
          "focusedItemDeep",

          "firstItem",
          "lastItem",

          "firstVisibleItem",
          "lastVisibleItem",

          "fixedCells",
          "fixedColCount",
          "fixedRowCount",

          "checked",
          "radio",
          "data",
          "hashCode",
          "visible",
          "x",
          "y"
  };

  // bit 0x80 marks a property that may be set
  public static byte[] propFlags = {
          -112,
          -112,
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
          24,

          24,
          24,

          24,
          24,

          4,
          4,
          4,

          16,
          16,
          -112,
          4,
          -124,
          4,
          4
  };

  /**
   * The wrapped container. It is null for an adapter made with the no-argument constructor until
   * assignFrom copies one in, and getTarget returns it as is.
   */
  ItemContainer container;

  public ContainerAdapter() {
  }

  public ContainerAdapter(ItemContainer container) {
    this.container = container;
  }

  /**
   * Formats as container(<hex hashCode>:<name>), or container(null) when nothing is wrapped.
   */
  @Override
  public String describe() {
    return "container("+
            (container==null?"null":
                    Integer.toHexString(container.hashCode())+":"+container.getName())+")";
  }

  @Override
  public String getTypeName(ScriptRunner runner) {
    return "container";
  }

  @Override
  public int findIndex(ScriptRunner runner, String name, int fastIndex) {
    // fastIndex is a cached hint. It is used only when it is in range and names the same property;
    // otherwise the whole list is searched.
    if (DataUtils.inRange(fastIndex, propNames.length) && propNames[fastIndex].equals(name)) {
      return fastIndex;
    }
    // Any index for which DataUtils.inRange fails is never writable, and getMember's default case
    // reads it as EMPTY, so an unknown name does no harm further on.
    return DataUtils.indexOfString(name, propNames);
  }

  /**
   * Only indices 0 (id), 1 (style), 40 (data) and 42 (visible) carry bit 0x80, so these are the
   * only properties setMember will change. An index outside propNames is never writable.
   */
  public boolean isWritable(ScriptRunner runner, int index) {
    if (DataUtils.inRange(index, propNames.length)) {
      return (this.propFlags[index] & 0x80) != 0;
    }
    return false;
  }

  @Override
  public Variant getMember(ScriptRunner runner, int index) {
    // This check comes first because every case, and the scroll shift computed below it,
    // dereferences the container.
    if (this.container == null) {
      runner.getLogger().addError("null container");
      return Variant.EMPTY;
    }
    // box and root are read once, before the switch, and shared by the geometry cases 12 to 23 and
    // by x and y at 43 and 44.
    BoxMetrics box = this.container.layoutMetrics;
    ItemContainer root = this.container.getRootContainer();
    // Window, client, content and x/y positions are shifted by the root container's scroll target.
    // For example, box.top.left 120 with scrollTarget.x 40 reports wndX 80.
    int dx = -root.scrollTarget.x;
    int dy = -root.scrollTarget.y;
    // Each case number matches the position of its name in propNames. Adding or reordering a name
    // therefore needs the same change here, in propFlags and in setMember.
    switch (index) {
      case 0:
        return new Variant(this.container.getName());
      case 1:
        return new Variant(this.container.getStyleName());
      case 2:
        return new Variant(this.container.getItemCount());
      case 3:
        return new Variant(this.container.getVisibleCount());
      case 4:
        return new Variant(this.container.getColumnCount());
      case 5:
        return new Variant(this.container.getRowCount());
      case 6:
        // scrollX and scrollY return the container's own scrollOffset without the root shift that
        // the window positions get.
        return new Variant(this.container.scrollOffset.x);
      case 7:
        return new Variant(this.container.scrollOffset.y);
      case 8:
        return new Variant(this.container.getMaxScrollX());
      case 9:
        return new Variant(this.container.getMaxScrollY());
      case 10:
        return new Variant(this.container.canvasSize.width);
      case 11:
        return new Variant(this.container.canvasSize.height);
      case 12:
        return new Variant(box.contentWidth);
      case 13:
        return new Variant(box.contentHeight);
      case 14:
        // Only left and top coordinates are shifted by dx and dy. Widths and heights are sizes and
        // are returned as stored.
        return new Variant(box.top.left+dx);
      case 15:
        return new Variant(box.top.top+dy);
      case 16:
        return new Variant(box.top.width);
      case 17:
        return new Variant(box.top.height);
      case 18:
        return new Variant(box.bottom.left+dx);
      case 19:
        return new Variant(box.bottom.top+dy);
      case 20:
        return new Variant(box.bottom.width);
      case 21:
        return new Variant(box.bottom.height);
      case 22:
        return new Variant(box.anchorX+dx);
      case 23:
        return new Variant(box.anchorY+dy);
      case 24:
        return new Variant(this.container.getColumnSpan());
      case 25:
        return new Variant(this.container.getRowSpan());
      // Cases 26 to 30 wrap the related node in a new adapter on each read, or return EMPTY when
      // there is none, so a script gets an empty value rather than an adapter around null.
      case 26: {
        ViewNode parentItem = this.container.getParentItem();
        return parentItem==null?
                Variant.EMPTY:new Variant(new ItemAdapter(parentItem));
      }
      case 27: {
        ItemContainer topContainer = this.container.getRootContainer();
        return topContainer==null?
                Variant.EMPTY:new Variant(new ContainerAdapter(topContainer));
      }
      case 28: {
        Node2 form = this.container.getNavigator();
        return form==null?
                Variant.EMPTY:new Variant(new FormAdapter(form));
      }
      case 29: {
        ViewNode focusedItem = this.container.getFocusedItem();
        return focusedItem==null?
                Variant.EMPTY:new Variant(new ItemAdapter(focusedItem));
      }
      case 30: {
        ViewNode leafItem = this.container.getFocusedLeaf();
        return leafItem==null?
                Variant.EMPTY:new Variant(new ItemAdapter(leafItem));
      }
      case 31: {
        // The item count is checked before getItem is called, so an empty container reads as EMPTY
        // without asking for any position.
        if (this.container.getItemCount()==0) {
          return Variant.EMPTY;
        } else {
          ViewNode node = this.container.getItem(0);
          return node==null?
                  Variant.EMPTY:new Variant(new ItemAdapter(node));
        }
      }
      case 32: {
        // With 5 items, lastItem is getItem(4). The zero check keeps an empty container from
        // asking for index -1.
        if (this.container.getItemCount()==0) {
          return Variant.EMPTY;
        } else {
          ViewNode node = this.container.getItem(this.container.getItemCount()-1);
          return node==null?
                  Variant.EMPTY: new Variant(new ItemAdapter(node));
        }
      }
      case 33: {
        if (this.container.getVisibleCount()==0) {
          return Variant.EMPTY;
        } else {
          ViewNode node = this.container.getVisibleItemAt(0);
          return node==null?
                  Variant.EMPTY:new Variant(new ItemAdapter(node));
        }
      }
      case 34: {
        // The visible variants follow the same pattern with getVisibleCount and getVisibleItemAt,
        // so with 3 visible items lastVisibleItem is getVisibleItemAt(2).
        if (this.container.getVisibleCount()==0) {
          return Variant.EMPTY;
        } else {
          ViewNode node = this.container.getVisibleItemAt(this.container.getVisibleCount()-1);
          return node==null?
                  Variant.EMPTY:new Variant(new ItemAdapter(node));
        }
      }

      case 35: //fixedCells
        // Reported as the number 1 or 0 rather than as a boolean Variant.
        return new Variant(this.container.isAutoFit()?1:0);
      case 36: //fixedColCount
        return new Variant(this.container.getColumnWidth());
      case 37: //fixedRowCount
        return new Variant(this.container.getRowHeight());

      case 38: //checked
        return new Variant(this.container.getCheckedIds());
      case 39: //radio
        return new Variant(this.container.getCheckedRadioId());
      case 40: //data
        return new Variant(this.container.getData());
      case 41: //hashCode
        // Two adapters that wrap the same container report the same value here.
        return new Variant(this.container.hashCode());
      case 42: //visible
        return new Variant(this.container.isVisible());
      case 43: //x
        // x and y come from canvasSize.left and canvasSize.top with the same scroll shift as wndX.
        // A canvas left of 50 with scrollTarget.x 20 reads as 30.
        return new Variant(this.container.canvasSize.left+dx);
      case 44: //y
        return new Variant(this.container.canvasSize.top+dy);
      default:
        return Variant.EMPTY;
    }
  }

  /**
   * Writes to read-only or unknown indices are dropped silently after the null check. id and data
   * are set on the container directly, while style and index 42 are passed to the runner's
   * session.
   */
  @Override
  public void setMember(ScriptRunner runner, int index, Variant value) {
    if (this.container == null) {
      runner.getLogger().addError("null container");
      return;
    }
    if (!isWritable(runner, index)) {
      return;
    }
    switch (index) {
      case 0:
        this.container.setName(value.asString(runner));
        break;
      case 1:
        runner.getSession().setStyle(runner, this.container, value.asString(runner));
        break;
      case 40:
        this.container.setData(value.asString(runner));
        break;
      case 42: { //visible
        runner.getSession().setChecked(runner, this.container, value.toInt(runner)!=0);
        break;
      }
    }
  }

  public void readFrom(DataInputStream in, ScriptSerializer serializer, int version) {
  }

  public void writeTo(DataOutputStream out, ScriptSerializer serializer) {
  }

  /**
   * Returns the adapter itself, which is what lets assignFrom recognise another ContainerAdapter.
   */
  @Override
  public Object unwrap() {
    return this;
  }

  /**
   * Copies only the wrapped container, and only when the other operand unwraps to a
   * ContainerAdapter. Any other operand leaves this adapter unchanged and logs nothing.
   */
  @Override
  public void assignFrom(ScriptRunner runner, Operand that) {
    if (that.unwrap() instanceof ContainerAdapter) {
      this.container = ((ContainerAdapter) that.unwrap()).container;
    }
  }

  @Override
  public Object getTarget(ScriptRunner runner) {
    return this.container;
  }

  @Override
  public Variant toValue(ScriptRunner runner) {
    return new Variant(this);
  }
}
