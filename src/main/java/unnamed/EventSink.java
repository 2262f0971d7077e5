package unnamed;

/**
 * What the socket session reports: connecting, connected, a connection error, disconnected and
 * each packet received.
 */
public interface EventSink {
	void onConnected(String url);

	void onConnecting(ExecutionContext ctx, String url);

	void onConnectionError(String name, String value, boolean flag);

	void onDisconnected(String url);

	void onPacket(ExecutionContext ctx, int type, byte data[]);

}
