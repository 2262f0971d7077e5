/*
 * Contract shared by script values: members are found by name, optionally reusing a cached index,
 * then read or written by index. Values also serialize themselves, unwrap, copy from another
 * operand and convert to a Variant.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Operand {

    String describe();
    String getTypeName(ScriptRunner runner);
    int findIndex(ScriptRunner runner,String name,int fastIndex);
    Variant getMember(ScriptRunner runner,int index);
    void setMember(ScriptRunner runner,int index,Variant value);

    void readFrom(DataInputStream st, ScriptSerializer ser, int version) throws IOException;
    void writeTo(DataOutputStream st, ScriptSerializer ser) throws IOException;

    Object unwrap();
    void assignFrom(ScriptRunner runner,Operand op) throws IOException, InterruptedException;
    Object getTarget(ScriptRunner runner);
    Variant toValue(ScriptRunner runner);
}
