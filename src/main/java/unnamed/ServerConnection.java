package unnamed;

/**
 * A connection to the server: packets go out through three queues, urgent before high before low.
 */
public interface ServerConnection {
	void sendHigh(Packet p);

	void sendUrgent(Packet p);

	void sendLow(Packet p);

	boolean isActive();

	void close();

	void connect();

	int getReceived(int channel);

	int getPacketLength(int channel);

	void setMaxChunk(int maxChunk);

	/** The phone's address on this connection, or null. */
	String getLocalAddress();

}
