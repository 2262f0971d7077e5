/*
 * Objects that read their state from a data stream and write it back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Streamable {
    void readFrom(DataInputStream src, int size) throws IOException;
    void writeTo(DataOutputStream dest) throws IOException;
}
