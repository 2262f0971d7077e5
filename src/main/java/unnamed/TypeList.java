/*
 * Holds an ordered list of ValueType entries plus a variadic flag and a small index code. It reads
 * and writes them as one record: an unsigned-short count, each type, a boolean and one byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Ordered list of value types plus a variadic flag (more arguments may follow, as in
 * ...:<AN1>:<AN2>...) and the result type code, serialized together.
 */
public class TypeList {
	/**
	 * Raw Vector of ValueType; get casts each element back.
	 */
	private final Vector types = new Vector();

	private boolean variadic;
	/**
	 * -1 until set or read; stored in one unsigned byte, so -1 is written as 255.
	 */
	private int index = -1;

	public int size() {
		return types.size();
	}

	public ValueType get(int i) {
		return ((ValueType) types.elementAt(i));
	}

	public int add(ValueType type) {
		types.addElement(type);
		// Returns the new entry's position, e.g. 0 for the first add.
		return size() - 1;
	}

	public void readFrom(DataInputStream stream, ScriptSerializer serializer, int version) throws IOException {
		// Replaces any existing types rather than appending to them.
		types.removeAllElements();
		int count = stream.readUnsignedShort();
		for (int i = 0; i < count; ++i) {
			ValueType type = new ValueType();
			type.readFrom(stream);
			add(type);
		}

		variadic = stream.readBoolean();
		index = stream.readUnsignedByte();

		// 255 is the written form of -1
		if (index == 255) {
			index = -1;
		}
	}

	public void writeTo(DataOutputStream stream, ScriptSerializer serializer) throws IOException {
		int count = size();
		stream.writeShort(count);

		for (int i = 0; i < count; ++i) {
			get(i).writeTo(stream);
		}

		stream.writeBoolean(variadic);
		stream.writeByte(index);
	}

	public void setVariadic(boolean b) {
		variadic = b;
	}

	public void setIndexNone() {
		index = 0;
	}

	public void setIndexOne() {
		index = 1;
	}

	public void setIndexTwo() {
		index = 2;
	}

	public void setIndexFour() {
		index = 4;
	}

	public void setIndexFive() {
		index = 5;
	}

	public void setIndexSix() {
		index = 6;
	}

	public void setIndexSeven() {
		index = 7;
	}
}
