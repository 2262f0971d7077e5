package javax.microedition.pim;

/**
 * Stand-in for the phone's address book API (no served package has it): only what AppHost calls.
 * The address book of this machine is one list held in memory, empty until something adds to it.
 */
public class PIM {
	public static final int CONTACT_LIST = 1;

	public static final int READ_ONLY = 1;

	private static final PIM instance = new PIM();

	private final ContactList contacts = new ContactList();

	public static PIM getInstance() {
		return instance;
	}

	public ContactList openPIMList(int type, int mode) {
		return contacts;
	}
}
