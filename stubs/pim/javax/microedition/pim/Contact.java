package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in (see PIM): one contact, its string values per field.
 */
public class Contact {
	public static final int EMAIL = 1;

	public static final int FORMATTED_NAME = 2;

	public static final int TEL = 3;

	final Hashtable values = new Hashtable();

	public int countValues(int field) {
		Vector v = (Vector) values.get(new Integer(field));
		return v == null ? 0 : v.size();
	}

	void add(int field, String value) {
		Vector v = (Vector) values.get(new Integer(field));
		if (v == null) {
			v = new Vector();
			values.put(new Integer(field), v);
		}
		v.addElement(value);
	}

	public String getString(int field, int index) {
		// A field without values throws NullPointerException here, unlike the API's
		// IndexOutOfBoundsException.
		return (String) ((Vector) values.get(new Integer(field))).elementAt(index);
	}
}
