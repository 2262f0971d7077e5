/*
 * Implements sys_width, returning the session's screen width as a Variant.
 */
package unnamed;

public class SysWidthFunction extends ScriptCommand {
    public String getName() {return "sys_width";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.setIndexOne();
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        return new Variant(runner.getSession().getScreenWidth());
    }
}
