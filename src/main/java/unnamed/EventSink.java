package unnamed;

/**
 * What the socket session reports: connecting, connected, a connection error, disconnected and
 * each packet received.
 */
public interface EventSink {
	void onConnected(String url);

	void onConnecting(ServerConnection ctx, String url);

	void onConnectionError(String name, String value, boolean flag);

	void onDisconnected(String url);

	void onPacket(ServerConnection ctx, int type, byte data[]);

}
