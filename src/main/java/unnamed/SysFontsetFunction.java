package unnamed;

/**
 * Walks the callback's page style to its current font's name. Only a null name maps to EMPTY.
 */
public class SysFontsetFunction extends ScriptCommand {
	public String getName() {
		return "sys_fontset";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String value = sr.getCallback().getSlot().getFontSets().getCurrent().getName();
		return value == null ? Variant.EMPTY : new Variant(value);
	}
}
