/*
 * Script command sys_input_unlock unlocks session input and returns Variant.EMPTY.
 */
package unnamed;

public class SysInputUnlockFunction extends ScriptCommand {
	public String getName() {
		return "sys_input_unlock";
	}

	public Variant execute(ScriptRunner sr) {
		sr.getSession().unlockInput();
		return Variant.EMPTY;
	}
}
