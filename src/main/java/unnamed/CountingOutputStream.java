/*
 * Passes bytes through to another OutputStream and counts them; array writes inherited from
 * OutputStream go through write(int), so they are counted too.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
    OutputStream out;
    long bytesWritten = 0L;

    public CountingOutputStream(OutputStream out) {
        this.out = out;
    }

    public void write(int value) throws IOException {
        this.out.write(value);
        ++this.bytesWritten;
    }

    public void flush() throws IOException {
        this.out.flush();
    }

    public void close() throws IOException {
        this.out.close();
    }
}
