/*
 * Wraps a KeyValueStore as the script type app, exposing two members, name and hashCode, by index.
 * Scripts find a member with findIndex and read it with getMember. A null store makes reads return
 * Variant.EMPTY and log a warning. assignFrom makes two wrappers share one store, and readFrom and
 * writeTo transfer nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class AppValue implements Operand {
    /**
     * A name's position here is the index that findIndex returns and that isWritable, getMember
     * and setMember take; FLAGS is kept parallel to it.
     */
    public static String[] NAMES = new String[]{"name","hashCode"};
    public static byte[] FLAGS = new byte[]{16,4};

    KeyValueStore value;

    public AppValue() {}

    public AppValue(KeyValueStore value) {
        this.value = value;
    }

    public String describe() {
        return "app(" + (value==null ? "null" :
                (Integer.toHexString(value.hashCode())+":"+value.getName()))+")";
    }

    public String getTypeName(ScriptRunner runner) {
        return "app";
    }

    public int findIndex(ScriptRunner runner,String name,int fastIndex) {
        // The cached index fastIndex is kept when it still names the same member, which skips the
        // search.
        if (DataUtils.inRange(fastIndex,NAMES.length) && NAMES[fastIndex].equals(name)) {
            return fastIndex;
        }
        return DataUtils.indexOfString(name,NAMES);
    }

    public boolean isWritable(ScriptRunner runner,int index) {
        // A member is writable only when bit 0x80 of its FLAGS byte is set; any index outside
        // NAMES is never writable.
        if (DataUtils.inRange(index,NAMES.length)) {
            return (FLAGS[index]&0x80)!=0;
        }
        return false;
    }

    public Variant getMember(ScriptRunner runner,int index) {
        if (value==null) {
            runner.getLogger().addWarning("null page");
            return Variant.EMPTY;
        }
        // Index 0 yields the store's name and index 1 its hashCode; any other index falls through
        // to Variant.EMPTY.
        switch (index) {
            case 0: return new Variant(value.getName());
            case 1: return new Variant(value.hashCode());
        }
        return Variant.EMPTY;
    }

    public void setMember(ScriptRunner runner,int index,Variant v) {
        if (value==null) {
            runner.getLogger().addWarning("null item");
            return;
        }
        if (!isWritable(runner,index)) {
            return;
        }
    }

    public void readFrom(DataInputStream st, ScriptSerializer ser, int version) {
    }

    public void writeTo(DataOutputStream st, ScriptSerializer ser) {
    }

    public Object unwrap() {
        return this;
    }

    public void assignFrom(ScriptRunner runner,Operand op) {
        if (op.unwrap() instanceof AppValue) {
            // Only the reference is copied, so both wrappers then point at one store; an operand
            // that does not unwrap to an AppValue leaves this one unchanged.
            value = ((AppValue)op.unwrap()).value;
        }
    }

    public Object getTarget(ScriptRunner runner) {
        return value;
    }

    public Variant toValue(ScriptRunner runner) {
        return new Variant(this);
    }
}
