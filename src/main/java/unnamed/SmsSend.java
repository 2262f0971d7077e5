/*
 * Passes a phone number and text to the session's sendSms, returning ONE on success and EMPTY
 * otherwise. A missing phone becomes null, and a null text argument stays null rather than being
 * converted to a string.
 */
package unnamed;

/**
 * Sends an SMS.
 */
public class SmsSend extends ScriptCommand {
	
	@Override
	public String getName() {
		return "sms_send";
	}

	@Override
	public TypeList getArgSpec() {
		TypeList tl = new TypeList();
		tl.add(ValueType.ofReal("phone"));
		tl.add(ValueType.ofReal("text"));
		return tl;
	}
	
	@Override
	public Variant execute(ScriptRunner runner) {
		String phone = getStringArgOr(runner, 0, null);
		Variant p1 = getVariantArg(runner, 1, true, true);
		String text = p1.isNull() ? null : p1.asString(runner);
			
		if (runner != null && !runner.canRun())
            return Variant.EMPTY;

		if (runner.getSession().sendSms(phone, text))
            return Variant.ONE;
        else
            return Variant.EMPTY;
	}
}
