package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Ordered set of uniquely named scripts.
 */
public class ScriptCollection {

    private ScriptSerializer library;

    private final Vector scripts = new Vector();

    public ScriptCollection(ScriptSerializer library) {
        this.library = library;
    }

    public int size() {
        return this.scripts.size();
    }

    public Script getScript(int index) {
        return (Script)this.scripts.elementAt(index);
    }

    /**
     * Returns the index of the script with the specified name, or -1.
     */
    public int indexOf(String name) {
        // add keeps names unique, so at most one index matches. A null name returns -1, but a
        // script whose own name is null throws.
        for (int i = size() - 1; i >= 0; i--) {
            Script script = getScript(i);
            if (script.getName().equals(name))
                return i;
        }
        return -1;
    }

    /**
     * Returns a reference to the specified script.
     */
    public Script find(String name) {
        int i = indexOf(name);
        if (i == -1)
            return null;
        else
            return getScript(i);
    }

    /**
     * Returns the last script with the specified name that passes
     * isTypeAtLeast for the given type, or null.
     */
    public Script findMatching(String name, int type) {
        // Names are unique, so this returns that one script only if it passes isTypeAtLeast,
        // otherwise null.
        for (int i = size() - 1; i >= 0; i--) {
            Script script = getScript(i);
            if (script.isTypeAtLeast(type) && script.getName().equals(name))
                return script;
        }
        return null;
    }

    /**
     * Adds the script to the collection or warns of duplicates.
     */
    public void add(Script script, Report report) {
        // Only allow unique script names in any collection.
        if (this.indexOf(script.getName()) == -1)
            this.scripts.addElement(script);
        else if (report != null)
            report.addError("duplicate script " + script.getName());
    }

    /**
     * Removes all scripts from the collection.
     */
    public void clear() {
        this.scripts.removeAllElements();
    }

    /**
     * Reads the scripts from the stream, replacing the current ones.
     */
    public void read(DataInputStream din, int version) throws IOException {

        // An IOException partway through leaves only the scripts read so far.
        this.clear();

        // read directory size
        int c_dsize = din.readUnsignedShort();

        // read scripts
        for (int i = 0; i < c_dsize; i++) {
            Script script = new Script(library);
            script.read(din, version);

            // load script
            this.add(script, null);
        }
    }

    public void write(DataOutputStream dout) throws IOException {
        int c_dsize = size();
        // Read back as an unsigned short, so 0 to 65535 round-trips. writeShort keeps the low 16
        // bits, so 65536 scripts would read back as 0.
        dout.writeShort(c_dsize);
        for (int i = 0; i < c_dsize; i++) {
            Script script = getScript(i);
            script.write(dout);
        }
    }

    public ScriptSerializer getLibrary() {
        return this.library;
    }
}
