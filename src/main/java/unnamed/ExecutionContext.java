package unnamed;

/**
 * Listeners are Packet objects; slots, counts and the cursor are ints.
 */
public interface ExecutionContext {
	void addListener(Packet p);

	void removeListener(Packet p);

	void send(Packet p);

	boolean isActive();

	void reset();

	void advance();

	int getSlot(int index);

	int getCount(int channel);

	void setCursor(int cursor);

	/** The phone's address on this connection, or null. */
	String getLocalAddress();

}
