package unnamed;

/**
 * What the full-screen canvas forwards to: resume/pause, size, paint, keys, pointer and loop ticks.
 */
public interface Screen {
	void resume();

	void pause();

	void sizeChanged(int width, int height);

	void paint(Surface surface);

	void keyPressed(int keyCode, char keyChar);

	void keyReleased(int keyCode, char keyChar);

	void pointerPressed(int x, int y, int flags);

	void pointerReleased(int x, int y, int flags);

	void pointerDragged(int x, int y, int flags);

	void tickIdle();

	void tick();

	boolean isFrameRateKnown();
}
