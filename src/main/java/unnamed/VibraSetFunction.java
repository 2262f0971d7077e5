/*
 * Implements vibra_set: any nonzero integer argument turns vibration on; for example, -1 counts as
 * on and 0 as off.
 */
package unnamed;

public class VibraSetFunction extends ScriptCommand {
    public String getName() {return "vibra_set";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.add(ValueType.ofInt("on"));
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        int on = getIntArg(runner,0);
        runner.getSession().getPlatform().setVibraOn(on!=0);
        return Variant.EMPTY;
    }
}
