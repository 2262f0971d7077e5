/*
 * Script command str_num_fmt reads argument 0 as a long and groups its digits with
 * TextUtils.groupDigitsWith, using " " as the fallback separator for argument 1. A non-null runner
 * that cannot run gets Variant.EMPTY.
 */
package unnamed;

public class StrNumFmtFunction extends ScriptCommand {
	public String getName() {
		return "str_num_fmt";
	}

	public int getKind() {
		return Variant.TYPE_STRING;
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		args.add(ValueType.ofReal("text"));
		args.add(ValueType.ofSetting("sepSpace"));
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		long number = getLongArg(sr, 0);
		String separator = getStringArgOr(sr, 1, " ");
		if (sr != null && !sr.canRun()) {
			return Variant.EMPTY;
		}
		String formatted = TextUtils.groupDigitsWith(number, separator);
		return new Variant(formatted);
	}
}
