package unnamed;

import java.io.InputStream;

/**
 * Opens resources bundled with the application.
 */
public interface ResourceLoader {
	/** Opens the named resource, or returns null when it is absent. */
	InputStream open(String name);
}
