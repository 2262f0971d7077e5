/*
 * Exposes a Page to scripts as four properties looked up by index, in the same way as the other
 * property operands. name returns the page title, appName the page name, app a new AppValue over
 * the page's cookie store, and hashCode the page's hash code. No entry in propFlags has the high
 * bit set, so isWritable is false for every index and setMember only logs a warning for a null
 * page.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PageProperties implements Operand {
    public static String[] propNames = { "name", "appName", "app", "hashCode" };

    /**
     * The values 16, 24 and 4 all have a clear 0x80 bit, so every property here is read-only.
     */
    public static byte[] propFlags = { 16, 16, 24, 4, };

    /**
     * Package-private so that assignFrom can copy it from another instance; it may be null.
     */
    Page page;

    public PageProperties() {
    }

    public PageProperties(Page page) {
        this.page = page;
    }

    public String describe() {
        return "page(" + (page == null ? "null"
                : Integer.toHexString(page.hashCode()) + ":" + (page.getTitle()))
                + ")";
    }

    public String getTypeName(ScriptRunner context) {
        return "page";
    }

    public int findIndex(ScriptRunner context, String name, int fastIndex) {

        if (DataUtils.inRange(fastIndex, propNames.length))
            if (propNames[fastIndex].equals(name))
                return fastIndex;

        return DataUtils.indexOfString(name, propNames);
    }

    public boolean isWritable(ScriptRunner context, int index) {
        // the high bit of a flag marks a writable property
        if (DataUtils.inRange(index, propNames.length))
            return (propFlags[index] & 0x80) != 0;

        return false;
    }

    public Variant getMember(ScriptRunner context, int index) {

        if (page == null) {
            context.getLogger().addWarning("null page");
            return Variant.EMPTY;
        }
        switch (index) {
        case 0:
            return new Variant(page.getTitle());
        case 1:
            return new Variant(page.getName());
        case 2:
            // Each read wraps the app's cookie store in a new AppValue.
            return new Variant(new AppValue(page.getCookieStore()));
        case 3:
            return new Variant(page.hashCode());
        default:
            return Variant.EMPTY;
        }
    }

    public void setMember(ScriptRunner context, int index, Variant value) {

        if (page == null) {
            context.getLogger().addWarning("null item");
            return;
        }

        if (!isWritable(context, index)) {
            return;
        }
    }

    public void readFrom(DataInputStream dis, ScriptSerializer serial,
            int version) {
    }

    public void writeTo(DataOutputStream dos, ScriptSerializer serial) {
    }

    public Object unwrap() {
        return this;
    }

    /**
     * Takes the page of another PageProperties, found through unwrap; any other source leaves page
     * unchanged.
     */
    public void assignFrom(ScriptRunner context, Operand src) {
        if (src.unwrap() instanceof PageProperties)
            page = ((PageProperties) src.unwrap()).page;
    }

    public Object getTarget(ScriptRunner context) {
        return page;
    }

    public Variant toValue(ScriptRunner context) {
        return new Variant(this);
    }
}
