package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The forms of a page in stream order, found by index or by name.
 */
public class PageList {
    private final Page host;
    private final Vector pages = new Vector();

    public PageList(Page host) {
        this.host = host;
    }

    public int getFormCount() {
        return this.pages.size();
    }

    public Node2 getForm(int index) {
        return (Node2) this.pages.elementAt(index);
    }

    /**
     * The first form with the given name, or null.
     */
    public Node2 findForm(String name) {
        for (int i = 0; i < this.getFormCount(); i++) {
            if (this.getForm(i).getName().equals(name)) {
                return this.getForm(i);
            }
        }
        return null;
    }

    /**
     * Layout is a 16-bit count, then each form's record.
     */
    public void readFrom(DataInputStream input, int version) throws IOException {
        this.pages.removeAllElements();
        int count = input.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            Node2 form = new Node2(this.host);
            form.readFrom(input, version);
            this.pages.addElement(form);
        }
    }

    public void writeTo(DataOutputStream output) throws IOException {
        output.writeShort(this.getFormCount());
        for (int i = 0; i < this.getFormCount(); i++) {
            this.getForm(i).writeTo(output);
        }
    }
}
