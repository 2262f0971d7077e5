/*
 * Exposes an AnimatedItem to scripts as 23 numbered properties. findIndex maps a name to its index
 * in propNames, isWritable tests the high bit of the matching propFlags byte, and getMember and
 * setMember switch on that index to call the AnimatedItem. x2 and y2 are derived from origin plus
 * content size rather than stored. The default constructor makes a fresh AnimatedItem so that
 * readFrom can fill it, and serialization is handed entirely to that item.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ProgressProperties implements Operand {
    /**
     * The names at 5 and 6 (anchorX, anchorY) read getAlignH and getAlignV, while 8 and 9
     * (originX, originY) read getAnchorH and getAnchorV. The switch index, not the name, decides
     * which AnimatedItem field is used.
     */
    public static String[] propNames = { "id", "dx", "dy",

            "anchorElem", "anchorId", "anchorX", "anchorY", "anchor",
            "originX", "originY", "origin", "anchorFloat",

            "x1", "y1", "width", "height", "visible", "layer",
            "position", "length", "blinking",
            "x2", "y2",
    };

    /**
     * Parallel to propNames. The negative bytes (-124, -112) carry the high bit and are writable.
     * The 24 at anchorElem (3) and the 4 at indexes 12 to 15, 21 and 22 make those properties
     * read-only.
     */
    public static byte[] propFlags = { -124, -124, -124,

            24, -124, -124, -124, -112,

            -124, -124, -112, -124,

            4, 4, 4, 4, -124, -124, -124, -124, -124,
            4, 4,
    };

    /**
     * Never null after the no-argument constructor; the other constructor may store null, which
     * getMember and setMember check for.
     */
    private AnimatedItem progress;

    public ProgressProperties() {
        this.progress = new AnimatedItem();
    }

    public ProgressProperties(AnimatedItem progress) {
        this.progress = progress;
    }

    public String describe() {
        return "progress("
                + (progress == null ? "null"
                        : (Integer.toHexString(progress.hashCode()) + ":"
                                + (progress.getTag())))
                + ")";
    }

    public String getTypeName(ScriptRunner context) {
        return "progress";
    }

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

    public Variant getMember(ScriptRunner context, int index) {

        if (progress == null) {
            context.getLogger().addWarning("null obj");
            return Variant.EMPTY;
        }
        switch (index) {
        case 0:
            return new Variant(progress.getTag());
        case 1:
            return new Variant(progress.getOffsetX());
        case 2:
            return new Variant(progress.getOffsetY());
        case 3:
            // anchorElem is whatever BaseObject.wrapAsCell makes of getRoot(), and it has no
            // setter case.
            return BaseObject.wrapAsCell(progress.getRoot());
        case 4:
            return new Variant(progress.getNextTag());
        case 5:
            return new Variant(progress.getAlignH());
        case 6:
            return new Variant(progress.getAlignV());
        case 7:
            return new Variant(progress.getRegionString());
        case 8:
            return new Variant(progress.getAnchorH());
        case 9:
            return new Variant(progress.getAnchorV());
        case 10:
            return new Variant(progress.getPositionString());
        case 11:
            return new Variant(progress.isFinished() ? 1 : 0);

        case 12:
            return new Variant(progress.getOriginX());
        case 13:
            return new Variant(progress.getOriginY());
        case 14:
            return new Variant(progress.getContentWidth());
        case 15:
            return new Variant(progress.getContentHeight());

        case 16:
            // visible passes the boolean straight to Variant, unlike blinking, which is turned
            // into 1 or 0.
            return new Variant(progress.isVisible());
        case 17:
            return new Variant(progress.getLayer());
        case 18:
            return new Variant(progress.getPosition());
        case 19:
            return new Variant(progress.getLength());
        case 20:
            return new Variant(progress.isBlinking() ? 1 : 0);

        // x2 and y2 are computed on each read from the region and are never set directly. For
        // example, regionX 10 with regionWidth 30 gives 10 + 30 = 40.
        case 21:
            return new Variant(progress.getOriginX() + progress.getContentWidth());
        case 22:
            return new Variant(progress.getOriginY() + progress.getContentHeight());
        default:
            return Variant.EMPTY;
        }
    }

    /**
     * Writes are ignored for a null item, an out-of-range index or a read-only flag. The region
     * and position text (7 and 10) go in as strings; every other value goes through toInt.
     */
    public void setMember(ScriptRunner context, int index, Variant value) {

        if (progress == null) {
            context.getLogger().addWarning("null objsprite");
            return;
        }

        if (!isWritable(context, index)) {
            return;
        }

        switch (index) {
        case 0:
            progress.setTag(value.toInt(context));
            break;
        case 1:
            progress.setOffsetX(value.toInt(context));
            break;
        case 2:
            progress.setOffsetY(value.toInt(context));
            break;

        case 4:
            progress.setNextTag(value.toInt(context));
            break;
        case 5:
            progress.setAlignH(value.toInt(context));
            break;
        case 6:
            progress.setAlignV(value.toInt(context));
            break;
        case 7:
            progress.setRegionString(value.asString(context));
            break;

        case 8:
            progress.setAnchorH(value.toInt(context));
            break;
        case 9:
            progress.setAnchorV(value.toInt(context));
            break;
        case 10:
            progress.setPositionString(value.asString(context));
            break;

        // visible is set through setVisibility with the raw integer, not a boolean.
        case 16:
            progress.setVisibility(value.toInt(context));
            break;
        case 17:
            progress.setLayer(value.toInt(context));
            break;

        case 18:
            progress.setPosition(value.toInt(context));
            break;
        case 19:
            progress.setLength(value.toInt(context));
            break;
        case 20:
            progress.setBlinking(value.toInt(context) != 0);
            break;
        default:
            return;
        }
    }

    public Object unwrap() {
        return this;
    }

    /**
     * The byte layout is owned by AnimatedItem.readFrom and writeTo. version is passed on to readFrom
     * only.
     */
    public void readFrom(DataInputStream dis, ScriptSerializer serial,
            int version) throws IOException {
        progress.readFrom(dis, version);
    }

    public void writeTo(DataOutputStream dos, ScriptSerializer serial)
            throws IOException {
        progress.writeTo(dos);
    }

    /**
     * Ignores its source; the wrapped item is not replaced.
     */
    public void assignFrom(ScriptRunner context, Operand src) {
    }

    public Object getTarget(ScriptRunner context) {
        return progress;
    }

    public Variant toValue(ScriptRunner context) {
        return new Variant(this);
    }
}
