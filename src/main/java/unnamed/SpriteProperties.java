/*
 * Exposes an AnimatedSprite to scripts as 22 numbered properties, using the same index-based
 * lookup as the other property operands. findIndex maps a name into propNames, isWritable checks
 * the high bit of the matching propFlags byte, and getMember and setMember switch on the index. x1
 * and y1 report the sprite's origin negated, and x2 and y2 add the content size to those, so all
 * four are computed on every read and cannot be set. The no-argument constructor creates a fresh
 * AnimatedSprite for readFrom to fill, and both serialization methods hand the stream to the
 * sprite.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SpriteProperties implements Operand {
    /**
     * Indexes differ from ProgressProperties even for shared names. Here anchor is 5 and maps to
     * getAlignment and setAlignment, origin is 8 and maps to getAnchor and setAnchor, and pick at
     * 19 maps to the pinned state.
     */
    public static String[] propNames = { "id", "dx", "dy",

            "anchorElem", "anchorId", "anchor", "anchorX", "anchorY",
            "origin", "originX", "originY", "anchorFloat",

            "x1", "y1", "width", "height", "visible", "layer", "blinking",
            "pick",
            "x2", "y2",
    };

    /**
     * Parallel to propNames. anchorElem (3) is read-only with 24, and x1 through height (12 to 15)
     * plus x2 and y2 (20, 21) are read-only with 4. The negative bytes mark every other index
     * writable.
     */
    public static byte[] propFlags = { -124, -124, -124,

            24, -124, -124, -124, -112,

            -124, -124, -112, -124,

            4, 4, 4, 4, -124, -124, -124, -124, 4, 4,
    };

    /**
     * Never null after the no-argument constructor; the other constructor may store null.
     */
    private AnimatedSprite sprite;

    public SpriteProperties() {
        this.sprite = new AnimatedSprite();
    }

    public SpriteProperties(AnimatedSprite sprite) {
        this.sprite = sprite;
    }

    public String describe() {
        return "sprite("
                + (sprite == null ? "null"
                        : (Integer.toHexString(sprite.hashCode()) + ":"
                                + (sprite.getTag())))
                + ")";
    }

    public String getTypeName(ScriptRunner context) {
        return "sprite";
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

        if (sprite == null) {
            context.getLogger().addWarning("null obj");
            return Variant.EMPTY;
        }
        switch (index) {
        case 0:
            return new Variant(sprite.getTag());
        case 1:
            return new Variant(sprite.getOffsetX());
        case 2:
            return new Variant(sprite.getOffsetY());
        case 3:
            // anchorElem is whatever BaseObject.wrapAsCell makes of getRoot(), and it has no
            // setter case.
            return BaseObject.wrapAsCell(sprite.getRoot());
        case 4:
            return new Variant(sprite.getNextTag());
        case 5:
            return new Variant(sprite.getAlignment());
        case 6:
            return new Variant(sprite.getAlignH());
        case 7:
            return new Variant(sprite.getAlignV());
        case 8:
            return new Variant(sprite.getAnchor());
        case 9:
            return new Variant(sprite.getAnchorH());
        case 10:
            return new Variant(sprite.getAnchorV());
        case 11:
            return new Variant(sprite.isFixedSize() ? 1 : 0);

        // x1 and y1 are the negated origin, so getOriginX() 5 gives x1 -5.
        case 12:
            return new Variant(-sprite.getOriginX());
        case 13:
            return new Variant(-sprite.getOriginY());
        case 14:
            return new Variant(sprite.getContentWidth());
        case 15:
            return new Variant(sprite.getContentHeight());

        case 16:
            // visible passes the boolean as it is, while blinking and pick become 1 or 0.
            return new Variant(sprite.isVisible());
        case 17:
            return new Variant(sprite.getLayer());
        case 18:
            return new Variant(sprite.isBlinking() ? 1 : 0);
        case 19:
            return new Variant(sprite.isPinned() ? 1 : 0);
        // Computed on each read: with getOriginX() 16 and getContentWidth() 40, x2 is -16 + 40 = 24.
        case 20:
            return new Variant((-sprite.getOriginX()) + sprite.getContentWidth());
        case 21:
            return new Variant((-sprite.getOriginY()) + sprite.getContentHeight());
        default:
            return Variant.EMPTY;
        }
    }

    /**
     * Ignored for a null sprite or a non-writable index. anchor and origin (5 and 8) are set from
     * strings, and the rest go through toInt.
     */
    public void setMember(ScriptRunner context, int index, Variant value) {

        if (sprite == null) {
            context.getLogger().addWarning("null objsprite");
            return;
        }

        if (!isWritable(context, index)) {
            return;
        }

        switch (index) {
        case 0:
            sprite.setTag(value.toInt(context));
            break;
        case 1:
            sprite.setOffsetX(value.toInt(context));
            break;
        case 2:
            sprite.setOffsetY(value.toInt(context));
            break;

        case 4:
            sprite.setNextTag(value.toInt(context));
            break;
        case 5:
            sprite.setAlignment(value.asString(context));
            break;
        case 6:
            sprite.setAlignH(value.toInt(context));
            break;
        case 7:
            sprite.setAlignV(value.toInt(context));
            break;
        case 8:
            sprite.setAnchor(value.asString(context));
            break;
        case 9:
            sprite.setAnchorH(value.toInt(context));
            break;
        case 10:
            sprite.setAnchorV(value.toInt(context));
            break;
        case 11:
            sprite.setFixedSize(value.toInt(context) != 0);
            break;

        // visible goes through setVisibility with the raw integer, not a 0/1 test.
        case 16:
            sprite.setVisibility(value.toInt(context));
            break;
        case 17:
            sprite.setLayer(value.toInt(context));
            break;

        case 18:
            sprite.setBlinking(value.toInt(context) != 0);
            break;
        case 19:
            sprite.setPinned(value.toInt(context) != 0);
            break;
        default:
            return;
        }
    }

    public Object unwrap() {
        return this;
    }

    /**
     * The byte layout is owned by AnimatedSprite.readFrom and writeTo. version is passed on to readFrom
     * only.
     */
    public void readFrom(DataInputStream dis, ScriptSerializer serial,
            int version) throws IOException {
        sprite.readFrom(dis, version);
    }

    public void writeTo(DataOutputStream dos, ScriptSerializer serial)
            throws IOException {
        sprite.writeTo(dos);
    }

    /**
     * Ignores its source; the wrapped sprite is not replaced.
     */
    public void assignFrom(ScriptRunner context, Operand src) {
    }

    public Object getTarget(ScriptRunner context) {
        return sprite;
    }

    public Variant toValue(ScriptRunner context) {
        return new Variant(this);
    }
}
