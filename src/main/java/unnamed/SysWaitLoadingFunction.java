package unnamed;

public class SysWaitLoadingFunction extends ScriptCommand {
    public String getName() {return "sys_wait_loading";}

    /**
     * Returns only after the loader's waitLoading call returns.
     */
    public Variant execute(ScriptRunner runner) {
        runner.getSession().getTheme().waitLoading();
        return Variant.EMPTY;
    }
}
