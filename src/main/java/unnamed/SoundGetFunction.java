/*
 * Implements sound_get, returning the platform's current sound setting as a boolean Variant.
 */
package unnamed;

public class SoundGetFunction extends ScriptCommand {
    public String getName() {return "sound_get";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.setIndexOne();
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        boolean on = runner.getSession().getPlatform().isSoundOn();
        return new Variant(on);
    }
}
