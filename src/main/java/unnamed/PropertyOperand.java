/*
 * Reads and writes a named property of the object that a stored Variant yields. The member index
 * is found lazily through the object's findIndex and cached together with the type name, so
 * repeated access skips the lookup until the object's type name changes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PropertyOperand implements Variable {

	private Variant target;
	private String property;
	private int propertyIndex;
	/**
	 * Type name the cached index belongs to; null until the first lookup.
	 */
	String lastTypeName;

	public PropertyOperand() {
		propertyIndex = -1;
	}

	public String describe(ScriptRunner context) {
		Operand obj = target.asObj(context);
		return obj == null ? "null." + property : obj.describe() + "." + property;
	}

	/** Looks the property index up again when unresolved or when the object's type name changed. */
	private void resolveIndex(Operand obj, ScriptRunner ctx) {
		String typeName = obj.getTypeName(ctx);
		// If the lookup fails the index stays -1, so each later access looks it up again and logs
		// again.
		if (propertyIndex == -1 || lastTypeName != null && !typeName.equals(lastTypeName)) {
			lastTypeName = typeName;
			propertyIndex = obj.findIndex(ctx, property, propertyIndex);
			if (propertyIndex == -1) ctx.logIfVisible("unknown object property : " + property);
		}
	}

	public Variant evaluate(ScriptRunner ctx) {
		Operand obj = target.asObj(ctx);
		if (obj == null) return Variant.EMPTY;
		resolveIndex(obj, ctx);
		return obj.getMember(ctx, propertyIndex);
	}

	public void assign(ScriptRunner ctx, Variant value) {
		Operand obj = target.asObj(ctx);
		if (obj == null) return;
		resolveIndex(obj, ctx);
		obj.setMember(ctx, propertyIndex, value);
	}

	public void readFrom(DataInputStream dis, ScriptSerializer ds, int version) throws IOException {
		target = new Variant();
		target.read(dis, ds, version);
		property = dis.readUTF();
		// The cached index is not part of the stream, so it is reset here to force a lookup on
		// first use.
		propertyIndex = -1;
	}

	public void writeTo(DataOutputStream os, ScriptSerializer ds) throws IOException {
		target.write(os, ds);
		os.writeUTF(property);
	}

	public Operand resolveTarget(ScriptRunner context) {
		return target.asObj(context);
	}

	public Variant resolve(ScriptRunner context) {
		Operand obj = resolveTarget(context);
		if (obj != null) {
			resolveIndex(obj, context);
			return obj.getMember(context, propertyIndex);
		}
		return null;
	}

}
