package unnamed;

/**
 * Returns the platform's getOsName value, with null mapped to Variant.EMPTY.
 */
public class SysOsFunction extends ScriptCommand {
	public String getName() {
		return "sys_os";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String value = sr.getSession().getPlatform().getOsName();
		return value == null ? Variant.EMPTY : new Variant(value);
	}
}
