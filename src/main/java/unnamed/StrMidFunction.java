/*
 * Script command str_mid returns TextUtils.slice of the text from pos for length characters, as a
 * string Variant. All three arguments are read first, and a non-null runner that cannot run gets
 * Variant.EMPTY.
 */
package unnamed;

public class StrMidFunction extends BaseScriptCommand {
	public String getName() {
		return "str_mid";
	}

	public int getKind() {
		return Variant.TYPE_STRING;
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		args.add(ValueType.ofReal("text"));
		args.add(ValueType.ofReal("pos"));
		args.add(ValueType.ofReal("length"));
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String source = getStringArg(sr, 0);
		int start = getIntArg(sr, 1);
		int length = getIntArg(sr, 2);
		if (sr != null && !sr.canRun()) {
			return Variant.EMPTY;
		}
		String middle = TextUtils.slice(source, start, length);
		return new Variant(middle);
	}
}
