/*
 * Script operand for @result: it reads and assigns through the context's result Variant, carries
 * no data in the script stream, and reads a null result as Variant.EMPTY.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ResultOperand implements Variable {

	public String describe(ScriptRunner context) {
		return "@result";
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
		// With no result Variant the assignment is dropped.
		if (target == null) return;
		target.assignFrom(context, value);
	}

	public void readFrom(DataInputStream dis, ScriptSerializer ds, int version) {
	}

	public void writeTo(DataOutputStream os, ScriptSerializer ds) {
	}

	public Variant resolve(ScriptRunner context) {
		return context.getResult();
	}

}
