/*
 * Implements precache_port: passes the calling app's name and the port-name argument to the
 * session, returning Variant.ONE on success and Variant.EMPTY otherwise.
 */
package unnamed;

public class PrecachePortFunction extends ScriptCommand {
    public String getName() {return "precache_port";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.add(ValueType.ofText("portname"));
        ret.setIndexFour();
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        String name = getStringArg(runner, 0);
        boolean ret = runner.getSession().precachePort(runner.getAppName(), name);
        return ret ? Variant.ONE : Variant.EMPTY;
    }
}
