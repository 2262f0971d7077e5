package unnamed;

public class SysWaitLoadingFunction extends ScriptCommand {
    public String getName() {return "sys_wait_loading";}

    /**
     * Returns only after the cache's waitForPending call returns.
     */
    public Variant execute(ScriptRunner runner) {
        runner.getSession().getCache().waitForPending();
        return Variant.EMPTY;
    }
}
