package unnamed;

/**
 * What the full-screen canvas forwards to: show/hide, size, paint, keys, pointer and loop ticks.
 */
public interface Screen {
	void hide();

	void show();

	void moveCursor(int width, int height);

	void setTarget(Surface surface);

	void insertChar(int keyCode, char keyChar);

	void deleteChar(int keyCode, char keyChar);

	void fillRect(int x, int y, int flags);

	void drawText(int x, int y, int flags);

	void drawLine(int x, int y, int flags);

	void onResume();

	void onPause();

	boolean isBusy();
}
