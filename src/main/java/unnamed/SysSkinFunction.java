package unnamed;

public class SysSkinFunction extends ScriptCommand {
    public String getName() {return "sys_skin";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.setIndexFour();
        return ret;
    }

    /**
     * The skin name comes from the page style's current skin, and a null name yields Variant.EMPTY.
     */
    public Variant execute(ScriptRunner runner) {
        String ret = runner.getCallback().getSlot().getSkins().getCurrentSequence().getName();
        return ret != null ? new Variant(ret) : Variant.EMPTY;
    }
}
