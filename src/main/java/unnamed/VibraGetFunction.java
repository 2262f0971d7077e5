/*
 * Implements vibra_get, returning the platform's current vibration setting as a boolean Variant.
 */
package unnamed;

public class VibraGetFunction extends ScriptCommand {
    public String getName() {return "vibra_get";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.setIndexOne();
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        boolean on = runner.getSession().getPlatform().isVibraOn();
        return new Variant(on);
    }
}
