package unnamed;

/**
 * The renderer of the forms: draws each frame, slides between forms, and reports whether it is
 * still animating.
 */
public interface Updatable {

	Object getLock();

	void requestFlush();

	void startSlide(Node2 source, int width, int format, Node2 target);

	void transferSimple(Node2 source, int width, int format);

	boolean isAnimating();

	void reset();

	void paint(Surface surface);

	boolean isActive();

	void stop();

	boolean isTopFormExtended();
}
