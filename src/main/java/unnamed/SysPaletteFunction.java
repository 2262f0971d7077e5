package unnamed;

public class SysPaletteFunction extends ScriptCommand {
    public String getName() {return "sys_palette";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.setIndexFour();
        return ret;
    }

    /**
     * Returns the page style's selected palette name, or Variant.EMPTY when it is null.
     */
    public Variant execute(ScriptRunner runner) {
        String ret = runner.getCallback().getSlot().getPalettes().getSelected().getName();
        return ret != null ? new Variant(ret) : Variant.EMPTY;
    }
}
