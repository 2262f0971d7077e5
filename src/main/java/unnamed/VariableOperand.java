/*
 * Resolves the named variable through the session on every read, assign and resolve call, with
 * nothing cached, so each access sees the session's current binding. A missing variable reads as
 * Variant.EMPTY, and assigning to it does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Operand for a named variable, looked up through the context's session.
 * <p>
 * Wire format:
 * <ul>
 *   <li>UTF — variable name</li>
 * </ul>
 */
public class VariableOperand implements Variable {

	/**
	 * Set only by readFrom; a lookup before that passes a null name to the session.
	 */
	private String name;

	public String describe(ScriptRunner context) {
		return "@" + name;
	}

	public Variant lookup(ScriptRunner context) {
		return context.getSession().lookup(context, this.name);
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
	}

	public void writeTo(DataOutputStream os, ScriptSerializer ds) throws IOException {
		os.writeUTF(this.name);
	}

	public Variant resolve(ScriptRunner context) {
		return lookup(context);
	}

}
