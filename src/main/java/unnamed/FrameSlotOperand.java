/*
 * Reads and writes one slot of the context's variable list, chosen by an index that is loaded with
 * a display name from the script stream. evaluate turns a missing slot into Variant.EMPTY, and
 * assign copies into the existing slot's Variant rather than replacing it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FrameSlotOperand implements Variable {

	private String name;
	private int index;

	public String describe(ScriptRunner context) {
		return "@" + name;
	}

	public Variant lookupSlot(ScriptRunner context) {
		return context.getVariables().get(this.index);
	}

	public Variant evaluate(ScriptRunner context) {
		Variant value = lookupSlot(context);
		if (value == null) return Variant.EMPTY;
		return value;
	}

	public void assign(ScriptRunner context, Variant value) throws IOException, InterruptedException {
		Variant target = lookupSlot(context);
		if (target == null) return;
		target.assignFrom(context, value);
	}

	public void readFrom(DataInputStream dis, ScriptSerializer ds, int version) throws IOException {
		this.name = dis.readUTF();
		// readByte sign-extends, so an index written above 127 comes back negative.
		this.index = dis.readByte();
	}

	public void writeTo(DataOutputStream os, ScriptSerializer ds) throws IOException {
		os.writeUTF(this.name);
		os.writeByte(this.index);
	}

	public Variant resolve(ScriptRunner context) {
		return context.getVariables().get(this.index);
	}

}
