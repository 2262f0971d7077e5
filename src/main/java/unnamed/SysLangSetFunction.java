/*
 * Script command sys_lang_set reads the lang argument as a string, stores it as the session
 * language and returns Variant.EMPTY.
 */
package unnamed;

public class SysLangSetFunction extends ScriptCommand {
	public String getName() {
		return "sys_lang_set";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.add(ValueType.ofReal("lang"));
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String lang = getStringArg(sr, 0);
		sr.getSession().setLanguage(lang);
		return Variant.EMPTY;
	}
}
