/*
 * Script command str_len returns TextUtils.measure of the text as an int Variant. A non-null
 * runner that cannot run gets Variant.EMPTY, after the argument is read.
 */
package unnamed;

public class StrLenFunction extends BaseScriptCommand {
	public String getName() {
		return "str_len";
	}

	public int getKind() {
		return Variant.TYPE_INT;
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexOne();
		args.add(ValueType.ofReal("text"));

		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String text = getStringArg(sr, 0);
		if (sr != null && !sr.canRun()) {
			return Variant.EMPTY;
		}
		int length = TextUtils.measure(text);
		return new Variant(length);
	}
}
