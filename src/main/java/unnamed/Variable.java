package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A readable and assignable script operand.
 * <p>
 * Implementations:
 * <ul>
 *   <li>{@link VariableOperand} — named variable looked up through the session</li>
 *   <li>{@link FrameSlotOperand} — slot of the script cache</li>
 *   <li>{@link ArgumentOperand} — slot of the local cache, reported as an argument</li>
 *   <li>{@link OwnerOperand} — {@code @owner}</li>
 *   <li>{@link SenderOperand} — {@code @sender}</li>
 *   <li>{@link ResultOperand} — {@code @result}</li>
 *   <li>{@link PropertyOperand} — property of an object operand</li>
 * </ul>
 */
public interface Variable {
	String describe(ScriptRunner context);

	/**
	 * Shown implementations return Variant.EMPTY rather than null; resolve is the one that may
	 * return null.
	 */
	Variant evaluate(ScriptRunner context);

	/**
	 * Writes into the resolved Variant; does nothing when resolution gives null.
	 */
	void assign(ScriptRunner context, Variant value) throws IOException, InterruptedException;

	/**
	 * readFrom must consume exactly the fields writeTo emits, in the same order.
	 */
	void readFrom(DataInputStream dis, ScriptSerializer ds, int version) throws IOException;

	void writeTo(DataOutputStream dos, ScriptSerializer ds) throws IOException;

	/** Resolves the operand's value for the current context; may be null. */
	Variant resolve(ScriptRunner context);
}
