/*
 * Script command sys_fontset_set passes the id argument, read as a string, to the session's
 * setFontSet with the runner's callback, and returns Variant.EMPTY.
 */
package unnamed;

public class SysFontsetSetFunction extends ScriptCommand {
	public String getName() {
		return "sys_fontset_set";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.add(ValueType.ofReal("id"));
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String fontSet = getStringArg(sr, 0);
		sr.getSession().setFontSet(sr.getCallback(), fontSet);
		return Variant.EMPTY;
	}
}
