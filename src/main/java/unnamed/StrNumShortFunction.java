/*
 * Script command str_num_short formats a long with TextUtils.formatMagnitude. It passes a decimal
 * separator, a group separator and a symbol string from arguments 1 to 3, which fall back to ",",
 * " " and "KMB". All arguments are read before a non-null runner that cannot run gets
 * Variant.EMPTY.
 */
package unnamed;

public class StrNumShortFunction extends ScriptCommand {
	public String getName() {
		return "str_num_short";
	}

	public int getKind() {
		return Variant.TYPE_STRING;
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		args.add(ValueType.ofLong("text"));
		args.add(ValueType.ofSetting("sepDecmial"));
		args.add(ValueType.ofSetting("sepSpace"));
		args.add(ValueType.ofSetting("symbols"));
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		long number = getLongArg(sr, 0);
		String decimalSep = getStringArgOr(sr, 1, ",");
		String groupSep = getStringArgOr(sr, 2, " ");
		String symbols = getStringArgOr(sr, 3, "KMB");
		if (sr != null && !sr.canRun()) {
			return Variant.EMPTY;
		}
		String formatted = TextUtils.formatMagnitude(number, decimalSep, groupSep, symbols);
		return new Variant(formatted);
	}
}
