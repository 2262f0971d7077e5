/*
 * Implements sys_time, returning the current time in milliseconds since the epoch as a Variant.
 */
package unnamed;

public class SysTimeFunction extends ScriptCommand {
    public String getName() {return "sys_time";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.setIndexTwo();
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        return new Variant(System.currentTimeMillis());
    }
}
