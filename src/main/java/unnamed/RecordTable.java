/*
 * Keeps rows of two keys and four values as six parallel column arrays that grow together and
 * share one count. Rows are found by a linear scan on the key pair, and the table serializes as a
 * count followed by each column in turn; toEncodedString wraps that in a length-prefixed packet
 * tagged with a marker character, which parse and the private constructor read back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RecordTable {
    int count;
    int[] keyA;
    short[] keyB;
    int[] valueA;
    short[] valueB;
    short[] valueC;
    byte[] valueD;

    public RecordTable() {
    }

    private RecordTable(String encoded) throws IOException {
        // Characters 1-2 hold the payload length, the payload follows from character 3
        int length = DataUtils.readBigEndianInt(DataUtils.stringToBytes(encoded.substring(1, 3)), 0);
        // Takes length / 2 characters for length bytes, which is why toEncodedString pads the
        // payload to an even size.
        byte[] bytes = DataUtils.stringToBytes(encoded.substring(3, 3 + length / 2));
        this.readFrom(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    public static RecordTable parse(String encoded) throws IOException {
        int length = encoded == null ? 0 : encoded.length();
        // Anything not starting with the marker character, including null and the empty string
        // that toEncodedString returns for an empty table, gives null instead of a table.
        return length > 0 && encoded.charAt(0) == '\ue300' ? new RecordTable(encoded) : null;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Returns the first row index matching both keys, or -1, which the getters below pass through
     * as -1.
     */
    public int find(int keyA, int keyB) {
        for (int index = 0; index < this.count; index++) {
            if (this.keyA[index] == keyA && this.keyB[index] == keyB) {
                return index;
            }
        }

        return -1;
    }

    public int add(int keyA, int keyB, int valueA, int valueB, int valueC, int valueD) {
        this.keyA = DataUtils.appendInt(keyA, this.keyA, this.count, 10);
        this.keyB = DataUtils.appendShort(keyB, this.keyB, this.count, 10);
        this.valueA = DataUtils.appendInt(valueA, this.valueA, this.count, 10);
        this.valueB = DataUtils.appendShort(valueB, this.valueB, this.count, 10);
        this.valueC = DataUtils.appendShort(valueC, this.valueC, this.count, 10);
        this.valueD = DataUtils.appendByte(valueD, this.valueD, this.count, 10);
        // Returns the new row's index, then bumps count; all six columns must be appended at the
        // same count so they stay aligned.
        return this.count++;
    }

    public int insert(int keyA, int keyB, int valueA, int valueB, int valueC, int valueD) {
        // insert appends even if the key pair already exists; only findOrInsert returns an
        // existing row instead.
        this.find(keyA, keyB);
        return this.add(keyA, keyB, valueA, valueB, valueC, valueD);
    }

    public int findOrInsert(int keyA, int keyB, int valueA, int valueB, int valueC, int valueD) {
        int index = this.find(keyA, keyB);
        if (index == -1) {
            index = this.insert(keyA, keyB, valueA, valueB, valueC, valueD);
        }

        return index;
    }

    public void trimToSize() {
        // Shrinks every column to exactly count entries; keyA's length stands for all columns, and
        // a table with no arrays is left alone.
        if (this.keyA != null && this.keyA.length != this.count) {
            this.keyA = DataUtils.resizeInts(this.keyA, this.count);
            this.keyB = DataUtils.resizeShorts(this.keyB, this.count);
            this.valueA = DataUtils.resizeInts(this.valueA, this.count);
            this.valueB = DataUtils.resizeShorts(this.valueB, this.count);
            this.valueC = DataUtils.resizeShorts(this.valueC, this.count);
            this.valueD = DataUtils.resizeBytes(this.valueD, this.count);
        }

    }

    public void trim() {
        this.trimToSize();
    }

    public int getKeyA(int index) {
        return index == -1 ? -1 : this.keyA[index];
    }

    public int getKeyB(int index) {
        // keyB, valueB, valueC and valueD come from short and byte arrays, so they are returned
        // sign-extended.
        return index == -1 ? -1 : this.keyB[index];
    }

    public int getValueB(int index) {
        return index == -1 ? -1 : this.valueB[index];
    }

    public int getValueC(int index) {
        return index == -1 ? -1 : this.valueC[index];
    }

    public int getValueD(int index) {
        return index == -1 ? -1 : this.valueD[index];
    }

    public int[] getKeysA() {
        return this.keyA;
    }

    public int[] getValuesA() {
        return this.valueA;
    }

    public void writeTo(DataOutputStream stream) throws IOException {
        this.trim();
        // The count goes out as a short and readFrom reads it back unsigned, so up to 65535 rows
        // round-trip.
        stream.writeShort(this.count);
        if (this.count > 0) {
            DataUtils.writeInts(stream, this.keyA, this.count);
            DataUtils.writeShorts(stream, this.keyB, this.count);
            DataUtils.writeInts(stream, this.valueA, this.count);
            DataUtils.writeShorts(stream, this.valueB, this.count);
            DataUtils.writeShorts(stream, this.valueC, this.count);
            DataUtils.writeBytes(stream, this.valueD, this.count);
        }

    }

    public void readFrom(DataInputStream stream) throws IOException {
        this.count = stream.readUnsignedShort();
        if (this.count > 0) {
            this.keyA = DataUtils.readInts(stream, this.count);
            this.keyB = DataUtils.readShorts(stream, this.count);
            this.valueA = DataUtils.readInts(stream, this.count);
            this.valueB = DataUtils.readShorts(stream, this.count);
            this.valueC = DataUtils.readShorts(stream, this.count);
            this.valueD = DataUtils.readBytes(stream, this.count);
        } else {
            this.keyA = null;
            this.keyB = null;
            this.valueA = null;
            this.valueB = null;
            this.valueC = null;
            this.valueD = null;
        }

    }

    public String toEncodedString() {
        this.trim();
        if (this.getCount() == 0) {
            return "";
        } else {
            try {
                ByteArrayOutputStream tableBytes = new ByteArrayOutputStream();
                DataOutputStream tableStream = new DataOutputStream(tableBytes);
                this.writeTo(tableStream);
                // Pad to an even byte count
                if ((tableBytes.size() & 1) == 1) {
                    tableStream.write(0);
                }

                byte[] payload = tableBytes.toByteArray();
                ByteArrayOutputStream packetBytes = new ByteArrayOutputStream();
                DataOutputStream packetStream = new DataOutputStream(packetBytes);
                // With three rows the table is 2 + 3 × 15 = 47 bytes, padded to 48; the packet
                // adds a 4-byte big-endian length, and the constructor later reads 24 payload
                // characters.
                packetStream.writeInt(payload.length);
                packetStream.write(payload);
                byte[] packet = packetBytes.toByteArray();
                packetBytes.reset();
                return new StringBuffer().append('\ue300').append(DataUtils.bytesToString(packet)).toString();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
