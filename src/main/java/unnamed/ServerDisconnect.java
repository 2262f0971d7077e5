/*
 * Closes the session's server connection; it takes no arguments and returns EMPTY.
 */
package unnamed;

/**
 * Closes the server connection.
 */
public class ServerDisconnect extends ScriptCommand {
	
	@Override
	public String getName() {
		return "server_disconnect";
	}
	
	@Override
	public Variant execute(ScriptRunner runner) {
		runner.getSession().disconnect();
        return Variant.EMPTY;
	}
}
