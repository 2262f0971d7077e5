/*
 * Implements sys_que_stop: asks the session to stop the queue named by the argument for this
 * runner. Always returns Variant.ONE, whatever the session does.
 */
package unnamed;

public class SysQueStopFunction extends ScriptCommand {
    public String getName() {return "sys_que_stop";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.add(ValueType.ofText("que_id"));
        ret.setIndexFour();
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        String name = getStringArg(runner, 0);
        runner.getSession().stopQueue(name,runner);
        return Variant.ONE;
    }
}
