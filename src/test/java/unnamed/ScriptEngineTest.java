/*
 * Builds scripts from command objects and their argument Variants, serializes them into a script
 * record inside a page record, reads the page back through Page.readFrom, and runs one named
 * script with a ScriptRunner whose result Variant the tests compare. One AppCanvas, its
 * ScriptSerializer and the UiController engine are created before all tests and destroyed after
 * them. Every helper writes and reads through that one serializer, so the command indices and
 * variable layouts written here are the ones it reads back. Each run(...) makes a new runner, so
 * variables of a run start fresh on every call, while page variables persist across runs of the
 * same Page.
 */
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
    /**
     * Created once per class by phone() and shared by every test, so no test gets a fresh canvas
     * or engine.
     */
    static AppCanvas canvas;
    static ScriptSerializer ser;
    /**
     * The serializer's engine, used as the session passed to every Page and ScriptRunner the
     * helpers make.
     */
    static UiController ui;

    @BeforeClass
    public static void phone() {
        // Must come before the AppCanvas is built so images and the record store work; Phone.setUp
        // runs its body once, guarded by its ready flag, so other test classes can call it too.
        Phone.setUp();
        canvas = new AppCanvas(new AppHost(new AppMidlet()));
        ser = canvas.getSerializer();
        // The cast requires the serializer's engine to be a UiController; otherwise every test
        // fails here with a ClassCastException.
        ui = (UiController) ser.getEngine();
    }

    @AfterClass
    public static void down() {
        // Runs once, after the last test of the class.
        ui.destroy();
    }

    // ---- building and running scripts

    static ScriptCommand c(ScriptCommand command, Object... args) {
        // Appends one Variant per argument in order and returns the same command, so calls nest:
        // c(new MathAdd(), 1, c(new MathMul(), 2, 3)) gives MathAdd two parameters, the second a
        // command evaluated when the script runs.
        for (Object a : args) {
            // The runtime type picks the constructor. An Integer makes an int Variant and a Long
            // makes a long one, which decides the int or long arithmetic path tested below. Any
            // other type is cast to ScriptCommand and throws ClassCastException if it is not one.
            Variant v = a instanceof Variant ? (Variant) a
                    : a instanceof Integer ? new Variant(((Integer) a).intValue())
                    : a instanceof Long ? new Variant(((Long) a).longValue())
                    : a instanceof String ? new Variant((String) a)
                    : a instanceof Variable ? new Variant((Variable) a)
                    : new Variant((ScriptCommand) a);
            // Mutates the command's own list, so calling c twice on one command adds to its
            // earlier parameters.
            command.getParams().add(v);
        }
        return command;
    }

    static DataInputStream in(ByteArrayOutputStream b) {
        return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    /** A variable reference as stored: type id 0 @result, 1 argument, 2 named, 3 slot of the run. */
    static Variable ref(int type, String name, int index) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The type id comes first as a short. Types above 0 add a UTF name, and types 1 and 3 add
        // a byte index. For example, slot("v", 0) writes short 3, UTF "v", byte 0.
        d.writeShort(type);
        if (type > 0) {
            d.writeUTF(name);
        }
        if (type == 1 || type == 3) {
            // writeByte keeps only the low 8 bits, so indexes above 255 wrap.
            d.writeByte(index);
        }
        // Reading through the serializer binds the Variable exactly as one read from a stored
        // script.
        return ser.readVariable(in(b), Page.FORMAT_VERSION);
    }

    static Variable slot(String name, int index) throws IOException {
        return ref(3, name, index);
    }

    static CommandBlock block(ScriptCommand... commands) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // A block record holds the command index of CommandBlock, an empty parameter list, two
        // shorts of 0xFFFF, then the commands in order. Round-tripping it through readCommand
        // yields a CommandBlock built the way a stored one is.
        d.writeShort(ser.commandIndex(CommandBlock.class));
        new VariantList().write(d, ser);
        d.writeShort(0xFFFF);
        d.writeShort(0xFFFF);
        ser.writeCommands(d, new Vector<Object>(Arrays.asList(commands)));
        return (CommandBlock) ser.readCommand(in(b), Page.FORMAT_VERSION);
    }

    /** A script record as Script.read reads it; a label makes it a queued script. */
    static byte[] script(String name, String label, ScriptCommand... body) throws IOException {
        // An empty declared list means the script starts with no variables of its own.
        return script(name, label, new VariantList(), body);
    }

    /** With the variables the script declares, the first slots of each run. */
    static byte[] script(String name, String label, VariantList declared, ScriptCommand... body) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(data);
        // The script data is an empty TypeList, the declared variables, then the saved body block;
        // the record below prefixes all of it with its length.
        new TypeList().writeTo(d, ser);
        declared.write(d, ser);
        block(body).save(d, ser);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(b);
        r.writeUTF(name);
        // The flags byte is 0x10 when labelled, followed by the label; other bits are zero, and
        // threadsRunOnAfterTheCallerReturns sets one of them afterwards.
        r.writeByte(label == null ? 0 : 0x10);
        if (label != null) {
            r.writeUTF(label);
        }
        // The int length lets the reader bound the data section that follows.
        r.writeInt(data.size());
        r.write(data.toByteArray());
        return b.toByteArray();
    }

    /** A page record holding the scripts, read as UiController.preparePage reads one. */
    static Page page(byte[]... scripts) throws IOException {
        // A blank page supplies empty extras, variables, attributes and page list in the exact
        // form Page writes them.
        Page blank = new Page(ui, ser);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Header fields in the order readFrom expects: format version, the names "app" and "page",
        // two ints, two strings and a boolean.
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
        // The script count, then each record exactly as script() built it.
        d.writeShort(scripts.length);
        for (byte[] s : scripts) {
            d.write(s);
        }
        blank.getAttributes().writeTo(d);
        blank.getPageList().writeTo(d);
        Page p = new Page(ui, ser);
        // Reading the page parses its scripts, which makes getScripts().find(name) work
        // afterwards.
        p.readFrom(in(b));
        return p;
    }

    /** The runner Container.search makes for a page script. */
    static ScriptRunner runner(Page p, String name) {
        // Only the engine, session, page and script are given; the other arguments are null.
        return new ScriptRunner(ser.getEngine(), ui, p, null, null, null, p.getScripts().find(name), null, null);
    }

    static Variant run(Page p, String name) throws Exception {
        ScriptRunner r = runner(p, name);
        // Returns the script's result Variant; the runner keeps the logger that the error tests
        // inspect after a failed run.
        return r.getScript().run(r);
    }

    /** obj.property, stored as type id 4: the object's Variant, then the property name. */
    static Variable prop(Variable object, String name) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Type 4 is a short id, the object written as a Variant, then the property name; prop(a,
        // "size") reads the size of array a.
        d.writeShort(4);
        new Variant(object).write(d, ser);
        d.writeUTF(name);
        return ser.readVariable(in(b), Page.FORMAT_VERSION);
    }

    static Variable named(String name) throws IOException {
        return ref(2, name, 0);
    }

    static int pageVar(Page p, String name) {
        Variant v = p.getVariables().getByName(name);
        // Returns -1 while the page has no such variable, so await keeps polling until a script
        // declares it.
        return v == null ? -1 : v.toInt(null);
    }

    /** Waits up to 5 s for a page variable that a script on another thread raises to at least min. */
    static int await(Page p, String name, int min) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart, about 5 s in all. A timeout returns the current
        // value, so it shows up as a failed equality rather than an exception.
        for (int i = 0; i < 500 && pageVar(p, name) < min; i++) {
            Thread.sleep(10);
        }
        return pageVar(p, name);
    }

    static Variant eval(ScriptCommand expr) throws Exception {
        // Wraps expr in a script "main" on a fresh page whose only command returns it, so each
        // value() call is independent.
        return run(page(script("main", null, c(new ReturnCommand(), expr))), "main");
    }

    static Object value(ScriptCommand expr) throws Exception {
        return eval(expr).getValue();
    }

    // ---- J9: the language

    @Test
    public void intAndLongArithmetic() throws Exception {
        int max = Integer.MAX_VALUE;
        // Integer arguments stay int, so MAX_VALUE + 1 wraps to MIN_VALUE; a Long operand takes
        // the long path and gives 2147483648.
        assertEquals(Integer.MIN_VALUE, value(c(new MathAdd(), max, 1)));
        assertEquals(2147483648L, value(c(new MathAdd(), (long) max, 1)));
        assertEquals(-3, value(c(new MathSub(), 4, 7)));
        assertEquals(42, value(c(new MathMul(), 6, 7)));
        // Division truncates toward zero: -7 / 2 is -3, and -7 % 3 is -1, taking the sign of the
        // dividend.
        assertEquals(-3, value(c(new MathDiv(), -7, 2)));
        assertEquals(4000000000L, value(c(new MathDiv(), 8000000000L, 2)));
        assertEquals(-1, value(c(new MathMod(), -7, 3)));
        assertEquals(5, value(c(new MathAbs(), -5)));
        assertEquals(-9L, value(c(new MathNeg(), 9L)));
        assertEquals(9, value(c(new MathMax(), 3, 9, 4)));
        // Clamps 12 into 0..10, giving 10.
        assertEquals(10, value(c(new MathEnsureRange(), 12, 0, 10)));
        assertEquals(7, value(c(new MathAdd(), 1, c(new MathMul(), 2, 3))));
        // 5 | 10 is 0101 | 1010, which is 1111, or 15.
        assertEquals(15, value(c(new BinaryOrCommand(), 5, 10)));
    }

    @Test
    public void divisionByZeroIsReported() throws Exception {
        Page p = page(script("main", null, c(new ReturnCommand(), c(new MathDiv(), 1, 0))));
        ScriptRunner r = runner(p, "main");
        // The division by zero must escape run as an exception and leave exactly one error in the
        // runner's logger.
        try {
            r.getScript().run(r);
            fail("a division by zero ends the run");
        } catch (Exception expected) {
        }
        assertEquals(1, r.getLogger().errorCount());
    }

    @Test
    public void comparisonsAndLogic() throws Exception {
        assertEquals(1, value(c(new MathCmpLess(), 2, 3)));
        assertEquals(0, value(c(new MathCmpGreater(), 2, 3)));
        // 4294967296 is 2^32, beyond int, so the comparison must take the long path.
        assertEquals(1, value(c(new MathCmpGreater(), 4294967296L, 1)));
        assertEquals(1, value(c(new MathCmpGreaterEqual(), 3, 3)));
        assertEquals(0, value(c(new MathCmpLessEqual(), 4, 3)));
        assertEquals(1, value(c(new MathCmpEqual(), 5, c(new MathAdd(), 2, 3))));
        assertEquals(0, value(c(new MathCmpNotEqual(), 5, 5)));
        assertEquals(1, value(c(new MathCmpRange(), 5, 1, 10)));
        // Results are int 0 or 1; a single zero argument makes the whole And 0.
        assertEquals(0, value(c(new LogicAnd(), 1, 2, 0)));
        assertEquals(1, value(c(new LogicOr(), 0, 0, 3)));
        assertEquals(0, value(c(new LogicXor(), 1, 1)));
        assertEquals(1, value(c(new LogicNot(), 0)));
    }

    @Test
    public void typesAndConversions() throws Exception {
        assertEquals(42, value(c(new IntCommand(), "42")));
        assertEquals(7L, value(c(new LongCommand(), 7)));
        // A variable holding an empty Variant counts as null.
        assertEquals(1, withVar(new Variant(), c(new IsNullCommand(), slot("v", 0))));
        assertEquals(1, value(c(new IsTypeCommand(), "x", "string")));
        // An int 5 is not of type "long"; the expected result is a Variant whose value is null,
        // not 0.
        assertNull(withVar(5, c(new IsTypeCommand(), slot("v", 0), "long")));
        assertEquals("array", value(c(new ObjTypeCommand(), c(new ArrayCommand(), 1))));
    }

    @Test
    public void strings() throws Exception {
        // %n; placeholders are 1-based indexes into the arguments after the format, so "%1;-%2;"
        // with "a" and 7 gives "a-7".
        assertEquals("a-7", value(c(new StrFormat(), "%1;-%2;", "a", 7)));
        // Takes 3 characters from 0-based index 1 of "hello", giving "ell".
        assertEquals("ell", value(c(new StrMidFunction(), "hello", 1, 3)));
        assertEquals("he", value(c(new StrLeft(), "hello", 2)));
        assertEquals(2, value(c(new StrIndex(), "hello", "ll")));
        assertEquals(5, value(c(new StrLenFunction(), "hello")));
        assertEquals("HELLO", value(c(new StrUpperFunction(), "hello")));
        assertEquals("heLLo", value(c(new StrReplaceFunction(), "hello", "l", "L")));
        assertEquals(1, value(c(new StrEquals(), "ab", "ab")));
    }

    @Test
    public void arrays() throws Exception {
        Variable a = slot("a", 0);
        // Trace: [x, y, z]; deleting index 0 leaves [y, z]; assigning to the push property appends
        // w, giving [y, z, w].
        Page p = page(script("main", null,
                c(new VarCommand(), "a"),
                c(new AssignCommand(), a, c(new ArrayCommand(), "x", "y", "z")),
                c(new ArrayDeleteCommand(), a, 0),
                c(new AssignCommand(), prop(a, "push"), "w"),
                c(new ReturnCommand(), c(new StrFormat(), "%1;%2;%3;%4;%5;%6;",
                        c(new ArrayItemCommand(), a, 0),
                        c(new ArrayNextCommand(), a, "y", 1),
                        c(new ArrayPrevCommand(), a, "y", 1),
                        c(new IndexOfCommand(), a, "z"),
                        prop(a, "size"), prop(a, "last")))));
        // Read piece by piece: item 0 is y; next after y is z; previous before y is w, wrapping
        // from the first element to the last; z is at index 1; size 3; last w.
        assertEquals("yzw13w", run(p, "main").getValue());
    }

    @Test
    public void ifWhileReturnVarAssign() throws Exception {
        // i is slot 0 and s is slot 1, matching the order of the two VarCommands in the script.
        Variable i = slot("i", 0);
        Variable s = slot("s", 1);
        ScriptCommand loop = c(new WhileAction(), c(new MathCmpLess(), i, 5));
        // Each pass does s += i, then i++. It runs for i = 0..4, so s = 0+1+2+3+4 = 10, and the
        // loop ends at i = 5.
        loop.setFirstOperand(block(c(new MathAddAndAssign(), s, i), c(new MathIncrementLeft(), i)));
        ScriptCommand test = c(new IfAction(), c(new MathCmpEqual(), s, 10));
        // With s == 10 the then-branch runs: it assigns the string "7" to i, then returns "10/7".
        // Neither the else branch nor the trailing "after" is reached, so a return inside a nested
        // block ends the whole script.
        test.setFirstOperand(block(c(new AssignCommand(), i, "7"),
                c(new ReturnCommand(), c(new StrFormat(), "%1;/%2;", s, i))));
        test.setSecondOperand(c(new ReturnCommand(), "no"));
        Page p = page(script("main", null, c(new VarCommand(), "i", 0), c(new VarCommand(), "s", 0),
                loop, test, c(new ReturnCommand(), "after")));
        assertEquals("10/7", run(p, "main").getValue());
    }

    @Test
    public void varPageKeepsThePageVariable() throws Exception {
        // "set" declares page variable n as 41 and increments it by named lookup to 42. "get"
        // reads it in a later run, showing page variables outlive a run.
        Page p = page(script("set", null, c(new VarPageCommand(), "n", 41), c(new MathIncrementLeft(), named("n"))),
                script("get", null, c(new ReturnCommand(), named("n"))),
                script("shadow", null, c(new VarCommand(), "n", 7), c(new ReturnCommand(), named("n"))));
        run(p, "set");
        assertEquals(42, run(p, "get").getValue());
        // a variable of the run comes before the page's
        assertEquals(7, run(p, "shadow").getValue());
        // The VarCommand in "shadow" made a run variable, leaving the page's n at 42.
        assertEquals(42, pageVar(p, "n"));
    }

    // ---- J10: calls, threads and queues

    @Test
    public void execFnCallsAFunctionWithArguments() throws Exception {
        // x is argument 0 of the called function.
        Variable x = ref(1, "x", 0);
        // main calls sq(3) and discards the result, then returns sq(7) + 1 = 49 + 1 = 50.
        Page p = page(script("sq", null, c(new ReturnCommand(), c(new MathMul(), x, x))),
                script("main", null, c(new ExecFnAction(), "sq", 3),
                        c(new ReturnCommand(), c(new MathAdd(), c(new ExecFnAction(), "sq", 7), 1))));
        // the function's return ends the function, not its caller
        assertEquals(50, run(p, "main").getValue());
    }

    @Test
    public void threadsRunOnAfterTheCallerReturns() throws Exception {
        byte[] restricted = script("fn", null, c(new SysSleepFunction(), 50L), c(new AssignCommand(), named("fn"), 1));
        // "fn" is written as a UTF with a 2-byte length and 2 characters, occupying bytes 0..3, so
        // byte 4 is the flags byte; 0x04 sets the restricted flag.
        restricted[4] |= 0x04; // the flags byte after the name "fn"
        // bg sleeps 50 ms, then sets page variable done to its first argument. main returns
        // ExecThreadAction's result before bg finishes.
        Page p = page(script("bg", null, c(new SysSleepFunction(), 50L), c(new AssignCommand(), named("done"), ref(1, "x", 0))),
                restricted,
                script("main", null, c(new VarPageCommand(), "done", 0), c(new VarPageCommand(), "fn", 0),
                        c(new ExecFnAction(), "fn"), c(new ReturnCommand(), c(new ExecThreadAction(), "bg", 5))));
        // ExecThreadAction gives 1 at once; the 5 arrives in done only later, on bg's thread.
        assertEquals(1, run(p, "main").getValue());
        assertEquals(5, await(p, "done", 5));
        // a restricted function runs on a thread of its own too
        assertEquals(1, await(p, "fn", 1));
    }

    @Test
    public void queuesRunLabelledScriptsAndStop() throws Exception {
        Variable count = named("count");
        // The condition is the constant 1, so this loop runs until its queue is stopped; each pass
        // increments ticks and sleeps 5 ms.
        ScriptCommand loop = c(new WhileAction(), 1);
        loop.setFirstOperand(block(c(new MathIncrementLeft(), named("ticks")), c(new SysSleepFunction(), 5L)));
        // "w" is labelled "q", so each ExecFnAction queues it and count reaches 2 asynchronously.
        // "u" has no label, so main's call runs it directly and gets 7; during that call it sets
        // its own queue to "q2". "loop" runs on queue q3.
        Page p = page(script("w", "q", c(new MathIncrementLeft(), count)),
                script("u", null, c(new SetQueCommand(), "q2"), c(new ReturnCommand(), 7)),
                script("loop", "q3", loop),
                script("main", null, c(new VarPageCommand(), "count", 0), c(new VarPageCommand(), "ticks", 0),
                        c(new SysQueNewFunction(), "q"), c(new ExecFnAction(), "w"), c(new ExecFnAction(), "w"),
                        c(new ExecFnAction(), "loop"), c(new ReturnCommand(), c(new ExecFnAction(), "u"))),
                script("again", null, c(new ReturnCommand(), c(new ExecFnAction(), "u"))),
                script("stop", null, c(new ReturnCommand(), c(new SysQueStopFunction(), "q3"))));
        assertEquals(7, run(p, "main").getValue());
        assertEquals(2, await(p, "count", 2));
        // que gave "u" its queue: the next call is queued and returns at once
        assertTrue(run(p, "again").isNull());
        assertEquals("q2", p.getScripts().find("u").getLabel());
        assertTrue(await(p, "ticks", 1) > 0);
        // Stopping q3 returns 1.
        assertEquals(1, run(p, "stop").getValue());
        // The first pause lets a pass already under way finish before ticks is sampled; the equal
        // count 100 ms later shows the loop stopped.
        Thread.sleep(100);
        int ticks = pageVar(p, "ticks");
        Thread.sleep(100);
        assertEquals(ticks, pageVar(p, "ticks"));
    }

    // ---- the rules the jobs rest on

    /** The value of expr in a script whose first variable @v starts at init. */
    static Object withVar(Object init, ScriptCommand expr) throws Exception {
        // v comes from the first VarCommand, so slot 0 refers to it; init goes through c, so an
        // Integer or Long decides its type.
        return run(page(script("main", null, c(new VarCommand(), "v", init), c(new ReturnCommand(), expr))), "main").getValue();
    }

    @Test
    public void aLongInAVariableTakesTheLongPath() throws Exception {
        Variable v = slot("v", 0);
        long big = 5000000000L;
        // 5000000000 exceeds int, so each operation below passes only if it stays on the long
        // path.
        assertEquals(big + 1, withVar(big, c(new MathAdd(), v, 1)));
        assertEquals(-big, withVar(big, c(new MathNeg(), v)));
        assertEquals(big, withVar(-big, c(new MathAbs(), v)));
        assertEquals(big - 1, withVar(big, c(new MathDecLeft(), v)));
        // 5000000000 / 2 = 2500000000, still beyond int.
        assertEquals(big / 2, withVar(big, c(new MathDivAndAssign(), v, 2)));
        assertEquals(big, withVar(big, c(new MathMax(), v, 1)));
        assertEquals(1, withVar(big, c(new MathCmpGreater(), v, Integer.MAX_VALUE)));
        assertEquals(1, withVar(big, c(new MathCmpRange(), v, 0, big)));
        assertEquals(big, withVar(big, c(new MathEnsureRange(), v, 0, big * 2)));
        // The bitwise complement of the long value.
        assertEquals(~big, withVar(big, c(new BinaryNotCommand(), v)));
    }

    /** The errors the run of command reports; the run ends there, before its next command. */
    static String error(ScriptCommand command) throws Exception {
        // "f" divides by zero to serve as a failing function. "after" starts at 0 and becomes 1
        // only if command does not end the run.
        Page p = page(script("f", null, c(new ReturnCommand(), c(new MathDiv(), 1, 0))),
                script("main", null, c(new VarPageCommand(), "after", 0), command,
                        c(new AssignCommand(), named("after"), 1)));
        ScriptRunner r = runner(p, "main");
        try {
            r.getScript().run(r);
            fail("the run ends with the error");
        } catch (Exception expected) {
        }
        // after still being 0 shows the run stopped at the failing command.
        assertEquals(0, pageVar(p, "after"));
        return r.getLogger().getReport();
    }

    @Test
    public void argumentErrorsAreReportedAndEndTheRun() throws Exception {
        // StrLeft is called without its second argument, @count.
        assertTrue(error(c(new StrLeft(), "abc")).contains("undefined int-type argument(2) @count for call of str_left"));
        // A string is given where array_item expects an array.
        assertTrue(error(c(new ArrayItemCommand(), "abc", 0)).contains("not array-type argument(1) @array for call of array_item"));
        // an argument past the spec of a command with open arguments has no name
        assertTrue(error(c(new StrFormat(), "%1;%2;", "a", c(new ArrayCommand(), 1))).contains("error evaluating string-type argument(3)  for call of str_format"));
        // Calling a script name the page does not have.
        assertTrue(error(c(new ExecFnAction(), "nothing")).contains("not found script nothing"));
        // a failing function fails its caller
        assertTrue(error(c(new ExecFnAction(), "f")).contains("java.lang.ArithmeticException"));
    }

    @Test
    public void aQueueGoesOnAfterAFailedScript() throws Exception {
        // "bad" and "good" share queue qe; bad sets its flag and then divides by zero. main queues
        // bad and returns normally after its 100 ms sleep.
        Page p = page(script("bad", "qe", c(new AssignCommand(), named("bad"), 1), c(new MathDiv(), 1, 0)),
                script("good", "qe", c(new AssignCommand(), named("good"), 1)),
                script("main", null, c(new VarPageCommand(), "bad", 0), c(new VarPageCommand(), "good", 0),
                        c(new ExecFnAction(), "bad"), c(new SysSleepFunction(), 100L)),
                script("next", null, c(new ExecFnAction(), "good")));
        // the queued script fails on its own: its caller runs on
        run(p, "main");
        assertEquals(1, await(p, "bad", 1));
        run(p, "next");
        // good runs on the same queue after bad failed.
        assertEquals(1, await(p, "good", 1));
    }

    @Test
    public void eachRunStartsFromTheDeclaredVariables() throws Exception {
        VariantList declared = new VariantList();
        Variant unset = new Variant();
        unset.setName("x");
        // x is declared with a name and no value, the state every run starts from.
        declared.add(unset);
        Variable x = slot("x", 0);
        ScriptCommand first = c(new IfAction(), c(new IsNullCommand(), x));
        // If x is null, it is set to "5" and the script returns 1. The second run also returns 1,
        // so the first run's assignment did not carry over into the declared variables.
        first.setFirstOperand(block(c(new AssignCommand(), x, "5"), c(new ReturnCommand(), 1)));
        Page p = page(script("main", null, declared, first, c(new ReturnCommand(), 0)));
        assertEquals(1, run(p, "main").getValue());
        assertEquals(1, run(p, "main").getValue());
    }

    // ---- numbers, placeholders, sprites and untyped values

    @Test
    public void negativeNumbersGroupAndBadPlaceholdersAreReported() throws Exception {
        // Groups with "," and keeps the minus sign in front of the groups. The next line shows the
        // default separator is a space.
        assertEquals("-123,456", value(c(new StrNumFmtFunction(), -123456L, ",")));
        assertEquals("-1 234", value(c(new StrNumFmtFunction(), -1234L)));
        assertEquals("-123.456", TextUtils.groupDigits(-123456L, '.'));
        // %2; with only one argument after the format is reported, and the run ends.
        assertTrue(error(c(new StrFormat(), "%2;", "a")).contains("[str_format] argument index '2' out of range"));
    }

    @Test
    public void newSpriteWithoutRunnerPageOrReport() throws Exception {
        Page p = page(script("main", null));
        // With a null runner the command returns the shared Variant.EMPTY instance itself.
        assertSame(Variant.EMPTY, c(new NewSpriteAction(), "").execute(null));
        // A runner with no page still yields SpriteProperties.
        ScriptRunner noPage = new ScriptRunner(ser.getEngine(), ui, null, null, null, null, p.getScripts().find("main"), null, null);
        assertTrue(c(new NewSpriteAction(), "").execute(noPage).getValue() instanceof SpriteProperties);
        // a runner made with no report makes one for the first error it logs
        ScriptRunner r = runner(p, "main");
        // "bogus" for @visible is invalid: the sprite is still made and the error is logged in the
        // report.
        assertTrue(c(new NewSpriteAction(), "", 0, "bogus").execute(r).getValue() instanceof SpriteProperties);
        assertTrue(r.getLogger().getReport().contains("invalid @visible = 'bogus'"));
    }

    @Test
    public void untypedValuesAreSavedAndTheEmptyValueStaysEmpty() throws Exception {
        Variant v = new Variant();
        // A Variant made without a value and given an int must keep 5 through write and read.
        v.setInt(null, 5);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        v.write(new DataOutputStream(b), ser);
        Variant back = new Variant();
        back.read(in(b), ser, Page.FORMAT_VERSION);
        assertEquals(5, back.toInt(null));
        // a function's argument that came in as an empty result is assigned to
        Page p = page(script("f", null, c(new AssignCommand(), ref(1, "x", 0), 5)),
                script("main", null, c(new ExecFnAction(), "f", c(new IsTypeCommand(), "x", "long"))));
        run(p, "main");
        // The shared EMPTY constant must still hold null, so f's assignment went to a Variant
        // other than EMPTY.
        assertNull(Variant.EMPTY.getValue());
    }
}
