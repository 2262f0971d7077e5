/*
 * Script command str_right returns the last count characters of the text, as taken by
 * TextUtils.takeRight. Both arguments are read first, and a non-null runner that cannot run gets
 * Variant.EMPTY.
 */
package unnamed;

public class StrRightFunction extends BaseScriptCommand {
	public String getName() {
		return "str_right";
	}

	public int getKind() {
		return Variant.TYPE_STRING;
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		args.add(ValueType.ofReal("text"));
		args.add(ValueType.ofReal("count"));
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String text = getStringArg(sr, 0);
		int count = getIntArg(sr, 1);
		if (sr != null && !sr.canRun()) {
			return Variant.EMPTY;
		}
		String sub = TextUtils.takeRight(text, count);
		return new Variant(sub);
	}
}
