/*
 * Script command sys_exit asks the session to exit and returns Variant.EMPTY.
 */
package unnamed;

public class SysExitFunction extends ScriptCommand {
	public String getName() {
		return "sys_exit";
	}

	public Variant execute(ScriptRunner sr) {
		sr.getSession().exit();
		return Variant.EMPTY;
	}
}
