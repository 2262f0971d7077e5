package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One downloaded page of an app: its forms, page-level containers and scripts, the style it is
 * drawn with, its resources, text table and variables. The same record is the page packet (5) and
 * the stored page pg_offline.f.
 */
public class Page {
    /** The format version writeTo emits; readFrom hands the one it reads to every nested reader. */
    public static final int FORMAT_VERSION = 2;
    private final SessionHandler handler;
    private final ScriptSerializer context;
    private String name;
    private String title;
    private int styleId;
    private int styleVersion;
    private StyleDefinition slot;
    private String caption;
    private String path;
    private boolean readOnly;
    private final EntryList2 extras = new EntryList2();
    private final Hashtable texts = new Hashtable();
    private final VariantList variables = new VariantList();
    private final ScriptCollection scripts;
    private final WidgetList attributes;
    private final PageList pageList;
    private KeyValueStore cookieStore;
    private final Vector observers = new Vector();
    private boolean dirty;
    private int refCount;
    /** The viewport size at the last layout. */
    public int layoutX;
    public int layoutY;

    public Page(SessionHandler handler, ScriptSerializer context) {
        this.handler = handler;
        this.context = context;
        this.scripts = new ScriptCollection(context);
        this.attributes = new WidgetList(this);
        this.pageList = new PageList(this);
    }

    public SessionHandler getHandler() {
        return this.handler;
    }

    public ScriptSerializer getContext() {
        return this.context;
    }

    /** The app name. */
    public String getName() {
        return this.name;
    }

    /** The page name. */
    public String getTitle() {
        return this.title;
    }

    public int getStyleId() {
        return this.styleId;
    }

    public int getStyleVersion() {
        return this.styleVersion;
    }

    /** The page style, once resolved from styleId and styleVersion. */
    public StyleDefinition getSlot() {
        return this.slot;
    }

    public void setSlot(StyleDefinition slot) {
        this.slot = slot;
    }

    /** The base URL that page resources resolve against. */
    public String getCaption() {
        return this.caption;
    }

    /** The page path below the base URL. */
    public String getPath() {
        return this.path;
    }

    /** Read-only pages are skipped when scripts are searched on the form stack. */
    public boolean isReadOnly() {
        return this.readOnly;
    }

    /** The page resource list. */
    public EntryList2 getExtras() {
        return this.extras;
    }

    public VariantList getVariables() {
        return this.variables;
    }

    /** The page scripts. */
    public ScriptCollection getScripts() {
        return this.scripts;
    }

    /** The page-level containers. */
    public WidgetList getAttributes() {
        return this.attributes;
    }

    /** The forms. */
    public PageList getPageList() {
        return this.pageList;
    }

    /**
     * The app's cookie store, shared by every page of the app.
     */
    public KeyValueStore getCookieStore() {
        if (this.cookieStore == null) {
            this.cookieStore = this.handler.getDevice().openStore(this.name);
        }
        return this.cookieStore;
    }

    /**
     * The text of key in language lang, or null when the table has none.
     */
    public String resolveText(String lang, String key) {
        Hashtable table = (Hashtable) this.texts.get(lang == null ? "" : lang);
        return table == null ? null : (String) table.get(key);
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Keeps a parsed script until the page is reset.
     */
    public void addObserver(Script script) {
        if (this.observers.indexOf(script) == -1) {
            this.observers.addElement(script);
        }
    }

    public synchronized void retain() {
        this.refCount++;
    }

    public synchronized void release() {
        this.refCount--;
    }

    /** True while a queued or running runner of this page holds it. */
    public synchronized boolean isRetained() {
        return this.refCount > 0;
    }

    /**
     * Drops the layout state and the parsed scripts kept for the page.
     */
    public void reset() {
        this.layoutX = 0;
        this.layoutY = 0;
        for (int i = 0; i < this.observers.size(); i++) {
            ((Script) this.observers.elementAt(i)).release((Page) null);
        }
        this.observers.removeAllElements();
    }

    /**
     * The field order must match writeTo: format version, app, page, style id and version,
     * caption, path, read-only flag, resources, text table, variables, page scripts, page-level
     * containers, forms. The text table is a 16-bit language count, then per language its name, a
     * 16-bit count and that many key and text pairs.
     */
    public void readFrom(DataInputStream in) throws IOException {
        int version = in.readUnsignedShort();
        this.name = in.readUTF();
        this.title = in.readUTF();
        this.styleId = in.readInt();
        this.styleVersion = in.readInt();
        this.caption = in.readUTF();
        this.path = in.readUTF();
        this.readOnly = in.readBoolean();
        this.extras.read(in);
        this.texts.clear();
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            Hashtable table = new Hashtable();
            this.texts.put(in.readUTF(), table);
            for (int k = in.readUnsignedShort(); k > 0; k--) {
                table.put(in.readUTF(), in.readUTF());
            }
        }
        this.variables.read(in, this.context, version);
        this.scripts.read(in, version);
        this.attributes.readFrom(in, version);
        this.pageList.readFrom(in, version);
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeShort(FORMAT_VERSION);
        out.writeUTF(this.name);
        out.writeUTF(this.title);
        out.writeInt(this.styleId);
        out.writeInt(this.styleVersion);
        out.writeUTF(this.caption);
        out.writeUTF(this.path);
        out.writeBoolean(this.readOnly);
        this.extras.write(out);
        out.writeShort(this.texts.size());
        for (Enumeration langs = this.texts.keys(); langs.hasMoreElements();) {
            String lang = (String) langs.nextElement();
            Hashtable table = (Hashtable) this.texts.get(lang);
            out.writeUTF(lang);
            out.writeShort(table.size());
            for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) table.get(key));
            }
        }
        this.variables.write(out, this.context);
        this.scripts.write(out);
        this.attributes.writeTo(out);
        this.pageList.writeTo(out);
    }
}
