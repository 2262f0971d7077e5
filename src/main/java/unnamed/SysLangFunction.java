/*
 * Script command sys_lang returns the session's language as a Variant, or Variant.EMPTY when the
 * session reports null.
 */
package unnamed;

public class SysLangFunction extends ScriptCommand {
	public String getName() {
		return "sys_lang";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String value = sr.getSession().getLanguage();
		return value == null ? Variant.EMPTY : new Variant(value);
	}
}
