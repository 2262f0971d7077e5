/*
 * Script command str_trim returns TextUtils.compact of the text as a string Variant. A non-null
 * runner that cannot run gets Variant.EMPTY, after the argument is read.
 */
package unnamed;

public class StrTrimFunction extends BaseScriptCommand {
	public String getName() {
		return "str_trim";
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
		String source = getStringArg(sr, 0);
		if (sr != null && !sr.canRun()) {
			return Variant.EMPTY;
		}
		String trimmed = TextUtils.compact(source);
		return new Variant(trimmed);
	}
}
