package unnamed;

/**
 * Supplies an ExecutionContext through the method named getRenderer.
 */
public interface ContextProvider {
	ExecutionContext getRenderer();

}
