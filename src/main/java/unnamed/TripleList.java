/*
 * Stores entries of three ints in one flat array, the third int packing two 16-bit halves read
 * back by getThirdHigh and getThirdLow. Entries go to and from a stream as an unsigned short count
 * followed by count times three ints.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TripleList {
    private int count;
    private int[] data;

    public int getCount() {
        return this.count;
    }

    public int getFirst(int index) {
        return index == -1 ? -1 : this.data[index * 3];
    }

    public int getSecond(int index) {
        return index == -1 ? -1 : this.data[index * 3 + 1];
    }

    public int getThirdHigh(int index) {
        // Unsigned shift, so 0x00050003 gives 5 for the high half and 3 for the low one.
        return index == -1 ? -1 : this.data[index * 3 + 2] >>> 16;
    }

    public int getThirdLow(int index) {
        return index == -1 ? -1 : this.data[index * 3 + 2] & 0xffff;
    }

    public void clear() {
        this.count = 0;
        this.data = null;
    }

    public void writeTo(DataOutputStream stream) throws IOException {
        this.data = DataUtils.resizeInts(this.data, this.count * 3);
        stream.writeShort(this.count);
        DataUtils.writeInts(stream, this.data, this.count * 3);
    }

    public void readFrom(DataInputStream stream) throws IOException {
        this.clear();
        this.count = stream.readUnsignedShort();
        this.data = DataUtils.readInts(stream, this.count * 3);
    }
}
