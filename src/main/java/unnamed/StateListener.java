/*
 * Receives named boolean options and a call when done.
 */
package unnamed;

public interface StateListener {

	void setOption(String name, boolean value);

	void onDone();
}
