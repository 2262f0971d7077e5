package unnamed;

/**
 * Returns the platform's getClientUrl value, with no null check.
 */
public class SysClientUrlFunction extends ScriptCommand {
	public String getName() {
		return "sys_client_url";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String value = sr.getSession().getPlatform().getClientUrl();
		return new Variant(value);
	}
}
