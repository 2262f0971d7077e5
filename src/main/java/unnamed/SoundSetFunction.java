/*
 * Implements sound_set: any nonzero integer argument turns sound on; for example, 2 counts as on
 * and 0 as off.
 */
package unnamed;

public class SoundSetFunction extends ScriptCommand {
    public String getName() {return "sound_set";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.add(ValueType.ofInt("on"));
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        int on = getIntArg(runner,0);
        runner.getSession().getPlatform().setSoundOn(on!=0);
        return Variant.EMPTY;
    }
}
