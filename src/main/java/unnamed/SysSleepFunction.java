package unnamed;

public class SysSleepFunction extends ScriptCommand {
    public String getName() {return "sys_sleep";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.add(ValueType.ofLong("time"));
        return ret;
    }

    public Variant execute(ScriptRunner runner) throws InterruptedException {
        long time = getLongArg(runner,0);
        // A zero or negative time does not sleep. It calls the session's setId(1) instead, which
        // repaints and yields.
        if (time<=0) {
            runner.getSession().setId(1);
        }
        else {
            Thread.sleep(time);
        }
        return Variant.EMPTY;
    }
}
