/*
 * Implements sys_skin_set, passing the runner's callback and the skin id argument to the session,
 * and returns Variant.EMPTY.
 */
package unnamed;

public class SysSkinSetFunction extends ScriptCommand {
    public String getName() {return "sys_skin_set";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.add(ValueType.ofText("id"));
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        String id = getStringArg(runner,0);
        runner.getSession().setSkin(runner.getCallback(),id);
        return Variant.EMPTY;
    }
}
