package unnamed;

/**
 * Returns true if the SMS can be sent.
 */
public class SmsSupported extends ScriptCommand {
	
	@Override
	public String getName() {
		return "sms_supported";
	}
	
	@Override
	public Variant execute(ScriptRunner runner) {
		// Always reports support; no check is made here.
		return Variant.ONE;
	}
}
