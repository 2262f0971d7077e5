/*
 * Exposes a Sprite to scripts as a "label" operand whose members map to the sprite's tag, offsets,
 * alignment and anchor settings, size, text, layer and visibility. A name is turned into an index
 * by findIndex, read through getMember and written through setMember, which first asks isWritable
 * for bit 0x80 in propFlags. Every write goes straight to the sprite, with numbers taken by toInt
 * and text by asString. x2 and y2 are computed on each read rather than stored.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LabelAdapter implements Operand {
  public static String[] propNames = {
          "id",
          "dx",
          "dy",

          "anchorElem",
          "anchorId",
          "anchor",
          "anchorX",
          "anchorY",

          "origin",
          "originX",
          "originY",

          "anchorFloat",

          "x1",
          "y1",
          "width",
          "height",
          "visible",
          "value",
          "style",
          "layer",

          "blinking",

          "x2",
          "y2",

          "max_width",
          "max_height",
          "max_lines"
  };

  // bit 0x80 marks a property that may be set
  public static byte[] propFlags = {
          -124,
          -124,
          -124,

          24,
          -124,

          -112,
          -124,
          -124,

          -112,
          -124,
          -124,

          -124,

          4,
          4,

          4,
          4,

          -124,
          -112,
          -112,
          -124,

          -124,

          4,
          4,

          -124,
          -124,
          -124,
  };

  /**
   * The wrapped sprite. It is null for an adapter made with the no-argument constructor, in which
   * case each get or set logs an error and does nothing else.
   */
  private Sprite label;

  public LabelAdapter() {
  }

  public LabelAdapter(Sprite label) {
    this.label = label;
  }

  /**
   * Formats as label(<hex hashCode>:<tag>), or label(null) when nothing is wrapped.
   */
  @Override
  public String describe() {
    return "label("+(this.label==null?"null":
            Integer.toHexString(this.label.hashCode())+":"+this.label.getTag())+")";
  }

  @Override
  public String getTypeName(ScriptRunner runner) {
    return "label";
  }

  @Override
  public int findIndex(ScriptRunner runner, String name, int fastIndex) {
    if (DataUtils.inRange(fastIndex, this.propNames.length) && this.propNames[fastIndex].equals(name)) {
      return fastIndex;
    }
    return DataUtils.indexOfString(name, this.propNames);
  }

  /**
   * Read-only indices are 3 (anchorElem), 12 to 15 (x1, y1, width, height) and 21 to 22 (x2, y2).
   * Every other member has bit 0x80 and a matching case in setMember.
   */
  public boolean isWritable(ScriptRunner runner, int index) {
    if (DataUtils.inRange(index, this.propNames.length)) {
      return (this.propFlags[index] & 0x80) != 0;
    }
    return false;
  }

  @Override
  public Variant getMember(ScriptRunner runner, int index) {
    if (this.label == null) {
      runner.getLogger().addError("null obj");
      return Variant.EMPTY;
    }
    // Case numbers follow propNames, and the case comments give the script-visible name where it
    // differs from the getter.
    switch (index) {
      case 0:
        return new Variant(this.label.getTag());
      case 1:
        return new Variant(this.label.getOffsetX());
      case 2:
        return new Variant(this.label.getOffsetY());
      case 3: //anchorElem
        // anchorElem goes through BaseObject.wrapAsCell, not the Variant constructor.
        return BaseObject.wrapAsCell(this.label.getRoot());
      case 4: //anchorId
        return new Variant(this.label.getNextTag());
      case 5: //anchor
        return new Variant(this.label.getAlignment());
      case 6: //anchorX
        return new Variant(this.label.getAlignH());
      case 7: //anchorY
        return new Variant(this.label.getAlignV());

      case 8: //origin
        return new Variant(this.label.getAnchor());
      case 9: //originX
        return new Variant(this.label.getAnchorH());
      case 10: //originY
        return new Variant(this.label.getAnchorV());
      case 11: //anchorFloat
        // anchorFloat reads as 1 or 0 and is written as toInt != 0, so any non-zero number turns
        // it on.
        return new Variant(this.label.isFixedSize()?1:0);

      case 12: //x1
        return new Variant(this.label.getOriginX());
      case 13: //y1
        return new Variant(this.label.getOriginY());
      case 14: //width
        return new Variant(this.label.getContentWidth());
      case 15: //height
        return new Variant(this.label.getContentHeight());
      case 16: //visible
        return new Variant(this.label.isVisible());
      case 17: //val
        return new Variant(this.label.getText());
      case 18: //style
        return new Variant(this.label.getLink());
      case 19: //layer
        return new Variant(this.label.getLayer());
      case 20: //blinking
        return new Variant(this.label.isBlinking());
      case 21: //x2
        // x2 and y2 are the far edges, origin plus content size: with x1 10 and width 50, x2 reads
        // 60. Because they are derived, they are read-only.
        return new Variant(this.label.getOriginX()+this.label.getContentWidth());
      case 22: //y2
        return new Variant(this.label.getOriginY()+this.label.getContentHeight());
      case 23: //max_width
        return new Variant(this.label.getFixedWidth());
      case 24: //max_height
        return new Variant(this.label.getFixedHeight());
      case 25: //max_lines
        // max_lines reads and writes the sprite's padding value, and max_width and max_height its
        // fixed width and height.
        return new Variant(this.label.getPadding());
      default:
        return Variant.EMPTY;
    }
  }

  @Override
  public void setMember(ScriptRunner runner, int index, Variant value) {
    if (this.label == null) {
      runner.getLogger().addError("null objsprite");
      return;
    }
    if (!isWritable(runner, index)) {
      return;
    }
    // Index 3 and the derived geometry members have no case here because isWritable has already
    // rejected them.
    switch (index) {
      case 0:
        // id is stored as an int tag through toInt, and it is the same tag that index 0 and
        // describe report.
        this.label.setTag(value.toInt(runner));
        break;
      case 1:
        this.label.setOffsetX(value.toInt(runner));
        break;
      case 2:
        this.label.setOffsetY(value.toInt(runner));
        break;
      case 4: //anchorId
        this.label.setNextTag(value.toInt(runner));
        break;
      case 5: //anchor
        this.label.setAlignment(value.asString(runner));
        break;
      case 6: //anchorX
        this.label.setAlignH(value.toInt(runner));
        break;
      case 7: //anchorY
        this.label.setAlignV(value.toInt(runner));
        break;
      case 8: //origin
        this.label.setAnchor(value.asString(runner));
        break;
      case 9: //originX
        this.label.setAnchorH(value.toInt(runner));
        break;
      case 10: //originY
        this.label.setAnchorV(value.toInt(runner));
        break;
      case 11: //anchorFloat
        this.label.setFixedSize(value.toInt(runner)!=0);
        break;
      case 16: //visible
        // visible is written as the raw int through setVisibility rather than as a truth value,
        // although it reads back through isVisible.
        this.label.setVisibility(value.toInt(runner));
        break;
      case 17: //val
        this.label.setText(value.asString(runner));
        break;
      case 18: //style
        this.label.setLink(value.asString(runner));
        break;
      case 19: //layer
        this.label.setLayer(value.toInt(runner));
        break;
      case 20: //blinking
        this.label.setBlinking(value.toInt(runner)!=0);
        break;
      case 23: //max_width
        this.label.setFixedWidth(value.toInt(runner));
        break;
      case 24: //max_height
        this.label.setFixedHeight(value.toInt(runner));
        break;
      case 25: //max_lines
        this.label.setPadding(value.toInt(runner));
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

  @Override
  public Object getTarget(ScriptRunner runner) {
    return this.label;
  }

  @Override
  public Variant toValue(ScriptRunner runner) {
    return new Variant(this);
  }
}
