package unnamed;

/**
 * Supplies the session to the server, a ServerConnection.
 */
public interface ContextProvider {
	ServerConnection getSession();

}
