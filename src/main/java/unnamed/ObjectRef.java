/*
 * Refers to a script variable by slot number and forwards type, index lookup, reads and writes to
 * the object that variable holds. resolve looks the variable up and converts it with asObj on
 * every call, so the reference follows whatever is later stored in the slot. When that conversion
 * yields null, getTypeName returns an empty string, findIndex returns -1, getMember returns an
 * empty value and setMember does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjectRef implements Operand {
    private String name;

    /**
     * The slot is written with writeByte and read back with readByte, after name, so only slots
     * -128 to 127 survive a round trip. name itself is used only by describe.
     */
    private int slot;

    public ObjectRef() {
    }

    public String describe() {
        return "@" + name;
    }

    public Object unwrap() {
        return this;
    }

    public String getTypeName(ScriptRunner context) {
        if (resolve(context) != null)
            return resolve(context).getTypeName(context);
        return "";
    }

    public int findIndex(ScriptRunner context, String name, int fastIndex) {
        if (resolve(context) != null)
            return resolve(context).findIndex(context, name, fastIndex);
        return -1;
    }

    public Variant getMember(ScriptRunner context, int index) {
        Operand target = resolve(context);
        if (target == null)
            return Variant.EMPTY;
        return target.getMember(context, index);
    }

    public void setMember(ScriptRunner context, int index, Variant value) {
        Operand target = resolve(context);
        if (target == null)
            return;
        target.setMember(context, index, value);
    }

    public void readFrom(DataInputStream dis, ScriptSerializer serial,
            int version) throws IOException {
        name = dis.readUTF();
        slot = dis.readByte();
    }

    public void writeTo(DataOutputStream dos, ScriptSerializer serial)
            throws IOException {
        dos.writeUTF(name);
        dos.writeByte(slot);
    }

    public Operand resolve(ScriptRunner context) {
        return context.getVariables().get(slot).asObj(context);
    }

    public void assignFrom(ScriptRunner context, Operand src) throws IOException,
            InterruptedException {
        context.getVariables().get(slot).setObj(context, src);
    }

    public Object getTarget(ScriptRunner context) {
        Operand target = resolve(context);
        if (target == null)
            return null;
        return target.getTarget(context);
    }

    /**
     * Returns the variable itself, not a wrapper around this reference.
     */
    public Variant toValue(ScriptRunner context) {
        return context.getVariables().get(slot);
    }
}
