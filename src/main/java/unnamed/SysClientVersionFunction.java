package unnamed;

/**
 * Returns the platform's getClientVersion value, with no null check.
 */
public class SysClientVersionFunction extends ScriptCommand {
	public String getName() {
		return "sys_client_version";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String value = sr.getSession().getPlatform().getClientVersion();
		return new Variant(value);
	}
}
