/*
 * Script command str_replace returns TextUtils.replaceAll of the text, with text_from swapped for
 * text_to, as a string Variant. All three arguments are read before the canRun check, and a
 * non-null runner that cannot run gets Variant.EMPTY.
 */
package unnamed;

public class StrReplaceFunction extends BaseScriptCommand {
	public String getName() {
		return "str_replace";
	}

	public int getKind() {
		return Variant.TYPE_STRING;
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		args.add(ValueType.ofReal("text"));
		args.add(ValueType.ofReal("text_from"));
		args.add(ValueType.ofReal("text_to"));
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String text = getStringArg(sr, 0);
		String textFrom = getStringArg(sr, 1);
		String textTo = getStringArg(sr, 2);
		if (sr != null && !sr.canRun()) {
			return Variant.EMPTY;
		}
		String replaced = TextUtils.replaceAll(text, textFrom, textTo);
		return new Variant(replaced);
	}
}
