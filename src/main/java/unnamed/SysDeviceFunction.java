package unnamed;

/**
 * Returns the platform's getDeviceName value, with null mapped to Variant.EMPTY.
 */
public class SysDeviceFunction extends ScriptCommand {
	public String getName() {
		return "sys_device";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.setIndexFour();
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String value = sr.getSession().getPlatform().getDeviceName();
		return value == null ? Variant.EMPTY : new Variant(value);
	}
}
