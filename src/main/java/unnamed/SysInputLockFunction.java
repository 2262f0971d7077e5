package unnamed;

/**
 * Locks through the script object and returns null, not Variant.EMPTY.
 */
public class SysInputLockFunction extends ScriptCommand {
	public String getName() {
		return "sys_input_lock";
	}

	public Variant execute(ScriptRunner sr) {
		sr.getScript().lockInput();
		return null;
	}
}
