package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Operand for a script argument, stored in a slot of the local cache.
 * <p>
 * If the slot lookup fails, an "undefined argument" message is logged and
 * the lookup is tried once more.
 * <p>
 * Wire format:
 * <ul>
 *   <li>UTF — argument name</li>
 *   <li>byte — argument index (0-based)</li>
 * </ul>
 */
public class ArgumentOperand implements Variable {

	private String name;
	private int index;

	public String describe(ScriptRunner context) {
		return "@" + name;
	}

	public Variant lookup(ScriptRunner context) {
		return resolve(context);
	}

	public Variant evaluate(ScriptRunner context) {
		Variant value = lookup(context);
		if (value == null) return Variant.EMPTY;
		return value;
	}

	public void assign(ScriptRunner context, Variant value) throws IOException, InterruptedException {
		Variant target = lookup(context);
		if (target == null) return;
		target.assignFrom(context, value);
	}

	public void readFrom(DataInputStream dis, ScriptSerializer ds, int version) throws IOException {
		this.name = dis.readUTF();
		// Read as a signed byte, so only indices 0..127 round-trip; larger ones come back
		// negative.
		this.index = dis.readByte();
	}

	public void writeTo(DataOutputStream os, ScriptSerializer ds) throws IOException {
		os.writeUTF(this.name);
		os.writeByte(this.index);
	}

	public Variant resolve(ScriptRunner context) {
		try {
			// On any failure, a message is logged and the same lookup is tried once more. A second
			// failure propagates to the caller.
			return context.getArguments().get(index);
		}
		catch (Throwable t) {
			Script script = context.getScript();
			// Reported 1-based: slot 0 is shown as argument[1].
			context.logIfVisible("undefined argument[" + (index + 1) + "] @" + script.getParamType(index).getDescription());
		}
		return context.getArguments().get(index);
	}
}
