package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.ServerSocket;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The MIDlet as the phone runs it: MicroEmulator's Headless launcher starts unnamed.AppMidlet from a
 * JAD whose server-url points at the stand-in server (StubServer) on a free loopback port. Keys and
 * taps go in through MicroEmulator's display, as the phone's keypad and screen hand them on.
 * MicroEmulator's default MIDlet class loader loads the MIDlet's classes, not the test's, so its
 * objects are reached by reflection (the JVM needs -Dsun.reflect.inflationThreshold=2147483647, as
 * the pom's argLine gives it).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndToEndTest {
    static final int UP = -1, DOWN = -2, SELECT = -5, F1 = -6, BACK = -11;
    static ServerSocket server;
    static MIDlet midlet;
    static Object host, ui;
    static DisplayAccess phone;
    static File home;
    static String jadPath;
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static final PrintStream stdout = System.out;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // the stand-in's log lines are what the server saw
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                synchronized (log) { log.write(b); }
                stdout.write(b);
            }
        }, true));
        // MicroEmulator's config, record store and file system (file:///c/ is
        // <user.home>/.microemulator/filesystem/c/) go under a temp dir, holding the picture upload_image sends
        home = java.nio.file.Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        File picture = new File(home, ".microemulator/filesystem/c/pic.png");
        picture.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(128, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        System.setProperty("pim.contacts", "Ann,+1,ann@localhost;Bob,+2,bob@localhost");
        server = StubServer.start(0, 0);
        File jad = File.createTempFile("app", ".jad");
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-1: unnamed, , unnamed.AppMidlet\nMIDlet-Name: unnamed\nMIDlet-Version: 1.0.0\n"
                + "MIDlet-Vendor: unnamed\napp-name: app\nhome-page: home\nserver-url: socket://127.0.0.1:"
                + server.getLocalPort() + "\n");
        }
        jadPath = jad.getPath();
        launch();
    }

    /** Starts the MIDlet as the phone does; the record store is kept in files under the temp home. */
    static void launch() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--logCallLocation", "false", "--rms", "file",
            "unnamed.AppMidlet", "--propertiesjad", jadPath});
        midlet = MIDletBridge.getCurrentMIDlet();
        assertNotSame(AppMidlet.class, midlet.getClass());
        host = get(midlet, "host");
        ui = get(get(host, "app"), "pageView");
        phone = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    @AfterClass
    public static void stop() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        server.close();
        new File(jadPath).delete();
        System.setOut(stdout);
        java.nio.file.Files.walk(home.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
    }

    /** A field of the object, declared in its class or a superclass. */
    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
            }
        }
    }

    static int getInt(Object o, String path) throws Exception {
        for (String name : path.split("\\.")) o = get(o, name);
        return (Integer) o;
    }

    /** Calls the object's method of that name and number of arguments. */
    static Object call(Object o, String name, Object... args) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
            }
        }
    }

    /** The form input goes to: the top popup, else the top form. */
    static Object form() throws Exception {
        Object popup = call(get(ui, "popupStack"), "peek");
        return popup != null ? popup : call(ui, "getTopForm");
    }

    static Object node(String item) throws Exception {
        return call(form(), "findNodeIn", item, null);
    }

    /** The text of the item with that id on the form input goes to. */
    static String text(String item) throws Exception {
        Object node = form() == null ? null : node(item);
        return node == null ? null : (String) call(node, "getValue");
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Polls the check until it holds, for at most ten seconds. */
    static void until(String what, Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !check.ok(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out: " + what + " (out: " + text("out") + ")");
        }
    }

    static String seen() {
        synchronized (log) { return log.toString(); }
    }

    static String formName() throws Exception {
        Object form = call(ui, "getTopForm");
        return form == null ? null : (String) call(form, "getName");
    }

    static String focused() throws Exception {
        Object node = call(form(), "getFocusedLeaf");
        return node == null ? null : (String) call(node, "getId");
    }

    /** Arrow keys move the focus to the item, one press at a time, each held until the focus moves. */
    static void focus(String item) throws Exception {
        Object target = node(item);
        Object list = call(target, "getParent");
        while (!item.equals(focused())) {
            String from = focused();
            Object now = call(form(), "getFocusedLeaf");
            int key = now != null && call(now, "getParent") == list
                && (Integer) call(list, "getItemIndex", now) > (Integer) call(list, "getItemIndex", target) ? UP : DOWN;
            phone.keyPressed(key);
            until("focus moves from " + from + " towards " + item, () -> !String.valueOf(from).equals(String.valueOf(focused())));
            phone.keyReleased(key);
        }
    }

    static void key(int code) {
        phone.keyPressed(code);
        phone.keyReleased(code);
    }

    /** Focuses the item by keys and presses select; returns the out item's text once it changes. */
    static String select(String item) throws Exception {
        focus(item);
        return after(() -> key(SELECT));
    }

    /** Taps the middle of the item, which is on the screen. */
    static String tap(String item) throws Exception {
        Object node = node(item), list = call(node, "getParent");
        int x = getInt(node, "layout.origin.left") - getInt(list, "scrollOffset.x") + getInt(node, "layout.origin.width") / 2;
        int y = getInt(node, "layout.origin.top") - getInt(list, "scrollOffset.y") + getInt(node, "layout.origin.height") / 2;
        return after(() -> {
            phone.pointerPressed(x, y);
            phone.pointerReleased(x, y);
        });
    }

    /** Does the action and waits until the out item's text changes. */
    static String after(Runnable action) throws Exception {
        String old = text("out");
        action.run();
        until("out changes", () -> !String.valueOf(old).equals(String.valueOf(text("out"))));
        return text("out");
    }

    /** From the home form, opens the job group's form. */
    static void open(String group) throws Exception {
        until("home form", () -> "home".equals(formName()) && call(get(ui, "popupStack"), "peek") == null);
        focus(group);
        key(SELECT);
        until(group + " opens", () -> group.equals(formName()));
    }

    /** The back key goes back to the home form. */
    static void back() throws Exception {
        key(BACK);
        until("home form", () -> "home".equals(formName()));
    }

    /** Selects each item by keys (or "tap:item", "key:code" first) and checks the out item's text (a regex). */
    static void run(String group, String... steps) throws Exception {
        if (!group.equals(formName())) open(group);
        for (int i = 0; i < steps.length; i += 2) {
            String step = steps[i];
            String out = step.startsWith("tap:") ? tap(step.substring(4))
                : step.startsWith("key:") ? after(() -> key(Integer.parseInt(step.substring(4)))) : select(step);
            assertTrue(group + " " + step + ": " + out, out.matches(steps[i + 1]));
        }
    }

    static byte[] load(String name) throws Exception {
        return (byte[]) call(call(host, "getStore"), "load", name);
    }

    static boolean contains(String name) throws Exception {
        return (Boolean) call(call(host, "getStore"), "contains", name);
    }

    // ---- the tests

    /** J1: hello (1), the page request (3) for the JAD's app-name and home-page, and the home page shown. */
    @Test
    public void j01HomePage() throws Exception {
        until("hello", () -> seen().contains("[stub] hello: client 1.0.0"));
        until("page request", () -> seen().contains("[stub] page request: app app, page home"));
        until("home form", () -> "home".equals(formName()) && text("out") != null);
        assertEquals("J1 home: request home", text("out"));
        assertEquals("J2 offline page", text("j2"));
        assertEquals("J20 life cycle", text("j20"));
    }

    /** J2, J3, J5, J9, J12, J13, J16 to J19: each item's script shows what it computed. */
    @Test
    public void j02Values() throws Exception {
        run("j2", "i1", "saved: 1", "i2", "exists: 1");
        assertNotNull(load("pg_offline.f"));
        back();
        run("j3", "i1", "client: 1.0.0 min 1.0 last 1.0.0", "i2", "url: http://localhost:" + server.getLocalPort() + "/client.jad",
            "i3", "dsid: [1-9]\\d*");
        assertTrue(contains("sd_dsl") && contains("sd_cs"));
        back();
        run("j5", "i1", "loaded: ", "tap:i2", "skin: nine-patch");
        for (int id : new int[] {StubFiles.PICTURE, StubFiles.SKIN, StubFiles.SPRITES, StubFiles.ANIMATION, StubFiles.SOUND}) {
            assertNotNull("f_" + id, load(CacheEntry.formatName(id)));
        }
        back();
        run("j9", "i1", "math: 5 20 3 2", "i2", "str: ABC a\\+b 5 cde", "i3", "logic: 0 1 8 6", "i4", "loop: i = 5",
            "i5", "array: y 2 y", "i6", "types: 42 7 1 1 form", "i7", "var_page: yes");
        back();
        run("j12", "i1", "set: 1", "i2", "cookie: Ann");
        assertTrue(contains("a_app"));
        run("j12", "i3", "reset: 1", "i2", "cookie: none");
        back();
        run("j13", "i1", "created: 1", "i2", "exists: 1");
        back();
        run("j16", "i1", "lang: ru Privet", "i2", "fontset: large", "i3", "palette: dark", "i4", "skin: framed",
            "i5", "orientation: portrait");
        assertEquals("ru", DataUtils.bytesToString(load("cfg_lang")));
        assertTrue(contains(StubPages.STYLE_ID + ".stc"));
        back();
        run("j17", "i1", "player: player", "i2", "sound: 0", "i3", "vibra: 0");
        back();
        run("j18", "i1", "app-name: app", "i2", "device: MicroEmulator-2.0 " + System.getProperty("os.name") + " en",
            "i3", "time: \\d{13}", "i4", "screen: 176x220", "i5", "view: j18 0 0 176 220");
        back();
        // sms_send: the stand-in sms connection prints the message; precache_port: no phone service keeps ports
        run("j19", "i1", "sms: 1 1", "i2", "share: 1", "i3", "url: 1", "i4", "contacts: 1 Ann \\+1, Bob \\+2", "i5", "upload: [1-9]\\d*");
        assertTrue(seen().contains("[sms] to sms://+100: hi"));
        // packet 7: the 128x48 picture as a PNG scaled into the box of 64x48 the item asks for
        until("upload (7)", () -> seen().contains("[stub] upload app file:///c/pic.png: " + text("out").substring(8) + " bytes, 64x24"));
        run("j19", "i6", "precache: ");
        back();
    }

    /** J10: functions, threads and queues. */
    @Test
    public void j10Calls() throws Exception {
        run("j10", "i1", "fn: 42", "i2", "thread: started");
        until("thread done", () -> "thread: done".equals(text("out")));
        run("j10", "i3", "queue: ran on q1", "i4", "stopped: 1", "i5", "sync: rendered", "i6", "fn: 42", "i7", "que: q2");
        back();
    }

    /** J4, J6, J7: the page display, keys and pointer, and forms. */
    @Test
    public void j04Screens() throws Exception {
        run("j4", "i1", "progress: set", "i11", "line: 11", "tap:c4", "cell: c4");
        Object list = call(node("i11"), "getParent");
        until("the list scrolled", () -> getInt(list, "scrollOffset.y") > 0 && getInt(list, "scrollOffset.y") == getInt(list, "scrollTarget.y"));
        int scrolled = getInt(list, "scrollOffset.y");
        // a drag down the list scrolls it back and selects nothing
        int x = getInt(list, "canvasSize.left") + 20, y = getInt(list, "canvasSize.top") + 2;
        phone.pointerPressed(x, y);
        // a finger moves on once the canvas has the last move: MicroEmulator merges queued moves into
        // the first one's position
        for (int d = 10; d <= 100; d += 10) {
            int to = y + d;
            phone.pointerDragged(x, to);
            until("drag to " + to, () -> getInt(get(host, "app"), "dragY") == to);
        }
        phone.pointerReleased(x, y + 100);
        until("dragged", () -> getInt(list, "scrollOffset.y") < scrolled);
        assertEquals("cell: c4", text("out"));
        back();
        run("j6", "key:49", "hotkey: 1", "key:" + F1, "hotkey: f1", "tap:i3", "select: on_click");
        assertEquals("i3", focused());
        run("j6", "i4", "select: item 3", "i5", "select: item 4");
        back();
        run("j7", "i1", "popup", "i1", "J7", "i2", "form: j7", "i3", "J8", "key:" + BACK, "form: j7", "i1", "popup", "i2", "form: j7",
            "i4", "J1 home: request home");
        run("j7", "i5", "J1 home: request home");
    }

    /** J8, J15: containers, items, objects and sprites from scripts. */
    @Test
    public void j08Items() throws Exception {
        run("j8", "objs", "objs: objs", "i11", "obj focus: 1", "i1", "items: 13", "i2", "item 1: objs:", "i3", "copied: count items",
            "i4", "removed: 1", "i5", "focus: 1", "i6", "clone: count items", "i7", "found: count items / item 1 text",
            "i8", "items: 13 26 2", "i9", "container: 1 1", "i10", "obj 1: 1 value 7");
        back();
        run("j15", "i1", "sprite: sprite", "i2", "animation: sprite", "i3", "label: label id 10");
        Object label = call(call(call(call(node("objs"), "getObserver"), "getItem", 0), "getBounds"), "getByTag", 10);
        assertEquals(0, call(label, "getOffsetX"));
        run("j15", "i4", "moved: 1", "i5", "flipped: 1", "i6", "put: sprite");
        assertEquals("the label moved right by 20", 20, call(label, "getOffsetX"));
        back();
    }

    /** J14: the phone's text editor opens and its text comes back; J11: requests and saved pages. */
    @Test
    public void j11Server() throws Exception {
        open("j14");
        focus("i1");
        key(SELECT);
        until("editor", () -> phone.getCurrent() instanceof javax.microedition.lcdui.TextBox);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) phone.getCurrent();
        box.setString("Bob");
        // the OK command, as the phone's soft button hands it on (headless, the device has no soft buttons)
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        javax.microedition.lcdui.Command ok = (javax.microedition.lcdui.Command) ((java.util.Vector<?>) commands.invoke(box)).get(0);
        assertEquals("typed: Bob", after(() -> phone.commandAction(ok, box)));
        run("j14", "i2", "input: unlocked");
        back();
        run("j11", "i1", "request echo: name=Ann, server_var=color=red");
        focus("vars");
        // packet 9 follows the page (5): select again until it has reached the page
        until("page variable", () -> {
            key(SELECT);
            Thread.sleep(50);
            return "var_page server_var: red".equals(text("vars"));
        });
        run("echo", "home", "J1 home: request home");
        run("j11", "i2", "request echo2: k=v", "home", "J1 home: request home");
        open("j11");
        focus("i3");
        key(SELECT);
        until("error request", () -> seen().contains("page echo from 'home', 1 pairs"));
        run("j11", "i4", "saved: 1", "i5", "exists: 1", "i6", "unloaded: 1", "i5", "exists: ", "i7", "server: disconnected");
        int connections = seen().split("connection from").length;
        run("j11", "i1", "request echo: name=Ann, server_var=color=red");
        assertEquals(connections + 1, seen().split("connection from").length);
        run("echo", "home", "J1 home: request home");
    }

    /** J20: the MIDlet pauses and resumes; sys_exit ends it. J2: the next start shows the offline page. */
    @Test
    public void j20Exit() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertTrue((Boolean) call(call(host, "getDevice"), "isPaused"));
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertFalse((Boolean) call(call(host, "getDevice"), "isPaused"));
        open("j20");
        focus("i1");
        int before = seen().length();
        key(SELECT);
        until("exit", () -> !(Boolean) call(host, "isRunning") && MIDletBridge.getCurrentMIDlet() != midlet);
        // the session is closed with its threads, none of which MicroEmulator has to stop
        until("the connection closed", () -> seen().indexOf("connection closed", before) > 0);
        assertFalse(seen().substring(before), seen().substring(before).contains("still running"));
        // J2: started again with the server gone, the page saved as offline (j02Values) is shown
        server.close();
        launch();
        until("offline page", () -> "home".equals(formName()) && text("out") != null);
        assertEquals("J1 home: request home", text("out"));
    }
}
