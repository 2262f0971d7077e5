package unnamed;

/**
 * Supplies a ServerConnection through the method named getRenderer.
 */
public interface ContextProvider {
	ServerConnection getRenderer();

}
