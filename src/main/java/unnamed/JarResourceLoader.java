/*
 * Opens resources relative to the classpath root by prefixing a slash; a missing resource yields
 * null.
 */
package unnamed;

import java.io.InputStream;

class JarResourceLoader implements ResourceLoader {
    AppHost host;

    public JarResourceLoader(AppHost host) {
        this.host = host;
    }

    public InputStream open(String path) {
        return getClass().getResourceAsStream(new StringBuffer().append("/").append(path).toString());
    }
}
