package unnamed;

/**
 * Returns the platform's getClientVersionMin value, with no null check.
 */
public class SysClientVersionMinFunction extends ScriptCommand {
	public String getName() {
		return "sys_client_version_min";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String value = sr.getSession().getPlatform().getClientVersionMin();
		return new Variant(value);
	}
}
