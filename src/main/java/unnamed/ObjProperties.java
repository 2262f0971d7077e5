/*
 * Exposes an Item to scripts as a fixed table of numbered properties. findIndex turns a property
 * name into its position in propNames, and isWritable checks the byte at the same position in
 * propFlags. getMember and setMember switch on that position to call the Item's getters and
 * setters. The two arrays and both switches share one ordering, so adding or moving a property
 * means changing all four together. Yes/no states travel as integers: reads give 1 or 0, and
 * writes treat any non-zero value as true.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ObjProperties implements Operand {
    /**
     * A property's index in this array is the number that getMember, setMember and isWritable
     * switch on, and it is also the fastIndex hint that findIndex accepts.
     */
    public static String[] propNames = { "id", "x", "y", "z", "visible",
            "enabled", "focused", "pressed", "focusable", "value_count",
            "values", "leftObjId", "rightObjId", "topObjId", "bottomObjId",
            "checked", "group", "radio", "uncheckable" };

    /**
     * Holds one byte per name, in the same order. A negative byte such as -124 (0x84) has the high
     * bit set and is writable. The 4 at pressed (7) and the 16 at values (10) lack that bit, so
     * those two properties are read-only.
     */
    public static byte[] propFlags = { -124, -124, -124, -124, -124,
            -124, -124, 4, -124, -124,
            16, -124, -124, -124, -124,
            -124, -124, -124, -124 };

    private Item item;

    public ObjProperties() {
    }

    public ObjProperties(Item item) {
        this.item = item;
    }

    /**
     * Prints the item's hash code in hex followed by its id, so hash 255 with id 12 gives
     * obj(ff:12).
     */
    public String describe() {
        return "obj(" + (item == null ? "null"
                : Integer.toHexString(item.hashCode()) + ":" + (item.getId()))
                + ")";
    }

    public String getTypeName(ScriptRunner context) {
        return "obj";
    }

    /**
     * A matching hint skips the search: "y" with fastIndex 2 returns 2 at once, while "y" with
     * fastIndex 5 falls through to the lookup over propNames.
     */
    public int findIndex(ScriptRunner context, String name, int fastIndex) {

        if (DataUtils.inRange(fastIndex, propNames.length))
            if (propNames[fastIndex].equals(name))
                return fastIndex;

        return DataUtils.indexOfString(name, propNames);
    }

    public boolean isWritable(ScriptRunner context, int index) {
        // the high bit of a flag marks a writable property
        if (DataUtils.inRange(index, propNames.length))
            return (propFlags[index] & 0x80) != 0;

        return false;
    }

    /**
     * A null item logs a warning and, like an unknown index, yields Variant.EMPTY.
     */
    public Variant getMember(ScriptRunner context, int index) {

        if (item == null) {
            context.getLogger().addWarning("null obj");
            return Variant.EMPTY;
        }
        switch (index) {
        case 0:
            return new Variant(item.getId());
        case 1:
            return new Variant(item.getX());
        case 2:
            return new Variant(item.getY());
        case 3:
            return new Variant(item.getZ());
        case 4:
            return new Variant(item.isVisible() ? 1 : 0);
        case 5:
            return new Variant(item.isEnabled() ? 1 : 0);
        case 6:
            return new Variant(item.isCurrentFocused() ? 1 : 0);
        case 7:
            return new Variant(item.isPressed() ? 1 : 0);
        case 8:
            return new Variant(item.isInteractive() ? 1 : 0);
        case 9:
            return new Variant(item.getValueCount());
        case 10:
            return new Variant(item.valuesToString());
        case 11:
            return new Variant(item.getAnchorLeft());
        case 12:
            return new Variant(item.getAnchorRight());
        case 13:
            return new Variant(item.getAnchorTop());
        case 14:
            return new Variant(item.getAnchorBottom());
        case 15:
            return new Variant(item.isChecked() ? 1 : 0);
        case 16:
            return new Variant(item.getGroup());
        case 17:
            return new Variant(item.isRadio() ? 1 : 0);
        case 18:
            return new Variant(item.isUncheckable() ? 1 : 0);
        default:
            return Variant.EMPTY;
        }
    }

    /**
     * Nothing changes for a null item, an out-of-range index or a read-only flag, so pressed and
     * values are never written here.
     */
    public void setMember(ScriptRunner context, int index, Variant value) {

        if (item == null) {
            context.getLogger().addWarning("null item");
            return;
        }

        if (!isWritable(context, index)) {
            return;
        }

        switch (index) {
        case 0:
            item.setId(value.toInt(context));
            break;
        case 1:
            item.setX(value.toInt(context));
            break;
        case 2:
            item.setY(value.toInt(context));
            break;
        case 3:
            item.setZ(value.toInt(context));
            break;
        case 4:
            item.setVisible(value.toInt(context) != 0);
            break;
        case 5:
            item.setEnabled(value.toInt(context) != 0);
            break;
        // Only a non-zero value has an effect, by calling select(); writing 0 leaves focus
        // unchanged.
        case 6:
            if (value.toInt(context) != 0)
                item.select();
            break;
        case 8:
            item.setInteractive(value.toInt(context) != 0);
            break;
        // value_count is applied by resizing the item's values to the new count.
        case 9:
            item.resizeValues(value.toInt(context));
            break;
        case 11:
            item.setAnchorLeft(value.toInt(context));
            break;
        case 12:
            item.setAnchorRight(value.toInt(context));
            break;
        case 13:
            item.setAnchorTop(value.toInt(context));
            break;
        case 14:
            item.setAnchorBottom(value.toInt(context));
            break;
        case 15:
            item.setChecked(value.toInt(context) != 0);
            break;
        case 16:
            item.setGroup(value.toInt(context));
            break;
        case 17:
            item.setRadio(value.toInt(context) != 0);
            break;
        case 18:
            item.setUncheckable(value.toInt(context) != 0);
            break;
        default:
            return;
        }
    }

    public Object unwrap() {
        return this;
    }

    /**
     * readFrom and writeTo leave the stream untouched, so no item is saved with this operand, and
     * assignFrom ignores its source.
     */
    public void readFrom(DataInputStream dis, ScriptSerializer serial,
            int version) {
    }

    public void writeTo(DataOutputStream dos, ScriptSerializer serial) {
    }

    public void assignFrom(ScriptRunner context, Operand src) {
    }

    public Object getTarget(ScriptRunner context) {
        return item;
    }

    public Variant toValue(ScriptRunner context) {
        return new Variant(this);
    }

    public Item getItem() {
        return item;
    }
}
