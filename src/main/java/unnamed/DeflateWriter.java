/*
 * Collects data written through getOutput in a DeflateOutputStream over an in-memory buffer, and
 * finish returns the buffered bytes. wrapInput reads data back through an InflateInputStream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public class DeflateWriter {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DeflateOutputStream deflater = new DeflateOutputStream(buffer, 9);
    DataOutputStream output = new DataOutputStream(deflater);

    public static DataInputStream wrapInput(InputStream stream) {
        return new DataInputStream(new InflateInputStream(stream));
    }

    public DataOutputStream getOutput() {
        return output;
    }

    /**
     * Flushes and closes the chain before it reads the buffer, then nulls the fields, so each
     * writer finishes once. On failure it prints the trace and returns null.
     */
    public byte[] finish() {
        try {
            output.flush();
            output = null;
            deflater.close();
            deflater = null;
            output = null;
            byte[] bytes = buffer.toByteArray();
            buffer = null;
            return bytes;
        } catch (Throwable e) {
            e.printStackTrace();

            return null;
        }
    }
}
