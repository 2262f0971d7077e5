/*
 * Script command str_lower returns TextUtils.toLower of the text as a string Variant. A non-null
 * runner that cannot run gets Variant.EMPTY, after the argument is read.
 */
package unnamed;

public class StrLowerFunction extends BaseScriptCommand {
	public String getName() {
		return "str_lower";
	}

	public int getKind() {
		return Variant.TYPE_STRING;
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		args.add(ValueType.ofReal("text"));
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String text = getStringArg(sr, 0);
		if (sr != null && !sr.canRun()) {
			return Variant.EMPTY;
		}
		String lower = TextUtils.toLower(text);
		return new Variant(lower);
	}
}
