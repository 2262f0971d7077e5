/*
 * Wraps a CachedFile as a script operand named player that has no properties. propNames and
 * propFlags are empty, getMember always gives an empty value, and setMember changes nothing. The
 * wrapped file is reached through getTarget and carried through serialization. writeTo stores the
 * file id, version and cached flag, and readFrom reads the same three fields in that order to
 * build a new CachedFile.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlayerProperties implements Operand {
    public static String[] propNames = {

    };

    public static byte[] propFlags = {};

    private CachedFile player;

    public PlayerProperties() {
    }

    public PlayerProperties(CachedFile player) {
        this.player = player;
    }

    public String describe() {
        return "player:" + player;
    }

    public String getTypeName(ScriptRunner context) {
        return "player";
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

    /**
     * With a null player it also logs a warning before returning the same empty value.
     */
    public Variant getMember(ScriptRunner context, int index) {

        if (player == null) {
            context.getLogger().addWarning("null obj");
            return Variant.EMPTY;
        }
        return Variant.EMPTY;
    }

    public void setMember(ScriptRunner context, int index, Variant value) {

        if (player == null) {
            context.getLogger().addWarning("null item");
            return;
        }

        if (!isWritable(context, index)) {
            return;
        }
    }

    public Object unwrap() {
        return this;
    }

    public void readFrom(DataInputStream dis, ScriptSerializer serial,
            int version) throws IOException {
        int fileId = dis.readInt();
        int fileVersion = dis.readInt();
        boolean cached = dis.readBoolean();

        this.player = new CachedFile(fileId, fileVersion, cached);
    }

    /**
     * A null player is written as -1, 0 and false, so the record keeps the same int, int, boolean
     * layout that readFrom expects.
     */
    public void writeTo(DataOutputStream dos, ScriptSerializer serial)
            throws IOException {
        if (player != null) {
            dos.writeInt(player.getFileId());
            dos.writeInt(player.getFileVersion());
            dos.writeBoolean(player.isCached());
        } else {
            dos.writeInt(-1);
            dos.writeInt(0);
            dos.writeBoolean(false);
        }
    }

    public void assignFrom(ScriptRunner context, Operand src) {
    }

    public Object getTarget(ScriptRunner context) {
        return player;
    }

    public Variant toValue(ScriptRunner context) {
        return new Variant(this);
    }
}
