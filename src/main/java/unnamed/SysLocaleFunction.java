package unnamed;

/**
 * Returns the platform's getDeviceLocale value, with null mapped to Variant.EMPTY.
 */
public class SysLocaleFunction extends ScriptCommand {
	public String getName() {
		return "sys_locale";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String value = sr.getSession().getPlatform().getDeviceLocale();
		return value == null ? Variant.EMPTY : new Variant(value);
	}
}
