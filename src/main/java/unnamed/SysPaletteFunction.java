package unnamed;

public class SysPaletteFunction extends ScriptCommand {
    public String getName() {return "sys_palette";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.setIndexFour();
        return ret;
    }

    /**
     * Returns the page renderer's palette name, or Variant.EMPTY when it is null.
     */
    public Variant execute(ScriptRunner runner) {
        String ret = runner.getCallback().getLayout().getRenderer().getPalette().getName();
        return ret != null ? new Variant(ret) : Variant.EMPTY;
    }
}
