/*
 * Contract for a runnable task that also exposes a result object.
 */
package unnamed;

public interface Callback {
	
	public abstract Object getResult();
	
	public abstract void run();

}
