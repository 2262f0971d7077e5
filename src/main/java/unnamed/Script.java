/*
 * Holds one script in serialized form and parses it into parameter types, variables and a command
 * body only while it is in use. read takes a header and then a length-prefixed data blob. The
 * header is a name, a flags byte, and an optional version int and optional label, each present
 * only when its flag bit is set. parseData turns the blob into the three parts in a fixed order,
 * and write emits the same layout again. activate and deactivate keep a use count: the first
 * activation parses, and dropping to zero calls release, which can defer clearing once by
 * registering with a page; run wraps one execution of the body in that pair.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class Script {
    public static final String[] tokens = new String[] { "else", "null" };


    private ScriptSerializer registry;
    private String name;
    /**
     * Bit layout used by the accessors: 0x03 type, 0x04 restricted, 0x08 version stored, 0x10
     * label stored, 0x20 hidden, 0x40 sealed; read and write carry it as one unsigned byte.
     */
    private int flags;
    private int version = 1;
    private String label;
    private CommandBlock body;
    private TypeList paramTypes;
    private VariantList variables;
    public ResourceProvider logger;
    /**
     * Count of activate calls not yet matched by deactivate, changed only inside those
     * synchronized methods.
     */
    private int useCount;
    /**
     * The version passed to read, kept so parseData can hand it to each part's reader later.
     */
    private int formatVersion;
    /**
     * Raw bytes of the three parts as read; when null, write serializes the parsed parts instead
     * and release leaves them in place.
     */
    private byte[] data;
    private boolean activated;
    /**
     * Zero until a deferred release stamps it; once nonzero, the next release with a page clears
     * the parts instead of deferring again.
     */
    private long activationTime;

    public Script(ScriptSerializer registry) {
        this.registry = registry;
        this.variables = new VariantList();
    }

    public synchronized void activate() {

        // Only the 0 to 1 transition parses, so nested runs of the same script reuse the parts
        // already built.
        if (this.useCount == 0) {
            initialize();
        }
        this.useCount++;
    }

    public synchronized void deactivate(Page callback) {
        this.useCount -= 1;
        // Clearing is attempted only when the last user leaves, passing its page so release can
        // keep the parts for it.
        if (this.useCount == 0) {
            release(callback);
        }
    }

    public String getName() {
        return name;
    }

    public ScriptSerializer getRegistry() {
        return registry;
    }

    public int getType() {
        // Low two bits, so the result is always 0 to 3.
        return flags & 0x03;
    }

    public boolean isTypeAtLeast(int type) {
        // True when the argument is greater than or equal to this script's type; for example, an
        // argument of 2 with flags 0x01 gives true.
        return type >= getType();
    }

    public CommandBlock getBody() {
        // body stays null until initialize runs and is null again after release clears it.
        if (body == null) {
            throw new RuntimeException("error : use not activated script");
        }
        return body;
    }

    public VariantList getVariables() {
        // The constructor creates an empty list, so this throws only after release has cleared it.
        if (variables == null) {
            throw new RuntimeException("error : use not activated script");
        }
        return variables;
    }

    public void reset() {
        label = null;
        flags = 0;
        version = 1;
        // A null page makes release clear the parsed parts at once rather than defer; data itself
        // is kept until read replaces it.
        release((Page) null);
    }

    public void initialize() {
        // A parse failure is printed and not rethrown; activated stays true, so later calls do not
        // retry and the parts hold whatever was read before the failure.
        if (!activated) {
            activated = true;
            // Cleared so that the first release with a page after this activation defers again.
            activationTime = 0;
            paramTypes = new TypeList();
            variables = new VariantList();
            body = new CommandBlock();
            try {
                parseData();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void release(Page page) {
        // Without data, parseData could not rebuild the parts, so they are kept.
        if (activated && data != null) {
            // first release with a page only registers with it and keeps the parsed data
            if (page != null && activationTime == 0) {
                activationTime = System.currentTimeMillis();
                page.addObserver(this);
                return;
            }
            activated = false;
            paramTypes = null;
            variables = null;
            body = null;
        }
    }

    public void read(DataInputStream in, int version)
            throws IOException {
        reset();

        name = in.readUTF();
        flags = in.readUnsignedByte();

        // These fields are in the stream only when bits 0x08 and 0x10 are set in the flags byte
        // just read.
        if (hasVersion()) {
            this.version = in.readInt();
        }
        if (hasLabel()) {
            label = in.readUTF();
        }


        int dataByteCount = in.readInt();
        // A negative count is rejected here; readBytes then reads exactly this many bytes or fails
        // with EOFException.
        if (dataByteCount < 0) {
            throw new IOException("invalid data size: " + dataByteCount);
        }
        // The parameter shadows the field: this is the stream format version, not the script's own
        // version.
        formatVersion = version;
        data = readBytes(in, dataByteCount);
    }

    private static byte[] readBytes(DataInputStream in, int count)
            throws IOException {
        // The buffer is capped at 8192, so a large declared count is not allocated up front; 20000
        // is read in chunks of at most 8192 (8192, 8192, 3616 when each read fills its request),
        // and a count of 0 gives an empty array.
        byte[] buffer = new byte[Math.min(count, 8192)];
        ByteArrayOutputStream bout = new ByteArrayOutputStream(buffer.length);
        int remaining = count;
        while (remaining > 0) {
            int n = in.read(buffer, 0, Math.min(remaining, buffer.length));
            if (n < 0) {
                throw new EOFException();
            }
            bout.write(buffer, 0, n);
            remaining -= n;
        }
        return bout.toByteArray();
    }

    /**
     * The order paramTypes, variables, body must match the order write uses.
     */
    public void parseData() throws IOException {
        if (data == null) {
            return;
        }
        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bin);
        paramTypes.readFrom(in, registry, formatVersion);
        variables.read(in, registry, formatVersion);
        body.load(in, registry, formatVersion);
    }

    public void write(DataOutputStream dout)
            throws IOException {
        dout.writeUTF(name);
        dout.writeByte(flags);
        if (hasVersion()) {
            dout.writeInt(this.version);
        }
        if (hasLabel()) {
            dout.writeUTF(label);
        }
        if (data != null) {
            dout.writeInt(data.length);
            dout.write(data);
        } else {
            // The parts go to a buffer first because the stream needs their byte count before the
            // bytes.
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dbout = new DataOutputStream(bout);
            paramTypes.writeTo(dbout, registry);
            variables.write(dbout, registry);
            body.save(dbout, registry);
            dout.writeInt(bout.size());
            dout.write(bout.toByteArray());
        }
    }


    /**
     * Activates the script for the length of the call. The result is the runner's result value,
     * resolved after the body has executed.
     */
    public Variant run(ScriptRunner parent)
            throws IOException, InterruptedException {

        // Must come before loadVariables and getBody, which both need the parsed parts.
        activate();
        try {

            parent.loadVariables();
            log("\n"
                    + parent.getIndent()
                    + parent.describe()
                    + "\n");
            getBody().execute(parent);
            return parent.getResult().resolve(parent);
        } finally {
            // Runs on exceptions too, so the use count stays balanced; the runner's page allows a
            // deferred release.
            deactivate(parent.getCallback());
        }

    }

    public Report getLogger() {
        Report report = null;
        if (logger != null) {
            report = logger.getReport();
        }
        return report;
    }

    public void log(String message) {
        Report log = getLogger();
        if (log != null) {
            log.logLine(message);
        }
    }

    public boolean hasVersion() {
        return (flags & 0x08) != 0;
    }

    public int getVersion() {
        return version;
    }

    public boolean isRestricted() {
        return (flags & 0x04) != 0;
    }

    public void setHidden(boolean value) {
        if (value) {
            flags |= 0x20;
        } else {
            flags &= ~0x20;
        }
    }


    public boolean hasLabel() {
        return (flags & 0x10) != 0;
    }

    public void setHasLabel(boolean value) {
        if (value) {
            flags |= 0x10;
        } else {
            flags &= ~0x10;
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        // An unchanged label returns early; otherwise bit 0x10 follows whether the label is null,
        // so write emits it only when set.
        if (value == null && label == null) {
            return;
        }
        if (value != null && label != null && value.equals(label)) {
            return;
        }
        label = value;
        setHasLabel(label != null);
    }

    public ValueType getParamType(int index) {

        if (paramTypes == null) {
            throw new RuntimeException("error : use not activated script");

        }
        return paramTypes.get(index);

    }

    public boolean isSealed() {
        return (flags & 0x40) != 0;
    }

    public void seal() {
        flags |= 0x40;
    }

}
