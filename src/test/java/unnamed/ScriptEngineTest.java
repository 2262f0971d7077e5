package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The script language (J9) and calls and queues (J10): scripts built from the command classes,
 * written with ScriptSerializer, read back inside a page record the way Page.readFrom, Script.read
 * and Script.parseData read them, and run by a ScriptRunner made as Container.search makes it,
 * with the UiController AppCanvas builds as the session.
 */
public class ScriptEngineTest {
    static AppCanvas canvas;
    static ScriptSerializer ser;
    static UiController ui;

    @BeforeClass
    public static void phone() {
        Phone.setUp();
        canvas = new AppCanvas(new AppHost(new AppMidlet()));
        ser = canvas.getSkin();
        ui = (UiController) ser.getEngine();
    }

    @AfterClass
    public static void down() {
        ui.destroy();
    }

    // ---- building and running scripts

    static ScriptCommand c(ScriptCommand command, Object... args) {
        for (Object a : args) {
            Variant v = a instanceof Variant ? (Variant) a
                    : a instanceof Integer ? new Variant(((Integer) a).intValue())
                    : a instanceof Long ? new Variant(((Long) a).longValue())
                    : a instanceof String ? new Variant((String) a)
                    : a instanceof Operand2 ? new Variant((Operand2) a)
                    : new Variant((ScriptCommand) a);
            command.getParams().add(v);
        }
        return command;
    }

    static DataInputStream in(ByteArrayOutputStream b) {
        return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    /** A variable reference as stored: type id 0 @result, 1 argument, 2 named, 3 slot of the run. */
    static Operand2 ref(int type, String name, int index) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(type);
        if (type > 0) {
            d.writeUTF(name);
        }
        if (type == 1 || type == 3) {
            d.writeByte(index);
        }
        return ser.readVariable(in(b), Page.FORMAT_VERSION);
    }

    static Operand2 slot(String name, int index) throws IOException {
        return ref(3, name, index);
    }

    static CommandBlock block(ScriptCommand... commands) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(ser.commandIndex(CommandBlock.class));
        new VariantList().write(d, ser);
        d.writeShort(0xFFFF);
        d.writeShort(0xFFFF);
        ser.writeCommands(d, new Vector<Object>(Arrays.asList(commands)));
        return (CommandBlock) ser.readCommand(in(b), Page.FORMAT_VERSION);
    }

    /** A script record as Script.read reads it; a label makes it a queued script. */
    static byte[] script(String name, String label, ScriptCommand... body) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(data);
        new TypeList().writeTo(d, ser);
        new VariantList().write(d, ser);
        block(body).save(d, ser);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(b);
        r.writeUTF(name);
        r.writeByte(label == null ? 0 : 0x10);
        if (label != null) {
            r.writeUTF(label);
        }
        r.writeInt(data.size());
        r.write(data.toByteArray());
        return b.toByteArray();
    }

    /** A page record holding the scripts, read as UiController.preparePage reads one. */
    static Page page(byte[]... scripts) throws IOException {
        Page blank = new Page(ui, ser);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(Page.FORMAT_VERSION);
        d.writeUTF("app");
        d.writeUTF("page");
        d.writeInt(0);
        d.writeInt(0);
        d.writeUTF("");
        d.writeUTF("");
        d.writeBoolean(false);
        blank.getExtras().write(d);
        d.writeShort(0);
        blank.getVariables().write(d, ser);
        d.writeShort(scripts.length);
        for (byte[] s : scripts) {
            d.write(s);
        }
        blank.getAttributes().writeTo(d);
        blank.getPageList().writeTo(d);
        Page p = new Page(ui, ser);
        p.readFrom(in(b));
        return p;
    }

    /** The runner Container.search makes for a page script. */
    static ScriptRunner runner(Page p, String name) {
        return new ScriptRunner(ser.getEngine(), ui, p, null, null, null, p.getLayout().find(name), null, null);
    }

    static Variant run(Page p, String name) throws Exception {
        ScriptRunner r = runner(p, name);
        return r.getScript().run(r);
    }

    static Variant eval(ScriptCommand expr) throws Exception {
        return run(page(script("main", null, c(new ReturnCommand(), expr))), "main");
    }

    static Object value(ScriptCommand expr) throws Exception {
        return eval(expr).getValue();
    }

    // ---- J9: the language

    @Test
    public void intAndLongArithmetic() throws Exception {
        int max = Integer.MAX_VALUE;
        assertEquals(Integer.MIN_VALUE, value(c(new MathAdd(), max, 1)));
        assertEquals(2147483648L, value(c(new MathAdd(), (long) max, 1)));
        assertEquals(-3, value(c(new MathSub(), 4, 7)));
        assertEquals(42, value(c(new MathMul(), 6, 7)));
        assertEquals(-3, value(c(new MathDiv(), -7, 2)));
        assertEquals(4000000000L, value(c(new MathDiv(), 8000000000L, 2)));
        assertEquals(-1, value(c(new MathMod(), -7, 3)));
        assertEquals(5, value(c(new MathAbs(), -5)));
        assertEquals(-9L, value(c(new MathNeg(), 9L)));
        assertEquals(9, value(c(new MathMax(), 3, 9, 4)));
        assertEquals(10, value(c(new MathEnsureRange(), 12, 0, 10)));
        assertEquals(7, value(c(new MathAdd(), 1, c(new MathMul(), 2, 3))));
        assertEquals(15, value(c(new BinaryOrCommand(), 5, 10)));
    }

    @Test
    public void divisionByZeroIsReported() throws Exception {
        Page p = page(script("main", null, c(new ReturnCommand(), c(new MathDiv(), 1, 0))));
        ScriptRunner r = runner(p, "main");
        try {
            r.getScript().run(r);
            fail("a division by zero ends the run");
        } catch (Exception expected) {
        }
        assertEquals(1, r.getLogger().errorCount());
    }
}
