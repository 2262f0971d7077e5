package unnamed;

/**
 * Returns the script context's getEncoding value, with no null check.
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
		String value = sr.getSession().getScriptContext().getEncoding();
		return new Variant(value);
	}
}
