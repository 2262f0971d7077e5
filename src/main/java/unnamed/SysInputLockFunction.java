package unnamed;

/**
 * Locks input through the session, as sys_input_unlock unlocks it, and returns Variant.EMPTY.
 */
public class SysInputLockFunction extends ScriptCommand {
	public String getName() {
		return "sys_input_lock";
	}

	public Variant execute(ScriptRunner sr) {
		sr.getSession().lockInput();
		return Variant.EMPTY;
	}
}
