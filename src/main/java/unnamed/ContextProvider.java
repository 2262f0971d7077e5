package unnamed;

/**
 * Supplies the session to the server, an ExecutionContext.
 */
public interface ContextProvider {
	ExecutionContext getSession();

}
