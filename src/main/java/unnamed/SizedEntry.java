/*
 * Base for cache entries: adds a version, width, height and a bit set of flags to the inherited
 * integer value. Flags 32, 64 and 128 mark accessed, pinned and stale, and the single bits 2^18 to
 * 2^21 mark sent, requested, suspended and preloading. Each flag has a getter, and accessed, sent,
 * requested, suspended and preloading also have setters built on setFlag.
 */
package unnamed;

public class SizedEntry extends IntHolder {
    public int version;
    public int width;
    public int height;
    private int flags;

    public SizedEntry(int value, int version, int width, int height, int flags) {
        super(value);
        this.version = version;
        this.width = width;
        this.height = height;
        this.flags = flags;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    /**
     * Sets or clears every bit of mask at once; for example, setFlag(32, false) on flags 96 leaves
     * 64.
     */
    public final void setFlag(int mask, boolean on) {
        if (on) {
            this.flags |= mask;
        } else {
            this.flags &= ~mask;
        }

    }

    public final void orFlags(int mask) {
        this.flags |= mask;
    }

    /**
     * The result is flags | mask, because OR-ing in the current flags adds nothing.
     */
    public final void mergeFlags(int mask) {
        this.orFlags(this.flags | mask);
    }

    public final boolean isAccessed() {
        return this.hasFlag(32);
    }

    public int getVersion() {
        return this.version;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public final boolean isPinned() {
        return this.hasFlag(64);
    }

    public final boolean isStale() {
        return this.hasFlag(128);
    }

    /**
     * 262144 is 2^18; the next three flags take the following bits, 2^19, 2^20 and 2^21.
     */
    public final boolean isSent() {
        return this.hasFlag(262144);
    }

    public final boolean isRequested() {
        return this.hasFlag(524288);
    }

    public final boolean isSuspended() {
        return this.hasFlag(1048576);
    }

    public final boolean isPreloading() {
        return this.hasFlag(2097152);
    }

    public final void setAccessed(boolean on) {
        this.setFlag(32, on);
    }

    public final void setSent(boolean on) {
        this.setFlag(262144, on);
    }

    public final void setRequested(boolean on) {
        this.setFlag(524288, on);
    }

    public final void setSuspended(boolean on) {
        this.setFlag(1048576, on);
    }

    public final void setPreloading(boolean on) {
        this.setFlag(2097152, on);
    }
}
