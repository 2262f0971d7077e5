/*
 * Keeps a growable list of records as five parallel arrays (id, value, x, y, state), with size
 * counting the used slots. Records are unique by id, x, y and state. Value is stored but not
 * compared, so a second add with a new value keeps the first one. write trims the arrays and emits
 * the count followed by each column in turn, and read restores that layout. addAll, addAllFrom and
 * copyAccessed all merge through getOrAdd, so they never create duplicates.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EntryList2 {
    int size;
    int[] ids;
    int[] values;
    short[] xs;
    short[] ys;
    /**
     * Capacity may exceed size after appends; only the first size slots hold records.
     */
    byte[] states;

    public EntryList2() {
        super();
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Linear scan. state is narrowed to a byte before comparing because states are stored as
     * bytes, so a state of 256 matches a stored 0.
     */
    public int indexOf(int id, int x, int y, int state) {
        byte stateByte = (byte)state;
        int found = -1;

        for(int i = 0; i < this.size; ++i) {
            if (this.ids[i] == id && this.xs[i] == x && this.ys[i] == y && this.states[i] == stateByte) {
                return i;
            }
        }

        return -1;
    }

    /**
     * All five arrays are appended at the same position, size, which keeps them parallel. The
     * returned index is size before the increment, so the third record gets index 2.
     */
    public int add(int id, int value, int x, int y, int state) {
        int index = this.indexOf(id, x, y, state);
        if (index == -1) {
            this.ids = DataUtils.appendInt(id, this.ids, this.size, 10);
            this.values = DataUtils.appendInt(value, this.values, this.size, 10);
            this.xs = DataUtils.appendShort(x, this.xs, this.size, 10);
            this.ys = DataUtils.appendShort(y, this.ys, this.size, 10);
            this.states = DataUtils.appendByte(state, this.states, this.size, 10);
            index = this.size++;
        }

        return index;
    }

    public int getOrAdd(int id, int value, int x, int y, int state) {
        int index = this.indexOf(id, x, y, state);
        if (index == -1) {
            index = this.add(id, value, x, y, state);
        }

        return index;
    }

    /**
     * Shrinks every array to exactly size so that write sees no spare capacity; skipped when ids
     * is null or already exact.
     */
    public void trim() {
        if (this.ids != null && this.ids.length != this.size) {
            this.ids = DataUtils.resizeInts(this.ids, this.size);
            this.values = DataUtils.resizeInts(this.values, this.size);
            this.xs = DataUtils.resizeShorts(this.xs, this.size);
            this.ys = DataUtils.resizeShorts(this.ys, this.size);
            this.states = DataUtils.resizeBytes(this.states, this.size);
        }
    }

    public int getId(int index) {
        return this.ids[index];
    }

    public int getValue(int index) {
        return this.values[index];
    }

    public int getX(int index) {
        return this.xs[index];
    }

    public int getY(int index) {
        return this.ys[index];
    }

    public int getState(int index) {
        // Returns the signed byte, so a state of 200 added earlier comes back as -56.
        return this.states[index];
    }

    public void write(DataOutputStream out) throws IOException {
        this.trim();
        // The count is written as 16 bits and read back unsigned, so only sizes up to 65535
        // round-trip.
        out.writeShort(this.size);
        if (this.size > 0) {
            DataUtils.writeInts(out, this.ids, this.size);
            DataUtils.writeInts(out, this.values, this.size);
            DataUtils.writeShorts(out, this.xs, this.size);
            DataUtils.writeShorts(out, this.ys, this.size);
            DataUtils.writeBytes(out, this.states, this.size);
        }
    }

    public void read(DataInputStream in) throws IOException {
        this.size = in.readUnsignedShort();
        if (this.size > 0) {
            this.ids = DataUtils.readInts(in, this.size);
            this.values = DataUtils.readInts(in, this.size);
            this.xs = DataUtils.readShorts(in, this.size);
            this.ys = DataUtils.readShorts(in, this.size);
            this.states = DataUtils.readBytes(in, this.size);
        } else {
            this.ids = null;
            this.values = null;
            this.xs = null;
            this.ys = null;
            this.states = null;
        }
    }

    /**
     * Each item's third value is split into high and low parts, used as x and y; the given state
     * applies to every item.
     */
    public void addAll(TripleList list, int state) {
        if (list == null) {
            return;
        }
        int count = list.getCount();
        
        for(int i = 0; i < count; ++i) {
            this.getOrAdd(list.getFirst(i), list.getSecond(i), list.getThirdHigh(i), list.getThirdLow(i), state);
        }

    }

    public void addAllFrom(EntryList2 other) {
        if (other == null) {
            return;
        }

        int count = other.getSize();
        for(int i = 0; i < count; ++i) {
            this.getOrAdd(other.getId(i), other.getValue(i), other.getX(i), other.getY(i), other.getState(i));
        }
    }

    /**
     * Keeps only records whose state has bit 32 set, preserving their order.
     */
    public EntryList2 copyAccessed() {
        EntryList2 copy = new EntryList2();
        int count = this.getSize();

        for(int i = 0; i < count; ++i) {
            int state = this.getState(i);
            if ((state & 32) != 0) {
                copy.getOrAdd(this.getId(i), this.getValue(i), this.getX(i), this.getY(i), state);
            }
        }

        return copy;
    }
}
