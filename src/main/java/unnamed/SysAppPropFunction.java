package unnamed;

/**
 * sys_app_prop reads the app property of that name from the Platform. An unknown name yields
 * Variant.EMPTY rather than null.
 */
public class SysAppPropFunction extends ScriptCommand {
	public String getName() {
		return "sys_app_prop";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.add(ValueType.ofReal("prop_name"));
		args.setIndexFour();
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String name = getStringArg(sr, 0);
		String property = sr.getSession().getPlatform().getAppProperty(name);
		return property == null ? Variant.EMPTY : new Variant(property);
	}
}
