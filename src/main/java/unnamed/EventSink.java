package unnamed;

/**
 * Outbound messages: text, keyed per context, flagged pairs, tagged byte arrays.
 */
public interface EventSink {
	void broadcast(String message);

	void send(ServerConnection ctx, String key);

	void onConnectionError(String name, String value, boolean flag);

	void report(String message);

	void sendBytes(ServerConnection ctx, int tag, byte data[]);

}
