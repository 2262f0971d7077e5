package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import org.junit.*;

/**
 * Pages, forms, containers and items: a page record read by the real controller (UiController.readPage),
 * its style from the store, its forms laid out, focus moved, items edited and properties reached
 * through the adapters the script commands call.
 */
public class PageFormsTest {
    static final int STYLE = 7;

    /** The phone's host without a MIDlet or a screen: the screen size is set by the test. */
    static class Host extends AppHost {
        int w = 240, h = 320;
        Host() { super(null); }
        public String resolve(String key) { return null; }
        public int getWidth() { return w; }
        public int getHeight() { return h; }
    }

    Host host;
    AppCanvas app;
    UiController ui;
    Page page;

    // ---- the one builder: the page record (forms.md 6.2-6.6) and a style packet with one font

    static ByteArrayOutputStream buf;
    static DataOutputStream o;

    static void begin() { buf = new ByteArrayOutputStream(); o = new DataOutputStream(buf); }

    static void nstr(String s) throws IOException { o.writeBoolean(s != null); if (s != null) o.writeUTF(s); }

    /** A container: name, dock, items per line, column widths (dim, null = none), then its items. */
    static void container(String name, int dock, int perLine, short[] cols) throws IOException {
        nstr(name); nstr(null); o.writeByte(dock); o.writeBoolean(true);
        o.writeShort(perLine); o.writeShort(0); o.writeShort(0); o.writeShort(0);
        o.writeShort(cols == null ? 0xFFFF : cols.length);
        for (int i = 0; cols != null && i < cols.length; i++) o.writeShort(cols[i]);
        o.writeShort(0xFFFF); o.writeBoolean(false);
    }

    static void scripts() throws IOException { o.writeShort(0); }

    /** An item: type 0 plain or 1 text; focusable; fixed size in px (0 = none); a child follows when nested. */
    static void item(int type, String id, String value, boolean focusable, int w, int h, boolean nested, String textId) throws IOException {
        o.writeByte(type);
        int header = 0x4 | (focusable ? 1 : 0) | (value != null ? 8 : 0) | (nested ? 0x100 : 0)
            | (textId != null ? 0x200 : 0) | (w > 0 ? 0x800 : 0) | (h > 0 ? 0x1000 : 0);
        o.writeInt(header);
        if (focusable) o.writeByte(1);
        nstr(id);
        if (value != null) nstr(value);
        // a nested container is written by the caller right after this
        if (!nested) itemTail(textId, w, h);
    }

    static void itemTail(String textId, int w, int h) throws IOException {
        if (textId != null) o.writeUTF(textId);
        if (w > 0) o.writeShort(w * 2);
        if (h > 0) o.writeShort(h * 2);
    }

    static short px(int v) { return (short) (v * 2); }
    static short pct(int v) { return (short) (v * 2 + 1); }

    /**
     * App "app", page "home", style 7 v1; form "main": top bar (docked top), left bar (docked
     * left, 30 px), and a filling 3-column grid [50 px, 25 %, auto]: a, b, a nested container N
     * (n1, n2) / text item t, d, e. Form "second" holds one fill container.
     */
    static byte[] pageBytes() throws IOException {
        begin();
        o.writeShort(2); o.writeUTF("app"); o.writeUTF("home"); o.writeInt(STYLE); o.writeInt(1);
        o.writeUTF("http://h/"); o.writeUTF("p/"); o.writeBoolean(false);
        o.writeShort(0);                                                            // resources
        o.writeShort(1); o.writeUTF(""); o.writeShort(1); o.writeUTF("greet"); o.writeUTF("Hello you"); // texts
        o.writeShort(1); o.writeBoolean(true); o.writeUTF("v"); o.writeByte(Variant.TYPE_STRING);
        o.writeBoolean(false); o.writeUTF("x");                                     // variables
        scripts(); o.writeShort(0); o.writeByte(0);                                 // page scripts, containers
        o.writeShort(2);
        o.writeUTF("main"); nstr(null); o.writeByte(0); scripts();
        o.writeShort(3);
        container("top", 2, 1, null); o.writeShort(1); item(0, "title", "T", false, 0, 20, false, null); scripts();
        container("left", 0, 1, null); o.writeShort(1); item(0, "side", "S", false, 30, 10, false, null); scripts();
        container("grid", 4, 3, new short[] {px(50), pct(25), 0}); o.writeShort(6);
        item(0, "a", "A", true, 0, 15, false, null);
        item(0, "b", "B", true, 10, 15, false, null);
        item(0, "N", null, true, 0, 0, true, null);
        container("inner", 0, 2, null); o.writeShort(2);
        item(0, "n1", "1", true, 20, 12, false, null); item(0, "n2", "2", true, 20, 12, false, null); scripts();
        itemTail(null, 0, 0);
        item(1, "t", "?", false, 0, 0, false, "greet");
        item(0, "d", "D", true, 0, 15, false, null);
        item(0, "e", "E", true, 0, 15, false, null);
        scripts();
        o.writeByte(0);                                                             // no tab order
        o.writeUTF("second"); nstr("Second"); o.writeByte(0); scripts();
        o.writeShort(1); container("only", 4, 1, null); o.writeShort(1); item(0, "x", "X", true, 0, 0, false, null); scripts();
        o.writeByte(0);
        return buf.toByteArray();
    }

    /** Style packet 6, format 8: one font face, the entry "normal" naming font file 1120 v1, empty palette and groups, one empty skin. */
    static byte[] styleBytes() throws IOException {
        begin();
        o.writeShort(8); o.writeInt(STYLE); o.writeInt(1); o.writeInt(0);
        o.writeShort(1); o.writeUTF("face"); o.writeShort(0); o.writeShort(1);
        o.writeUTF("normal"); o.writeShort(0); o.writeShort(1); o.writeShort(0);
        o.writeShort(1); o.writeInt(1120); o.writeInt(1); o.writeInt(0);
        StyleDefinition empty = new StyleDefinition(null);
        empty.getStyleList().write(o);
        empty.getColorTable().write(o);
        o.writeShort(0); o.writeShort(1); o.writeUTF("skin"); o.writeShort(0); o.writeShort(0);
        return buf.toByteArray();
    }

    @BeforeClass
    public static void phone() { Phone.setUp(); }

    @Before
    public void open() throws IOException {
        host = new Host();
        host.getStore().store("st_" + STYLE + ".f", styleBytes());
        app = new AppCanvas(host);
        host.app = app;
        ui = (UiController) app.getSkin().getEngine();
        ui.resizeView(0, 0, host.w, host.h);
        ui.readPage(new DataInputStream(new ByteArrayInputStream(pageBytes())), null, false);
        page = ui.getTopForm().getHost();
    }

    @After
    public void close() {
        host.getStore().remove("st_" + STYLE + ".f");
        ui.destroy();
    }

    Node2 form() { return page.getPageList().findPage("main"); }
    ItemContainer cont(String name) { return form().getWidgets().findItem(name); }
    ViewNode node(String id) { return form().findNodeIn(id, null); }
    static String rect(Rect r) { return r.left + "," + r.top + "," + r.width + "," + r.height; }

    @Test
    public void pageWrittenAndReadBackWhole() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        page.writeTo(new DataOutputStream(out));
        Page back = new Page(ui, app.getSkin());
        back.readFrom(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        back.writeTo(new DataOutputStream(again));
        assertArrayEquals(out.toByteArray(), again.toByteArray());
        assertEquals("app", back.getName());
        assertEquals("home", back.getTitle());
        assertEquals(STYLE, back.getStyleId());
        assertEquals("http://h/", back.getCaption());
        assertEquals("Hello you", back.resolveText(null, "greet"));
        assertEquals("x", back.getVariables().getByName("v").asString(null));
        assertEquals(2, back.getPageList().getPageCount());
        assertEquals(1, back.getPageList().findPage("second").getWidgets().getCount());
        ItemContainer inner = back.getPageList().findPage("main").findNodeIn("N", null).getChild();
        assertEquals("n2", inner.getItem(1).getId());
        // the layout put the text of key "greet" in the text item before it was written
        ViewNode t = back.getPageList().findPage("main").findNodeIn("t", null);
        assertTrue(t instanceof PageLayout);
        assertEquals("Hello you", t.getValue());
    }
}
