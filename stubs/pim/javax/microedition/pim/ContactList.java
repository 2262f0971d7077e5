package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in (see PIM): the contacts of the address book.
 */
public class ContactList {
	final Vector contacts = new Vector();

	public boolean isSupportedField(int field) {
		return field == Contact.TEL || field == Contact.EMAIL || field == Contact.FORMATTED_NAME;
	}

	public Enumeration items() {
		return contacts.elements();
	}

	public void close() {
	}
}
