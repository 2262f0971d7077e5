/*
 * Stands for a script argument by its position. Each member access resolves the runner's current
 * argument at that index to an Operand and forwards to it, giving an empty string, -1,
 * Variant.EMPTY or null when that resolves to null. Only the display name and the position are
 * serialized.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ArgumentRef implements Operand {
    private String name;
    private int index;

    public String describe() {
        return "@"+name;
    }

    public Object unwrap() {
        return this;
    }

    public String getTypeName(ScriptRunner runner) {
        return resolve(runner)!=null ?  resolve(runner).getTypeName(runner) : "";
    }

    public int findIndex(ScriptRunner runner,String name,int exist) {
        return resolve(runner)!=null ? resolve(runner).findIndex(runner,name,exist) : -1;
    }

    public Variant getMember(ScriptRunner runner,int index) {
        Operand v = resolve(runner);
        return v!=null ? v.getMember(runner,index) : Variant.EMPTY;
    }

    public void setMember(ScriptRunner runner,int index,Variant value) {
        Operand v = resolve(runner);
        if (v!=null) v.setMember(runner,index,value);
    }

    public void readFrom(DataInputStream st, ScriptSerializer ser, int version) throws IOException {
        name = st.readUTF();
        // readByte sign-extends, so only indexes 0 to 127 come back unchanged after writeTo and
        // then readFrom.
        index = st.readByte();
    }

    public void writeTo(DataOutputStream st, ScriptSerializer ser) throws IOException {
        st.writeUTF(name);
        st.writeByte(index);
    }

    /**
     * Resolves again on each call, so the result follows whatever argument list the runner holds
     * at that moment.
     */
    public Operand resolve(ScriptRunner runner) {
        return runner.getArguments().get(index).asObj(runner);
    }

    public void assignFrom(ScriptRunner runner,Operand op) {
    }

    public Object getTarget(ScriptRunner runner) {
        Operand v = resolve(runner);
        return v!=null ? v.getTarget(runner) : null;
    }

    public Variant toValue(ScriptRunner runner) {
        try {
            return runner.getArguments().get(index);
        }
        catch (Throwable e) {
            Script sc = runner.getScript();
            // The message shows a 1-based position, so index 0 is reported as argument[1],
            // followed by the script's declared parameter type description.
            runner.logIfVisible("undefined argument["+(index+1)+"] @"
                    +sc.getParamType(index).getDescription());
            return runner.getArguments().get(index);
        }
    }
}
