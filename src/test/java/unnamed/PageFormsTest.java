package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import org.junit.*;

/**
 * Pages, forms, containers and items: a page record read by the real controller
 * (UiController.readPage) with its style from the store and its font as file packets, its forms
 * laid out, focus moved, items edited and properties reached through the adapters' get and set,
 * as the property operands and commands call them.
 */
public class PageFormsTest {
    static final int STYLE = 7;
    static final int FONT = StubFiles.fontId(12);

    /** The phone's host without a MIDlet or a screen: the screen size is set by the test. */
    static class Host extends AppHost {
        int w = 240, h = 320;
        Host() { super(null); }
        public String getAppProperty(String key) { return null; }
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

    /**
     * A container: name, style, dock, items per line (negative: a vertical one with that many per
     * column), column widths (dim, null = none); its items follow.
     */
    static void container(String name, String style, int dock, int perLine, short[] cols) throws IOException {
        nstr(name); nstr(style); o.writeByte(dock); o.writeBoolean(perLine > 0);
        o.writeShort(Math.max(perLine, 0)); o.writeShort(Math.max(-perLine, 0)); o.writeShort(0); o.writeShort(0);
        o.writeShort(cols == null ? 0xFFFF : cols.length);
        for (int i = 0; cols != null && i < cols.length; i++) o.writeShort(cols[i]);
        o.writeShort(0xFFFF); o.writeBoolean(false);
    }

    static void scripts() throws IOException { o.writeShort(0); }

    /**
     * An item header: type 0 plain or 1 text, focusable, value, fixed size in px (0 = none) and
     * the header bits of what the caller writes next (0x100 child, 0x200 text key, 0x400 objects).
     */
    static void item(int type, String id, String value, boolean focusable, int w, int h, int more) throws IOException {
        o.writeByte(type);
        o.writeInt(0x4 | (focusable ? 1 : 0) | (value != null ? 8 : 0) | more | (w > 0 ? 0x800 : 0) | (h > 0 ? 0x1000 : 0));
        if (focusable) o.writeByte(1);
        nstr(id);
        if (value != null) nstr(value);
    }

    static void size(int w, int h) throws IOException {
        if (w > 0) o.writeShort(w * 2);
        if (h > 0) o.writeShort(h * 2);
    }

    static void plain(String id, String value, boolean focusable, int w, int h) throws IOException {
        item(0, id, value, focusable, w, h, 0); size(w, h);
    }

    static short px(int v) { return (short) (v * 2); }
    static short pct(int v) { return (short) (v * 2 + 1); }

    /**
     * App "app", page "home", style 7 v1; form "main": top bar (docked top), left bar (docked
     * left, 30 px), and a filling 3-column grid [50 px, 25 %, auto]: a, b, a nested container N
     * (n1, n2) / text item t, d, e. Form "second": a row docked top, P (nested: w, Q (nested: q1, q2)), z; and a vertical fill
     * container, x above y (style "pad").
     */
    static byte[] pageBytes() throws IOException {
        begin();
        o.writeShort(2); o.writeUTF("app"); o.writeUTF("home"); o.writeInt(STYLE); o.writeInt(1);
        o.writeUTF("http://h/"); o.writeUTF("p/"); o.writeBoolean(false);
        o.writeShort(0);                                                            // resources
        o.writeShort(1); o.writeUTF(""); o.writeShort(1); o.writeUTF("greet"); o.writeUTF("Hello to you all"); // texts
        o.writeShort(1); o.writeBoolean(true); o.writeUTF("v"); o.writeByte(Variant.TYPE_STRING);
        o.writeBoolean(false); o.writeUTF("x");                                     // variables
        scripts(); o.writeShort(0); o.writeByte(0);                                 // page scripts, containers
        o.writeShort(2);
        o.writeUTF("main"); nstr(null); o.writeByte(0); scripts();
        o.writeShort(3);
        container("top", null, 2, 1, null); o.writeShort(1); plain("title", "T", false, 0, 20); scripts();
        container("left", null, 0, 1, null); o.writeShort(1); plain("side", "S", false, 30, 10); scripts();
        container("grid", "full", 4, 3, new short[] {px(50), pct(25), 0}); o.writeShort(6);
        plain("a", "A", true, 0, 15);
        plain("b", "B", true, 10, 15);
        item(0, "N", null, true, 0, 0, 0x100);
        container("inner", null, 0, 2, null); o.writeShort(2);
        plain("n1", "1", true, 20, 12); plain("n2", "2", true, 20, 12); scripts();
        item(1, "t", "?", false, 0, 0, 0x200); o.writeUTF("greet");
        plain("d", "D", true, 0, 15);
        item(0, "e", "E", true, 0, 15, 0x400);
        // one obj: id 5, disabled (flag 1), at 3,4,0, no values, one label (type 2, tag 9, text
        // "lbl", no style, no size limits); no current obj; 1 draw pass
        o.writeShort(1); o.writeInt(5); o.writeInt(1); o.writeShort(3); o.writeShort(4); o.writeShort(0);
        o.writeByte(0xFF); o.writeShort(1); o.writeByte(2); o.writeInt(9); o.writeInt(0); o.writeByte(0);
        o.writeShort(0); o.writeShort(0); o.writeInt(0); o.writeInt(0); o.writeUTF("lbl"); o.writeUTF("");
        o.writeShort(0); o.writeShort(0); o.writeByte(0);
        o.writeShort(0xFFFF); o.writeByte(1); o.writeByte(0);
        size(0, 15);
        scripts();
        o.writeByte(0);                                                             // no tab order
        o.writeUTF("second"); nstr("Second"); o.writeByte(0); scripts();
        o.writeShort(2);
        container("row", null, 2, 2, null); o.writeShort(2);
        item(0, "P", null, true, 0, 0, 0x100); container("pi", null, 0, 2, null); o.writeShort(2);
        plain("w", "W", true, 20, 10);
        item(0, "Q", null, true, 0, 0, 0x100); container("qi", null, 0, 2, null); o.writeShort(2);
        plain("q1", "1", true, 20, 10); plain("q2", "2", true, 20, 10); scripts();
        scripts();
        plain("z", "Z", true, 20, 10); scripts();
        container("only", null, 4, -2, null); o.writeShort(2);
        plain("x", "X", true, 40, 20); item(0, "y", "Y", true, 0, 20, 0x10); nstr("pad"); size(0, 20); scripts();
        o.writeByte(0);
        return buf.toByteArray();
    }

    /**
     * Style packet 6, format 8: one font face, the entry "normal" naming the 12 px font file, empty
     * palette and groups, one skin whose style "full" has a minimum width of 100 % and "pad" a
     * left padding of 3.
     */
    static byte[] styleBytes() throws IOException {
        begin();
        o.writeShort(8); o.writeInt(STYLE); o.writeInt(1); o.writeInt(0);
        o.writeShort(1); o.writeUTF("face"); o.writeShort(0); o.writeShort(1);
        o.writeUTF("normal"); o.writeShort(0); o.writeShort(1); o.writeShort(0);
        o.writeShort(1); o.writeInt(FONT); o.writeInt(StubFiles.VERSION); o.writeInt(0);
        StyleDefinition empty = new StyleDefinition(null);
        empty.getPalettes().write(o);
        empty.getGroups().write(o);
        o.writeShort(0); o.writeShort(1); o.writeUTF("skin"); o.writeShort(0); o.writeShort(2);
        o.writeUTF("full"); o.writeLong(1 << 12); o.writeShort(pct(100));           // min width 100 %
        o.writeUTF("pad"); o.writeLong(1 << 4); o.writeShort(3);                   // left padding 3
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
        ui = (UiController) app.getSerializer().getEngine();
        ui.resizeView(0, 0, host.w, host.h);
        ui.readPage(new DataInputStream(new ByteArrayInputStream(pageBytes())), null, false);
        // the style's font and the three files it names arrive as packets 8 (StubFiles makes them)
        for (int id = FONT; id <= FONT + 3; id++) {
            ui.tick();
            int slot = app.getCache().indexOfId(id);
            if (slot == -1 || app.getCache().getLoadedEntry(slot).data != null) continue;  // kept in the store
            byte[] file = StubFiles.build(id, 0, 0, new int[2]);
            byte[] answer = StubServer.fileAnswer(id, slot, 0, 0, app.getCache().getLoadedEntry(slot).getFlags(), file);
            ui.onFileReceived(new DataInputStream(new ByteArrayInputStream(answer)), app);
        }
        ui.tick();
        page = ui.getTopForm().getHost();
    }

    @After
    public void close() {
        host.getStore().remove("st_" + STYLE + ".f");
        ui.destroy();
    }

    Node2 form() { return page.getPageList().findForm("main"); }
    ItemContainer cont(String name) { return form().getWidgets().findItem(name); }
    ViewNode node(String id) { return form().findNodeIn(id, null); }
    static String rect(Rect r) { return r.left + "," + r.top + "," + r.width + "," + r.height; }

    @Test
    public void pageWrittenAndReadBackWhole() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        page.writeTo(new DataOutputStream(out));
        Page back = new Page(ui, app.getSerializer());
        back.readFrom(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        back.writeTo(new DataOutputStream(again));
        assertArrayEquals(out.toByteArray(), again.toByteArray());
        assertEquals("app", back.getName());
        assertEquals("home", back.getTitle());
        assertEquals(STYLE, back.getStyleId());
        assertEquals("http://h/", back.getCaption());
        assertEquals("Hello to you all", back.resolveText(null, "greet"));
        assertEquals("x", back.getVariables().getByName("v").asString(null));
        assertEquals(2, back.getPageList().getFormCount());
        assertEquals(2, back.getPageList().findForm("second").getWidgets().getCount());
        ItemContainer inner = back.getPageList().findForm("main").findNodeIn("N", null).getChild();
        assertEquals("n2", inner.getItem(1).getId());
        // the layout put the text of key "greet" in the text item before it was written
        ViewNode t = back.getPageList().findForm("main").findNodeIn("t", null);
        assertTrue(t instanceof PageLayout);
        assertEquals("Hello to you all", t.getValue());
    }

    @Test
    public void formsLaidOutAtTwoScreenSizes() {
        ItemContainer grid = cont("grid");
        ViewNode a = node("a"), b = node("b"), n = node("N"), t = node("t");
        assertEquals("0,0,240,20", rect(cont("top").canvasSize));      // docked top, as tall as its item
        assertEquals("0,20,30,300", rect(cont("left").canvasSize));    // docked left, as wide as its item
        assertEquals("30,20,210,300", rect(grid.canvasSize));          // fills the rest
        assertArrayEquals(new int[] {50, 52, 40}, grid.columnSizes);   // 50 px, 25 % of 210, auto = nested width
        assertArrayEquals(new int[] {20, 20}, n.getChild().columnSizes);
        assertEquals(a.defaultSize.left + 50, b.defaultSize.left);
        assertEquals(b.defaultSize.left + 52, n.defaultSize.left);
        assertEquals(n.defaultSize.left + 20, node("n2").defaultSize.left);
        // the text item shows the text of its key, wrapped in its 50 px column, and sets its row's height
        assertEquals("Hello to you all", t.getValue());
        assertTrue(((WrappedText) t.detachable.getResult()).getLineCount() > 1);
        assertTrue(t.preferredHeight > 15);
        assertEquals(t.preferredHeight, grid.rowSizes[1]);

        host.w = 320;
        host.h = 240;
        ui.resizeView(0, 0, 320, 240);
        assertEquals("0,0,320,20", rect(cont("top").canvasSize));
        assertEquals("0,20,30,220", rect(cont("left").canvasSize));
        assertEquals("30,20,290,220", rect(grid.canvasSize));
        assertArrayEquals(new int[] {50, 72, 40}, grid.columnSizes);
        assertEquals(b.defaultSize.left + 72, n.defaultSize.left);
    }

    /** An arrow key as UiController.tick polls it: 2 up, 4 down, 8 left, 16 right. */
    String key(int bit) {
        Node2 f = ui.getTopForm();
        if (bit == 2 && !f.scrollUp(false, false)) f.getWidgets().movePrev(true);
        if (bit == 4 && !f.scrollDown(false, false)) f.getWidgets().moveNext(true);
        if (bit == 8) f.scrollLeft(false, false);
        if (bit == 16) f.scrollRight(false, false);
        return f.getFocusedLeaf().getId();
    }

    @Test
    public void arrowKeysMoveFocus() {
        assertEquals("a", form().getFocusedLeaf().getId());
        int[] keys = {16, 16, 16, 16, 8, 8, 8, 8, 16, 4, 4, 2, 16, 2, 2, 4};
        StringBuffer path = new StringBuffer();
        for (int i = 0; i < keys.length; i++) path.append(key(keys[i])).append(' ');
        // right enters the nested container at its left, left leaves it; the line's ends stop
        // right and left; down and up past the last or first row come round through the form's
        // containers to the other edge; up from e enters the nested container at the closest
        // item (n1 and n2 are as close; the bottom-up scan keeps the later); down from e comes
        // round past the two containers with nothing to focus, still carrying e's place, and
        // enters it at the first of the closest (n1), not where it was left
        assertEquals("b n1 n2 n2 n1 b a a b d b d e n2 e n1 ", path.toString());
    }

    String tap(ViewNode target) {
        Rect at = target.defaultSize;
        int x = at.left + at.width / 2, y = at.top + at.height / 2;
        ui.onPointerPress(x, y, 0);
        ui.onPointerRelease(x, y, 0, true, 0, 0, 0, x, y, 0, 0);
        return ui.getTopForm().getFocusedLeaf().getId();
    }

    @Test
    public void tapFocusesTheItemUnderIt() {
        assertEquals("n2", tap(node("n2")));       // through the grid into the nested container
        assertEquals("d", tap(node("d")));
        assertEquals("d", tap(node("t")));         // the text item takes no focus
    }

    @Test
    public void leftEntersNestedContainersAtTheirRightColumn() {
        Node2 second = page.getPageList().findForm("second");
        ui.openForm(runner(), second, 0, 0, 0, false);                  // form_open
        second.findNodeIn("z", null).activate();
        assertEquals("q2 q1 w ", key(8) + " " + key(8) + " " + key(8) + " ");
    }

    ScriptRunner runner() {
        return new ScriptRunner(ui, ui, page, form(), null, null, new Script(app.getSerializer()), null, new Report(false, false));
    }

    @Test
    public void itemsRemovedClonedInserted() {
        ScriptRunner r = runner();
        ItemContainer grid = cont("grid");
        ViewNode d = node("d"), n = node("N");
        d.activate();
        ui.removeItem(r, node("b"));                                    // item_remove
        assertEquals(5, grid.getItemCount());
        assertSame(n, grid.getVisibleItemAt(1));
        assertSame(d, form().getFocusedLeaf());
        assertEquals(3, grid.getItemIndex(d));

        ViewNode copy = n.copy(r.getSerializer());                      // item_clone
        assertEquals("N", copy.getId());
        assertNotSame(n.getChild(), copy.getChild());
        assertEquals("n2", copy.getChild().getItem(1).getId());
        assertNotSame(node("n2"), copy.getChild().getItem(1));

        ViewNode a = ui.copyItemTo(r, node("a"), n.getChild(), 0, 0, true);    // item_copy_to
        assertEquals(3, n.getChild().getItemCount());
        assertSame(a, n.getChild().getItem(0));
        assertSame(a, form().getFocusedLeaf());
        assertEquals(15 + 12, n.preferredHeight);                       // the nested container grew a row
    }

    Variant get(Operand op, String name) {
        ScriptRunner r = runner();
        return op.getMember(r, op.findIndex(r, name, -1));
    }

    void set(Operand op, String name, Variant v) {
        ScriptRunner r = runner();
        op.setMember(r, op.findIndex(r, name, -1), v);
    }

    @Test
    public void propertiesThroughTheAdapters() {
        ScriptRunner r = runner();
        ItemContainer grid = cont("grid");
        FormAdapter f = new FormAdapter(form());
        assertEquals("main", get(f, "id").asString(r));
        assertSame(node("a"), get(f, "focusedItem").asObj(r).getTarget(r));
        Operand p = get(f, "page").asObj(r);
        assertEquals("home", get(p, "name").asString(r));
        assertEquals("app", get(p, "appName").asString(r));

        ContainerAdapter c = new ContainerAdapter(grid);
        assertEquals(6, get(c, "itemCount").toInt(r));
        assertEquals(210, get(c, "width").toInt(r));
        assertSame(node("a"), get(c, "focusedItem").asObj(r).getTarget(r));
        assertSame(form(), get(c, "form").asObj(r).getTarget(r));
        assertSame(node("N").getChild(), get(new ItemAdapter(node("n1")), "parentContainer").asObj(r).getTarget(r));
        set(c, "visible", new Variant(0));
        assertEquals(0, get(c, "visible").toInt(r));
        assertEquals(0, grid.canvasSize.width);

        ItemAdapter b = new ItemAdapter(node("b"));
        set(b, "value", new Variant("BB"));
        assertEquals("BB", node("b").getValue());
        set(b, "visible", new Variant(0));
        assertEquals(4, get(new ItemAdapter(node("e")), "vindex").toInt(r));
        assertEquals(5, grid.getVisibleCount());
        set(b, "data", new Variant("payload"));
        assertEquals("payload", get(b, "data").asString(r));

        Item item = node("e").getObserver().getItem(0);
        Operand label = BaseObject.wrapAsCell(item.getBounds().getByTag(9)).asObj(r);   // elem
        assertEquals("lbl", get(label, "value").asString(r));
        set(label, "value", new Variant("label"));
        assertEquals("label", ((Sprite) item.getBounds().getByTag(9)).getText());
        ObjProperties obj = new ObjProperties(item);
        assertEquals(5, get(obj, "id").toInt(r));
        assertEquals(3, get(obj, "x").toInt(r));
        assertEquals(1, get(obj, "visible").toInt(r));
        assertEquals(0, get(obj, "enabled").toInt(r));
        set(obj, "visible", new Variant(0));
        assertEquals(0, get(obj, "visible").toInt(r));
        assertEquals(0, get(obj, "enabled").toInt(r));
    }

    @Test
    public void rulesFormsRestOn() throws IOException {
        ScriptRunner r = runner();
        // page_load finds the page on the form stack by page and app name
        assertSame(page, ui.loadPage(r, "home", "app"));
        // the page operand takes another page operand's page
        PageProperties pp = new PageProperties();
        pp.assignFrom(r, new PageProperties(page));
        assertEquals("home", get(pp, "name").asString(r));
        // a vertical container is measured: x above y
        Node2 second = page.getPageList().findForm("second");
        ViewNode x = second.findNodeIn("x", null), y = second.findNodeIn("y", null);
        assertEquals(40, x.defaultSize.width);
        assertEquals(x.defaultSize.top + 20, y.defaultSize.top);
        // laying the page out again does not grow an item by its padding each time
        ui.refreshPage(page);
        ui.refreshPage(page);
        assertEquals(3, y.preferredWidth);
        // a text laid out before its font file arrives measures nothing (one empty line) instead of failing
        StyleDefinition style = new StyleDefinition(new ResourceCache(host, app));
        style.readFrom(new DataInputStream(new ByteArrayInputStream(styleBytes())));
        style.addRef();
        assertEquals(1, new WrappedText(style, style.getCurrentSheet().findItem("full"), "Hi\nthere", 100, 0, app.getCache(), 0).getLineCount());
    }

    @Test
    public void removingAfterAHiddenItemKeepsSlotsAndFocus() {
        ScriptRunner r = runner();
        ItemContainer grid = cont("grid");
        ViewNode e = node("e");
        e.activate();
        set(new ItemAdapter(node("a")), "visible", new Variant(0));    // slots now: b N t d e
        ui.removeItem(r, node("d"));                                     // item index 4, slot 3
        assertEquals(4, grid.getVisibleCount());
        assertSame(e, grid.getVisibleItemAt(3));
        assertSame(e, form().getFocusedLeaf());
        assertEquals(3, get(new ItemAdapter(e), "vindex").toInt(r));
        assertEquals(4, get(new ItemAdapter(e), "index").toInt(r));
    }

    /** Each property of a pair reads and writes its own side; operands copy their own kind or give no target. */
    @Test
    public void propertyPairsTakeTheirOwnSide() throws IOException {
        ScriptRunner r = runner();
        Item item = node("e").getObserver().getItem(0);
        ObjProperties obj = new ObjProperties(item);
        set(obj, "rightObjId", new Variant(7));
        item.setAnchorTop(8);
        assertEquals(7, item.getAnchorRight());
        assertEquals(8, get(obj, "topObjId").toInt(r));
        // a progress region at 10,20 sized 30x40 ends at 40,60
        begin();
        o.write(new byte[21]);
        for (int v : new int[] {-1, -1, -1, -1, 10, 20, 30, 40}) o.writeShort(v);
        o.writeInt(0); o.writeInt(0); o.writeShort(0);
        AnimatedItem progress = new AnimatedItem();
        progress.readFrom(new DataInputStream(new ByteArrayInputStream(buf.toByteArray())), 2);
        assertEquals(40, get(new ProgressProperties(progress), "x2").toInt(r));
        assertEquals(60, get(new ProgressProperties(progress), "y2").toInt(r));
        // a clone not placed yet reads its properties
        assertEquals("b", get(new ItemAdapter(node("b").copy(r.getSerializer())), "id").asString(r));
        // an app variable takes another app value's store
        AppValue cookies = new AppValue();
        cookies.assignFrom(r, get(new PageProperties(page), "app").asObj(r));
        assertSame(page.getCookieStore(), cookies.getTarget(r));
        // an argument reference to a local holding no object has no target
        begin();
        o.writeUTF("a"); o.writeByte(0);
        ArgumentRef arg = new ArgumentRef();
        arg.readFrom(new DataInputStream(new ByteArrayInputStream(buf.toByteArray())), null, 0);
        VariantList locals = new VariantList();
        locals.addObj(null);
        assertNull(arg.getTarget(new ScriptRunner(ui, ui, page, form(), null, null, new Script(app.getSerializer()), locals, null)));
    }

    @Test
    public void hidingAndInsertingKeepFocusOnItsItem() {
        ScriptRunner r = runner();
        ItemContainer grid = cont("grid");
        ViewNode d = node("d");
        d.activate();
        set(new ItemAdapter(node("a")), "visible", new Variant(0));     // a slot before d's
        assertSame(d, form().getFocusedLeaf());
        int active = grid.getActiveCount();
        grid.updateItemVisibility(node("a"));                            // again, still hidden
        assertEquals(active, grid.getActiveCount());
        assertSame(d, form().getFocusedLeaf());
        ui.copyItemTo(r, node("b"), grid, 1, 1, false);                  // item_copy_to index 4, before d
        assertSame(d, form().getFocusedLeaf());
        set(new ItemAdapter(node("b")), "visible", new Variant(0));
        ui.copyItemTo(r, node("b"), grid, 0, 0, false);                  // a hidden copy at index 0
        assertSame(d, form().getFocusedLeaf());
    }

    @Test
    public void downAndUpWithNothingSelectedOrNothingToFocus() {
        ScriptRunner r = runner();
        ItemContainer grid = cont("grid");
        ViewNode n1 = node("n1");
        WidgetList widgets = form().getWidgets();
        widgets.setSelected(null);
        widgets.moveNext(true);
        assertSame(grid, widgets.getSelected());
        widgets.setSelected(null);
        widgets.movePrev(true);
        assertSame(grid, widgets.getSelected());
        ui.removeAllItems(r, grid);                                      // items_remove_all
        assertEquals(0, grid.getActiveCount());
        assertNull(grid.getFocusedItem());
        // no container of the form has anything to focus: down and up go round once and stop
        widgets.moveNext(true);
        widgets.movePrev(true);
        ui.copyItemTo(r, n1, grid, 0, 0, false);
        assertEquals(1, grid.getActiveCount());
        assertNull(grid.getFocusedItem());
    }

    @Test
    public void formContainersReadAgainDropTheSelection() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        page.getPageList().findForm("second").getWidgets().writeTo(new DataOutputStream(out));
        WidgetList widgets = form().getWidgets();                        // grid (index 2) selected
        widgets.readFrom(new DataInputStream(new ByteArrayInputStream(out.toByteArray())), 2);
        assertNull(widgets.getSelected());
    }

    @Test
    public void controlsLeaveTheirListWhole() throws IOException {
        Bounds list = new Item(new ViewNode(null)).getBounds();
        Sprite root = new Sprite(), anchored = new Sprite();
        root.setTag(1);
        anchored.setTag(2);
        anchored.setNextTag(1);
        list.addItem(root);
        list.addItem(anchored);
        assertEquals(1, root.getUseCount());
        list.removeAt(1);                                                // elem_put with no element
        assertEquals(0, root.getUseCount());
        list.addItem(anchored);
        list.clear();                                                    // as every readFrom starts
        assertEquals(0, root.getUseCount());
        assertNull(anchored.getOwner());
        anchored.setLink(null);
        anchored.writeTo(new DataOutputStream(new ByteArrayOutputStream()));
        try {
            list.readFrom(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 1, 0})), 2);
            fail();
        } catch (IOException unknownType) {
        }
    }

    /** A slider of range 3 at its start (position = start): the marker is drawn at the track's start. */
    @Test
    public void shortSliderAtItsStartDraws() throws IOException {
        ResourceCache cache = app.getCache();
        int slot = cache.register(9100, 1, 0, 0, 0);
        cache.replaceEntry(slot, new CacheEntry(9100, 1, 0, 0, GraphicsTest.png(4, 4, GraphicsTest.RED), 0));
        ViewNode a = node("a");
        a.setSpriteIds(new int[] {slot});
        a.getOrCreateTiming().setRow(0);
        a.getOrCreateTiming().setSize(3);
        ImageHolder buf = (ImageHolder) host.createBuffer(240, 320);
        Rect at = a.defaultSize, box = a.layout.top;
        a.drawContent(buf.getOwner(), 0, 0, 240, 320, 0, 0, 240, 320, at.left, at.top, at.width, at.height, false, false, false, false, false, 0, 0, 0);
        assertEquals(GraphicsTest.RED, GraphicsTest.px(buf, box.left + 1, box.top + box.height / 2));
    }
}
