package unnamed;

/**
 * Locks through the script object (its sealed flag) and returns Variant.EMPTY.
 */
public class SysInputLockFunction extends ScriptCommand {
	public String getName() {
		return "sys_input_lock";
	}

	public Variant execute(ScriptRunner sr) {
		sr.getScript().seal();
		return Variant.EMPTY;
	}
}
