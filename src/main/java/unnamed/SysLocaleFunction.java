package unnamed;

/**
 * Returns the context's getDescription value, with null mapped to Variant.EMPTY.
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
		String value = sr.getSession().getScriptContext().getDescription();
		return value == null ? Variant.EMPTY : new Variant(value);
	}
}
