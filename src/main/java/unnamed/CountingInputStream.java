/*
 * Wraps another InputStream and keeps a running total of the bytes taken from it. All read paths
 * funnel into the single-byte read, which adds one per byte returned, while skip adds the
 * requested amount, and available and close go straight to the wrapped stream; marking is not
 * supported.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {
    private InputStream source;
    private long bytesRead = 0L;

    public CountingInputStream(InputStream source) {
        this.source = source;
    }

    public int read() throws IOException {
        int value = this.source.read();
        if (value != -1) {
            ++this.bytesRead;
        }

        return value;
    }

    public int read(byte[] buffer) throws IOException {
        return this.read(buffer, 0, buffer.length);
    }

    /**
     * Fills the buffer one byte at a time through read() so the count stays exact; it returns -1
     * only if no byte could be read, and once one byte is stored a later IOException is swallowed
     * and the bytes so far are returned.
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (buffer == null) {
            throw new NullPointerException();
        } else if (offset >= 0 && length >= 0 && length <= buffer.length - offset) {
            if (length == 0) {
                return 0;
            } else {
                int value = this.read();
                if (value == -1) {
                    return -1;
                } else {
                    buffer[offset] = (byte) value;
                    int count = 1;

                    try {
                        while (count < length) {
                            value = this.read();
                            if (value == -1) {
                                return count;
                            }

                            buffer[offset + count] = (byte) value;
                            ++count;
                        }
                    } catch (IOException e) {
                    }

                    return count;
                }
            }
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public long skip(long n) throws IOException {
        if (n > 0L) {
            long limit = Math.min(n, (long) this.available());
            // Asking to skip more than available() reports throws EOFException before anything is
            // counted or skipped.
            if (n > limit) {
                throw new EOFException();
            }

            this.bytesRead += n;
        }

        return this.source.skip(n);
    }

    public int available() throws IOException {
        return this.source.available();
    }

    public void close() throws IOException {
        this.source.close();
    }

    public synchronized void mark(int readLimit) {
    }

    public synchronized void reset() {
    }

    public boolean markSupported() {
        return false;
    }
}
