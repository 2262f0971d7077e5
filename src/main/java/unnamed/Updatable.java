package unnamed;

/**
 * Contract for an object that is ticked and reports readiness, activity and completion.
 */
public interface Updatable {

	Object getPayload();

	void tick();

	void transfer(Node2 source, int width, int format, Node2 target);

	void transferSimple(Node2 source, int width, int format);

	boolean isReady();

	void reset();

	void register(Surface surface);

	boolean isActive();

	void stop();

	boolean isDone();
}
