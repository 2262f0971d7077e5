package javax.microedition.pim;

/**
 * Stand-in for the phone's address book API (no served package has it): only what AppHost calls.
 * The address book of this machine is one list held in memory; it starts with the contacts of the
 * system property pim.contacts, "name,phone,email" records separated by ';' (empty without it).
 */
public class PIM {
	public static final int CONTACT_LIST = 1;

	public static final int READ_ONLY = 1;

	private static final PIM instance = new PIM();

	private final ContactList contacts = new ContactList();

	private PIM() {
		String records = System.getProperty("pim.contacts", "");
		int start = 0;
		while (start < records.length()) {
			int end = records.indexOf(';', start);
			if (end == -1) {
				end = records.length();
			}
			Contact contact = new Contact();
			int field = 0;
			int[] fields = {Contact.FORMATTED_NAME, Contact.TEL, Contact.EMAIL};
			for (int i = start; i <= end && field < fields.length; field++) {
				int next = records.indexOf(',', i);
				if (next == -1 || next > end) {
					next = end;
				}
				contact.add(fields[field], records.substring(i, next).trim());
				i = next + 1;
			}
			contacts.contacts.addElement(contact);
			start = end + 1;
		}
	}

	public static PIM getInstance() {
		return instance;
	}

	public ContactList openPIMList(int type, int mode) {
		return contacts;
	}
}
