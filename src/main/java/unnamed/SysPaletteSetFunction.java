/*
 * Implements sys_palette_set, passing the runner's callback and the palette id argument to the
 * session, and returns Variant.EMPTY.
 */
package unnamed;

public class SysPaletteSetFunction extends ScriptCommand {
    public String getName() {return "sys_palette_set";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.add(ValueType.ofText("id"));
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        String id = getStringArg(runner,0);
        runner.getSession().setPalette(runner.getCallback(),id);
        return Variant.EMPTY;
    }
}
