package unnamed;

/**
 * Returns the platform's getClientVersionLast value, with no null check.
 */
public class SysClientVersionLastFunction extends ScriptCommand {
	public String getName() {
		return "sys_client_version_last";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String value = sr.getSession().getPlatform().getClientVersionLast();
		return new Variant(value);
	}
}
