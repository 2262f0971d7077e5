/*
 * Tests the UI controller through the program's own wiring: it starts the real midlet in this JVM
 * and runs a loopback socket server that decodes every packet the client sends into one shared
 * queue. start() must run first, because it sets the properties the session reads, plants fonts
 * and a style in the store, and waits until the app has started. Each test then opens a fresh
 * "home" page through AppCanvas.onPacket. It drives the app with canvas key and pointer events or
 * with script commands run through run(), and it reads what the client sent with awaitPacket.
 * until() paints frames so the app advances while a test waits.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * UiController through the program's own wiring: AppMidlet.startApp builds AppHost, AppCanvas (and
 * with it the controller) and ScreenCanvas in this JVM; pages and packets go in through
 * AppCanvas.onPacket as the socket session hands them on.
 */
public class UiControllerTest {
    static AppMidlet midlet;
    static AppHost host;
    static AppCanvas app;
    static UiController ui;
    static ServerSocket server;
    static Socket client;

    /**
     * Filled by the server thread and drained by awaitPacket; it is never cleared, so it is shared
     * by all tests in the class.
     */
    static final LinkedBlockingQueue<Packet> packets = new LinkedBlockingQueue<>();

    /** The loopback server: every packet the client sends, decoded with the client's own framing. */
    static void serve() {
        while (!server.isClosed()) connection();
    }

    /**
     * Serves one client connection: it records the socket so stop() can close it, then reads
     * frames until a read fails. serve() then accepts again, which is what lets the reconnect test
     * open a second session. Once the server is closed, accept throws, the IOException is
     * swallowed and serve's loop ends.
     */
    static void connection() {
        try (Socket s = server.accept()) {
            client = s;
            DataInputStream in = new DataInputStream(s.getInputStream());
            PacketReader reader = new PacketReader();
            for (;;) {
                // Each frame is a two-byte unsigned length (0 to 65535) followed by that many
                // bytes; a zero length is skipped, and so is a frame that decode returns as null.
                byte[] frame = new byte[in.readUnsignedShort()];
                in.readFully(frame);
                Packet p = frame.length == 0 ? null : reader.decode(frame);
                if (p != null) packets.add(p);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Walks from the object's runtime class up to the first class that declares the name and reads
     * that field even if it is private. A name that no class declares ends in a
     * NullPointerException once the walk passes Object.
     */
    static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) c = c.getSuperclass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The order matters: the server must exist before its port is written into the properties, and
     * the properties must be set before startApp opens the session. Port 0 lets the system pick a
     * free port.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.setUp();
        server = new ServerSocket(0);
        new Thread(UiControllerTest::serve).start();
        Object jad = field(org.microemu.MIDletBridge.getMicroEmulator(), "jad");
        // the JAD properties the session reads: the server's address and the version packet 1 carries
        java.util.jar.Attributes props = ((java.util.jar.Manifest) jad).getMainAttributes();
        props.putValue("server-url", "socket://127.0.0.1:" + server.getLocalPort());
        props.putValue("MIDlet-Version", "1.0.0");
        midlet = new AppMidlet();
        midlet.startApp();
        // host and pageView are private, so they are read by reflection.
        host = (AppHost) field(midlet, "host");
        app = host.app;
        ui = (UiController) field(app, "pageView");
        // the font files as packet 8 leaves them in the store
        for (int part = 0; part < 8; part++) {
            // part / 4 * 4 is 0 for parts 0 to 3 and 4 for parts 4 to 7, which gives sizes 12 and
            // 16 with four files each. For example, part 5 stores font(16, 1) under fontId(16) +
            // 1.
            host.getStore().storeWithMeta(CacheEntry.formatName(StubFiles.fontId(12 + part / 4 * 4) + part % 4),
                StubFiles.font(12 + part / 4 * 4, part % 4), new byte[] {0, 0, 0, 1, 0, 0, 0, 0});
        }
        // With the style already stored, pages in that style open without asking the server for
        // it; aPageWhoseStyleIsNotStored... removes this entry to test the other path.
        host.getStore().store("st_" + PageFormsTest.STYLE + ".f", style());
        // the first second of frames measures the frame rate, then the start page is looked for
        until(() -> app.isFrameRateKnown() && (Boolean) field(app, "started"));
    }

    static javax.microedition.lcdui.Image screen;

    /** One frame, as the phone paints the canvas. */
    static void frame() throws InterruptedException {
        // The 176×220 off-screen image is made once and reused for every painted frame.
        if (screen == null) screen = javax.microedition.lcdui.Image.createImage(176, 220);
        host.canvas.paint(screen.getGraphics());
        // The short sleep gives the app's other threads time to run between frames.
        Thread.sleep(20);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Removes the store entries that tests leave behind: the chosen language, the kept font
        // set choice and the cached file 9000.
        for (String name : new String[] {"cfg_lang", PageFormsTest.STYLE + ".stc", "f_9000.f"}) host.getStore().remove(name);
        midlet.destroyApp(true);
        // Closing the server ends serve's loop; closing the client socket makes the connection's
        // blocking read fail.
        server.close();
        client.close();
    }

    /** Reads the page as the session hands packet 5 on, and waits for its first form. */
    static Node2 open(byte[] page) throws Exception {
        // Waiting for a different top form object works even when the same page is opened again,
        // because reading it builds new forms. A page that never replaces the top form fails the
        // test after three seconds.
        Node2 old = ui.getTopForm();
        // The null first argument stands for the session that would normally deliver packet 5.
        app.onPacket(null, 5, page);
        until(() -> ui.getTopForm() != old);
        return ui.getTopForm();
    }

    interface Check {
        /**
         * Lets a condition throw, as the reflective field reads do.
         */
        boolean ok() throws Exception;
    }

    /** Frames until the check holds, for at most three seconds. */
    static void until(Check check) throws Exception {
        // The check runs before any frame, so a condition that already holds paints nothing. The
        // deadline is tested only after a failed check.
        for (long end = System.currentTimeMillis() + 3000; !check.ok(); frame()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** Runs the command on a runner of the top form, as a script of that form runs it. */
    static Variant run(ScriptCommand command) throws Exception {
        Node2 form = ui.getTopForm();
        // The command gets a runner bound to the top form and its page, with an empty script built
        // on the app's serializer and an empty variable list. The command's result is returned
        // unchanged.
        return command.execute(new ScriptRunner(ui, ui, form.getHost(), form, null, null, new Script(app.getSerializer()), new VariantList(), null));
    }

    static DataInputStream awaitPacket(int id) throws Exception {
        // Each poll waits up to three seconds; every packet with another id is taken from the
        // queue and dropped, so it is gone for any later awaitPacket.
        for (Packet p; (p = packets.poll(3, TimeUnit.SECONDS)) != null;) {
            if (p.getId() == id) return new DataInputStream(new ByteArrayInputStream(p.getData()));
        }
        throw new AssertionError("no packet " + id);
    }

    // ---- the records the server sends

    interface Body {
        /**
         * Lets a record be written as a lambda that bytes() turns into an array.
         */
        void write(DataOutputStream o) throws IOException;
    }

    static byte[] bytes(Body body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        body.write(new DataOutputStream(b));
        return b.toByteArray();
    }

    /** PageFormsTest's style with a second font set "big" of the 16 px font after its set "normal". */
    static byte[] style() throws IOException {
        byte[] style = PageFormsTest.styleBytes();
        // The array from styleBytes is altered in place: byte 25 becomes 2. Per the doc comment,
        // the record for set "big" is then spliced in at offset 54, right after set "normal".
        style[25] = 2;
        byte[] big = bytes(o -> { o.writeUTF("big"); o.writeShort(0); o.writeShort(1); o.writeShort(0);
            // The font id written here is fontId(16), the 16 px font whose files start() stored.
            o.writeShort(1); o.writeInt(StubFiles.fontId(16)); o.writeInt(1); o.writeInt(0); });
        return bytes(o -> { o.write(style, 0, 54); o.write(big); o.write(style, 54, style.length - 54); });
    }

    /** A script record: name, no flags, its body: no args, no constants, a CommandBlock (no params or operands) of the commands. */
    static byte[] script(String name, ScriptCommand... commands) throws IOException {
        ScriptSerializer s = app.getSerializer();
        Vector v = new Vector();
        for (ScriptCommand c : commands) v.addElement(c);
        byte[] body = bytes(o -> { new TypeList().writeTo(o, s); new VariantList().write(o, s);
            new VariantList().write(o, s); s.writeCommand(o, null); s.writeCommand(o, null); s.writeCommands(o, v); });
        // The body is written with its int length in front, so the reader gets it as one block.
        return bytes(o -> { o.writeUTF(name); o.writeByte(0); o.writeInt(body.length); o.write(body); });
    }

    static ScriptCommand command(ScriptCommand c, Object... args) {
        for (Object a : args) {
            // An Integer becomes an int Variant and a String a string Variant; anything else is
            // cast to Operand, so another type throws ClassCastException. The same command is
            // returned so calls can be nested.
            c.getParams().add(a instanceof Integer ? new Variant(((Integer) a).intValue()) : a instanceof String ? new Variant((String) a) : new Variant((Operand) a));
        }
        return c;
    }

    /**
     * Page "home" in the style of PageFormsTest (whose builder this uses), with a page script
     * "back" (form_back): forms "first" (text items one, two, three; two opens form second on
     * click), "second" and "third" (y, z; z opens form second when it takes the focus).
     */
    static byte[] home() throws IOException {
        // Scripts are serialized into their own arrays first, then copied into the page record
        // after begin().
        byte[] click = script("on_click", command(new FormOpenAction(), "second"));
        byte[] focus = script("on_focus", command(new FormOpenAction(), "second"));
        byte[] back = script("back", command(new FormBackAction()));
        PageFormsTest.begin();
        DataOutputStream o = PageFormsTest.o;
        o.writeShort(2); o.writeUTF("app"); o.writeUTF("home"); o.writeInt(PageFormsTest.STYLE); o.writeInt(1);
        o.writeUTF("http://x/"); o.writeUTF("p"); o.writeBoolean(false);
        // The count 1 before "back" makes it the page's only script;
        // focusScriptsRunAndKeysFallBackToThePageScripts reaches it through a key the forms leave
        // unhandled.
        o.writeShort(0); o.writeShort(0); o.writeShort(0); o.writeShort(1); o.write(back); o.writeShort(0); o.writeByte(0);
        // Three forms follow in this order; the first one written is the form that opens.
        o.writeShort(3);
        form("first", click, "one", "two", "three");
        form("second", null, "x");
        form("third", focus, "y", "z");
        return PageFormsTest.buf.toByteArray();
    }

    /** A form of one container "main" listing focusable text items i0, i1, ...; item i1 has the script and hotkey f1. */
    static void form(String name, byte[] script, String... values) throws IOException {
        DataOutputStream o = PageFormsTest.o;
        o.writeUTF(name); PageFormsTest.nstr(null); o.writeByte(0); PageFormsTest.scripts();
        o.writeShort(1);
        PageFormsTest.container("main", null, 4, 1, null);
        o.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            // Only item i1 can carry a script: "two" in form first, and "z" in form third.
            boolean scripted = i == 1 && script != null;
            // Only a scripted item gets the flag value 0xC0, which is followed by its hotkey and a
            // one-script list.
            PageFormsTest.item(1, "i" + i, values[i], true, 0, 0, scripted ? 0xC0 : 0);
            if (scripted) {
                PageFormsTest.nstr("f1");
                o.writeShort(1);
                o.write(script);
            }
        }
        PageFormsTest.scripts();
        o.writeByte(0);
    }

    // ---- the jobs

    @Test
    public void aPageReadFromBytesOpensItsFirstFormLaidOutInItsStyle() throws Exception {
        Node2 first = open(home());
        assertEquals("first", first.getName());
        // The focus starts on the first focusable item. The height bound of 12 matches the
        // smallest font size stored in start().
        assertEquals("i0", first.getFocusedLeaf().getId());
        ItemContainer main = first.getWidgets().getItem(0);
        for (int i = 0; i < main.getItemCount(); i++) {
            Rect r = main.getItem(i).defaultSize;
            assertTrue("item " + i + " is " + r.width + "x" + r.height, r.width > 0 && r.height >= 12);
        }
        // The items stack: i1 starts at or below the bottom of i0.
        assertTrue(main.getItem(1).defaultSize.top >= main.getItem(0).defaultSize.top + main.getItem(0).defaultSize.height);
    }

    @Test
    public void keysMoveTheFocusAndSelectRunsOnClick() throws Exception {
        Node2 first = open(home());
        // Key -2 moves the focus from i0 to i1, as the until checks; the select key -5 then runs
        // i1's on_click, which opens form second.
        host.canvas.keyPressed(-2);
        until(() -> "i1".equals(first.getFocusedLeaf().getId()));
        host.canvas.keyReleased(-2);
        frame();
        host.canvas.keyPressed(-5);
        host.canvas.keyReleased(-5);
        until(() -> ui.getTopForm().getName().equals("second"));
    }

    @Test
    public void formCommandsChangeTheStacks() throws Exception {
        Node2 first = open(home());
        run(command(new FormOpenAction(), "second"));
        assertEquals("second", ui.getTopForm().getName());
        // The four ints after the form name are passed as they stand; the popup goes onto
        // popupStack and not onto the form stack.
        run(command(new FormPopupAction(), "third", 10, 20, 100, 80));
        assertEquals(1, ui.popupStack.size());
        assertEquals("third", ui.popupStack.peek().getName());
        run(command(new ClosePopupAction()));
        assertEquals(0, ui.popupStack.size());
        run(command(new FormBackAction()));
        // Going back yields the very same form object, not a rebuilt one.
        assertSame(first, ui.getTopForm());
    }

    @Test
    public void serverRequestSendsPacket3WithItsPairs() throws Exception {
        open(home());
        run(command(new ServerRequest(), "next", "a", "1", "b", "2"));
        DataInputStream in = awaitPacket(3);
        // Packet 3 as read here is the app name, two shorts of 176 and 220, the page name, a
        // skipped long, the request target, the pair count, and then each pair. For example,
        // "a","1","b","2" gives a count of 2 and strings that join to a1b2.
        assertEquals("app", in.readUTF());
        assertEquals(176, in.readShort());
        assertEquals(220, in.readShort());
        assertEquals("home", in.readUTF());
        in.readLong();
        assertEquals("next", in.readUTF());
        assertEquals(2, in.readUnsignedShort());
        assertEquals("a1b2", in.readUTF() + in.readUTF() + in.readUTF() + in.readUTF());
    }

    @Test
    public void serverDisconnectClosesTheSessionAndTheNextRequestConnectsAgain() throws Exception {
        open(home());
        run(command(new ServerRequest(), "one"));
        awaitPacket(3);
        run(command(new ServerDisconnect()));
        until(() -> !app.hasSession());
        run(command(new ServerRequest(), "two"));
        // The new connection first sends packet 1; >>> 31 keeps only the top bit of its first int,
        // which must be 1.
        assertEquals(1, awaitPacket(1).readInt() >>> 31);
        DataInputStream in = awaitPacket(3);
        // readInt takes the same four bytes as the two shorts read in the test above.
        in.readUTF(); in.readInt(); in.readUTF(); in.readLong();
        assertEquals("two", in.readUTF());
    }

    @Test
    public void pageSaveThenPageLoadBringThePageBack() throws Exception {
        Node2 first = open(home());
        // PageSave returns ONE and writes pg_kept.f; PageLoad then builds a separate Page from
        // that file, with its forms and items intact.
        assertSame(Variant.ONE, run(command(new PageSave(), new PageProperties(first.getHost()), "kept")));
        assertTrue(host.getStore().contains("pg_kept.f"));
        Variant loaded = run(command(new PageLoad(), "kept"));
        Page back = ((PageProperties) loaded.asObj(null)).page;
        assertNotSame(first.getHost(), back);
        assertEquals("home", back.getTitle());
        assertEquals(3, back.getPageList().findForm("first").getWidgets().getItem(0).getItemCount());
        assertNotNull(back.getSlot());
        assertSame(Variant.ONE, run(command(new PageUnload(), "kept")));
        // After PageUnload, PageExists returns EMPTY.
        assertSame(Variant.EMPTY, run(command(new PageExists(), "kept")));
        // a page saved as offline is the start page
        run(command(new PageSave(), new PageProperties(first.getHost()), "offline"));
        app.loadOffline();
        until(() -> ui.getTopForm() != first && ui.getTopForm().getName().equals("first"));
        // The offline copy is removed so that later runs do not start on it.
        host.getStore().remove("pg_offline.f");
    }

    @Test
    public void serverErrorVariableAndFilePacketsTakeEffect() throws Exception {
        Node2 first = open(home());
        ui.lockInput();
        // Packet 4 carries an error message; receiving it unlocks input that was locked.
        app.onPacket(null, 4, bytes(o -> o.writeUTF("no such page")));
        assertFalse(ui.isInputLocked());

        // Packet 9 holds a count followed by name and value pairs, which land in the page's
        // variables.
        app.onPacket(null, 9, bytes(o -> { o.writeShort(1); o.writeUTF("score"); o.writeUTF("42"); }));
        assertEquals("42", first.getHost().getVariables().getByName("score").asString(null));

        ResourceCache cache = app.getCache();
        int slot = cache.register(9000, 1, 0, 0, 0x20);
        byte[] data = {1, 2, 3};
        // Packet 8 fills the slot registered above: the data reaches the cache entry, version 2 is
        // recorded, and the bytes are also stored as f_9000.f.
        app.onPacket(null, 8, bytes(o -> { o.writeInt(9000); o.writeShort(slot); o.writeInt(2); o.writeShort(5); o.writeShort(6);
            o.writeByte(0x20); o.writeInt(3); o.write(data); }));
        assertArrayEquals(data, cache.getEntry(slot).data);
        assertEquals(2, cache.getEntry(slot).version);
        assertArrayEquals(data, host.getStore().load("f_9000.f"));
    }

    // ---- the rules these rest on

    @Test
    public void aPageWhoseStyleIsNotStoredAsksForItAndOpensWhenItArrives() throws Exception {
        Node2 old = open(home());
        host.getStore().remove("st_" + PageFormsTest.STYLE + ".f");
        try {
            app.onPacket(null, 5, home());
            // Without a stored style, the page is held back and packet 4 asks the server for the
            // style by its id.
            assertEquals(PageFormsTest.STYLE, awaitPacket(4).readInt());
            // a style already asked for is not asked for again
            app.onPacket(null, 5, home());
            // A second copy of the page while the style is still pending sends no new request and
            // leaves the top form alone.
            frame();
            assertSame(old, ui.getTopForm());
            // Packet 6 delivers the style: the waiting page opens, laid out, and the style is
            // stored.
            app.onPacket(null, 6, style());
            until(() -> ui.getTopForm() != old);
            // awaitPacket has already taken the first request, so any packet 4 still queued would
            // be a repeated one.
            for (Packet p : packets) assertNotEquals(4, p.getId());
            assertEquals("first", ui.getTopForm().getName());
            assertTrue(ui.getTopForm().getFocusedLeaf().defaultSize.width > 0);
            assertNotNull(host.getStore().load("st_" + PageFormsTest.STYLE + ".f"));
        } finally {
            // The stored style is restored even on failure, because the other tests rely on it.
            host.getStore().store("st_" + PageFormsTest.STYLE + ".f", style());
        }
    }

    @Test
    public void pageLoadTakesThePageOnTheStackElseAsksTheServer() throws Exception {
        Node2 first = open(home());
        Variant loaded = run(command(new PageLoad(), "home"));
        // A page already on the stack is returned as is.
        assertSame(first.getHost(), ((PageProperties) loaded.asObj(null)).page);
        // An unknown page gives EMPTY and a packet 3 request to target "there" with the one pair
        // k=v.
        assertSame(Variant.EMPTY, run(command(new PageLoad(), "nowhere", "there", "app", "k", "v")));
        DataInputStream in = awaitPacket(3);
        in.readUTF(); in.readInt(); in.readUTF(); in.readLong();
        assertEquals("there", in.readUTF());
        assertEquals(1, in.readUnsignedShort());
    }

    @Test
    public void closePopupClosesTheNamedPopupEvenBelowTheTop() throws Exception {
        open(home());
        run(command(new FormPopupAction(), "third"));
        run(command(new FormPopupAction(), "second"));
        // Closing by name removes "third" even though "second" lies above it; ClosePopupsAction
        // then empties the stack.
        run(command(new ClosePopupAction(), "third"));
        assertEquals(1, ui.popupStack.size());
        assertEquals("second", ui.popupStack.peek().getName());
        run(command(new FormPopupAction(), "third"));
        run(command(new ClosePopupsAction()));
        assertEquals(0, ui.popupStack.size());
    }

    @Test
    public void inputGoesToTheTopPopupATapSelectsAndAHotkeyRunsOnClick() throws Exception {
        Node2 first = open(home());
        run(command(new FormPopupAction(), "third"));
        Node2 popup = ui.popupStack.peek();
        host.canvas.keyPressed(-2);
        // While a popup is open, keys move the popup's focus and leave the form's focus on i0. The
        // popup's i1 is "z", whose on_focus opens form second.
        until(() -> "i1".equals(popup.getFocusedLeaf().getId()));
        host.canvas.keyReleased(-2);
        assertEquals("i0", first.getFocusedLeaf().getId());
        run(command(new ClosePopupsAction()));
        until(() -> ui.getTopForm().getName().equals("second"));
        run(command(new FormBackAction()));

        Rect r = first.findNodeIn("i1", null).defaultSize;
        int x = r.left + r.width / 2, y = r.top + r.height / 2;
        host.canvas.pointerPressed(x, y);
        // A press dragged 80 px away selects nothing; the ten frames give a wrong selection time
        // to show.
        host.canvas.pointerDragged(x, y + 80);
        host.canvas.pointerReleased(x, y + 80);
        for (int i = 0; i < 10; i++) frame();
        assertSame("a drag selects nothing", first, ui.getTopForm());
        host.canvas.pointerPressed(x, y);
        host.canvas.pointerReleased(x, y);
        // A tap at the centre of i1 focuses it and runs its on_click.
        until(() -> ui.getTopForm().getName().equals("second"));
        assertEquals("i1", first.getFocusedLeaf().getId());

        run(command(new FormBackAction()));
        host.canvas.keyPressed(-2);
        until(() -> "i2".equals(first.getFocusedLeaf().getId()));
        host.canvas.keyReleased(-2);
        // The focus is on i2, yet key -6 still opens second, so the hotkey reaches i1's script
        // regardless of the focus.
        host.canvas.keyPressed(-6);
        host.canvas.keyReleased(-6);
        until(() -> ui.getTopForm().getName().equals("second"));
    }

    @Test
    public void focusScriptsRunAndKeysFallBackToThePageScripts() throws Exception {
        Node2 first = open(home());
        run(command(new FormOpenAction(), "third"));
        host.canvas.keyPressed(-2);
        // Focusing "z" in form third runs its on_focus, which opens second. Key -11, which no form
        // item handles, then reaches the page script "back", which returns to third.
        until(() -> ui.getTopForm().getName().equals("second"));
        host.canvas.keyReleased(-2);
        host.canvas.keyPressed(-11);
        host.canvas.keyReleased(-11);
        until(() -> ui.getTopForm().getName().equals("third"));
    }

    @Test
    public void tickSendsTheQueuedFileQueryAndAnAnswerWithoutDataCompletesIt() throws Exception {
        ResourceCache cache = app.getCache();
        int slot = cache.register(9100, 1, 0, 0, 0);
        frame();
        // Touching the slot queues a query; packet 5 from the client then carries the file id and
        // slot, and the requested count becomes 1.
        cache.touch(slot);
        DataInputStream in = awaitPacket(5);
        assertEquals(9100, in.readInt());
        assertEquals(slot, in.readShort());
        assertEquals(1, cache.requested);
        // An answer whose data length is -1 still clears the request, bringing the count back to
        // 0.
        app.onPacket(null, 8, bytes(o -> { o.writeInt(9100); o.writeShort(-1); o.writeInt(0); o.writeInt(0); o.writeByte(0); o.writeInt(-1); }));
        assertEquals(0, cache.requested);
        assertFalse(cache.getEntry(slot).isRequested());
    }

    @Test
    public void inputShowsThePhonesEditorAndBringsItsTextBack() throws Exception {
        open(home());
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(midlet);
        Variant[] result = new Variant[1];
        // InputAction returns only when the editor closes, so it runs on its own thread while this
        // thread answers the TextBox.
        Thread t = new Thread(() -> {
            try {
                result[0] = run(command(new InputAction(), "abc", "text", 20, "Name", "", "OK", "Cancel"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        until(() -> display.getCurrent() instanceof javax.microedition.lcdui.TextBox);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) display.getCurrent();
        assertEquals("abc", box.getString());
        run(command(new InputInsertAction(), "!"));
        // The OK command hands the edited text ("abc" plus the inserted "!") back as the action's
        // result, and the canvas returns to the display.
        ui.commandAction(new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1), box);
        t.join(3000);
        assertEquals("abc!", result[0].asString(null));
        until(() -> display.getCurrent() == host.canvas);
    }

    static String ids(ItemContainer c) {
        StringBuilder b = new StringBuilder();
        // Each id is followed by a space, for example "i0 i1 ".
        for (int i = 0; i < c.getItemCount(); i++) b.append(c.getItem(i).getId()).append(' ');
        return b.toString();
    }

    @Test
    public void itemsCopiedMovedAndRemovedAreLaidOutAgain() throws Exception {
        Node2 first = open(home());
        ItemContainer main = first.getWidgets().getItem(0);
        ItemContainer other = first.getHost().getPageList().findForm("second").getWidgets().getItem(0);
        ViewNode one = main.getItem(0);
        // Moving i0 to the end gives "i1 i2 i0"; the focus stays on the moved item, and its layout
        // is redone below i1.
        assertSame(Variant.ONE, run(command(new ItemMoveTo(), new ItemAdapter(one), new ContainerAdapter(main), 0, 2, 1)));
        assertEquals("i1 i2 i0 ", ids(main));
        assertSame(one, first.getFocusedLeaf());
        assertTrue(one.defaultSize.top > main.getItem(1).defaultSize.top);
        // Three copies go in ahead of second's own item, giving "i0 i1 i2 i0", and the copies are
        // laid out.
        assertEquals(3, run(command(new ItemsCopyTo(), new ContainerAdapter(main), new ContainerAdapter(other), 0, 1, 0)).toInt(null));
        assertEquals("i0 i1 i2 i0 ", ids(other));
        assertTrue(other.getItem(3).defaultSize.width > 0);
        // Asking for a range up to 9 removes only the two items that exist from index 2 on, and
        // returns 2.
        assertEquals(2, run(command(new ItemsRemoveRange(), new ContainerAdapter(other), 2, 9)).toInt(null));
        run(command(new ItemRemove(), new ItemAdapter(main.getItem(0))));
        assertEquals("i2 i0 ", ids(main));
        assertEquals("i0 i1 ", ids(other));
    }

    @Test
    public void itemsCopiedOrMovedIntoTheirOwnContainerLandInTheirOrder() throws Exception {
        ItemContainer main = open(home()).getWidgets().getItem(0);
        // Copying a container into itself gives each copy a place next to its own item: "i0 i1 i2"
        // becomes "i0 i1 i0 i1 i2 i2".
        assertEquals(3, run(command(new ItemsCopyTo(), new ContainerAdapter(main), new ContainerAdapter(main), 0, 2, 0)).toInt(null));
        assertEquals("i0 i1 i0 i1 i2 i2 ", ids(main));
        // Moving the container into itself reports all 6 items moved and leaves the order
        // unchanged.
        assertEquals(6, run(command(new ItemsMoveTo(), new ContainerAdapter(main), new ContainerAdapter(main), 0, 2, 0)).toInt(null));
        assertEquals("i0 i1 i0 i1 i2 i2 ", ids(main));
    }

    @Test
    public void shareMsgHandsThePhoneAMailtoUrlWithTitleAndTextEncoded() throws Exception {
        open(home());
        org.microemu.MicroEmulator phone = org.microemu.MIDletBridge.getMicroEmulator();
        String[] url = new String[1];
        // A proxy records the URL handed to platformRequest and forwards every call to the real
        // emulator, which is restored in finally.
        org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {org.microemu.MicroEmulator.class}, (proxy, m, args) -> {
                if (m.getName().equals("platformRequest")) url[0] = (String) args[0];
                return m.invoke(phone, args);
            }));
        try {
            run(command(new ShareMsgFunction(), "Share", "Hi there", "a&b=c \u00e9~"));
        } finally {
            org.microemu.MIDletBridge.setMicroEmulator(phone);
        }
        // The second argument becomes the subject; the text is percent-encoded as UTF-8, with
        // space as %20, & as %26, = as %3D, é as %C3%A9, while ~ is kept.
        assertEquals("mailto:?subject=Hi%20there&body=a%26b%3Dc%20%C3%A9~", url[0]);
    }

    /** The picture is sent as a PNG scaled to fit the box, or with crop to fill it and cut to it. */
    @Test
    public void uploadImageSendsThePictureScaledToTheBox() throws Exception {
        open(home());
        java.io.File file = new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/c/up.png");
        file.getParentFile().mkdirs();
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // The 40×20 picture is red on its left half and blue on its right.
        for (int x = 0; x < 40; x++) for (int y = 0; y < 20; y++) picture.setRGB(x, y, x < 20 ? 0xFF0000 : 0x0000FF);
        javax.imageio.ImageIO.write(picture, "png", file);
        try {
            for (int crop = 0; crop < 2; crop++) {
                int sent = run(command(new UploadImageFunction(), "file:///c/up.png", 10, 10, crop)).toInt(null);
                DataInputStream in = awaitPacket(7);
                in.readUTF(); in.readUTF();
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                assertEquals(sent, png.length);
                java.awt.image.BufferedImage got = javax.imageio.ImageIO.read(new ByteArrayInputStream(png));
                assertEquals(10, got.getWidth());
                // In a 10×10 box, crop 0 scales to 10×5 to keep the 2:1 shape. Crop 1 scales to
                // fill 10×10, cutting from the 20-wide scaled picture so that the red-blue border
                // stays at x 5.
                assertEquals(crop == 0 ? 5 : 10, got.getHeight());
                assertEquals(0xFF0000, got.getRGB(4, 0) & 0xFFFFFF);
                assertEquals(0x0000FF, got.getRGB(5, 0) & 0xFFFFFF);
            }
        } finally {
            file.delete();
        }
    }

    @Test
    public void newSpritePicksTheNamedObjectOfASpriteSheetInTheCache() throws Exception {
        Page page = open(home()).getHost();
        String url = DataUtils.resolveUrl(page.getCaption(), page.getPath(), "sheet.cm");
        // the page lists the sheet's url file (packet 10), and its answer (packet 8) is stored
        byte[] sheet = GraphicsTest.spriteSheet(9001, 1);
        // Cached files are keyed by the hashCode of the resolved URL; slot -1 means that no
        // registered slot is filled.
        app.onPacket(null, 8, bytes(o -> { o.writeInt(url.hashCode()); o.writeShort(-1); o.writeInt(1); o.writeShort(8); o.writeShort(4);
            o.writeByte(0x20); o.writeInt(sheet.length); o.write(sheet); }));
        try {
            Variant sprite = run(command(new NewSpriteAction(), "sheet.cm#blink"));
            // The "#blink" part picks object 1 of the sheet.
            assertEquals(1, field(field(sprite.asObj(null), "sprite"), "imageIndex"));
        } finally {
            host.getStore().remove(CacheEntry.formatName(url.hashCode()));
        }
    }

    @Test
    public void lookChoicesAreAppliedAndKept() throws Exception {
        ViewNode item = open(home()).getFocusedLeaf();
        int height = item.defaultSize.height;
        run(command(new SysFontsetSetFunction(), "big"));
        // Switching to set "big" lays the item out again with the 16 px font, so it grows taller.
        until(() -> item.defaultSize.height > height);
        byte[] kept = host.getStore().load(PageFormsTest.STYLE + ".stc");
        host.getStore().remove(PageFormsTest.STYLE + ".stc");
        // The chosen font set is kept as a nullable string in <style>.stc; the chosen language is
        // kept as text in cfg_lang.
        assertEquals("big", DataUtils.readNullableString(new DataInputStream(new ByteArrayInputStream(kept))));
        run(command(new SysLangSetFunction(), "de"));
        assertEquals("de", ui.getLanguage());
        assertEquals("de", DataUtils.bytesToString(host.getStore().load("cfg_lang")));
    }
}
