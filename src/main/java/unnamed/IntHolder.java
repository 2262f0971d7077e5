/*
 * Mutable int box whose equals compares the held value with another IntHolder's.
 */
package unnamed;

public class IntHolder {

	public IntHolder(int v) {
		this.value = v;
	}

	public final int getValue() {
		return value;
	}

	public void setValue(int v) {
		this.value = v;
	}

	int value;

	public boolean equals(Object o) {
		if (!(o instanceof IntHolder)) return false;
		IntHolder other = (IntHolder) o;
		return other.value == value;
	}

}
