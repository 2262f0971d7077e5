package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Stand-in for the client's server (the real server can't be had): the pages, styles, errors and
 * variables it answers with. Not part of the MIDlet. StubServer does the wire work and calls these
 * builders; each returns the packet's payload, or null when it has nothing to send.
 *
 * Pages and styles are written in the records the client reads (Page.readFrom,
 * StyleDefinition.readFrom) by the small writers below, read back through the client's own
 * classes and sent with their own write methods. Scripts are trees of the client's command
 * objects, written by ScriptSerializer.
 *
 * The home page has one form per job group of the jobs list (j2 .. j20; j1 is the home form
 * itself). Each item's on_click calls the group's commands and shows the result in the form's
 * "out" item; the back key (the form's "back" script) goes back to the previous form. Any other
 * page name answers with an echo page showing the request's name/value pairs.
 */
public class StubPages {
  static final int STYLE_ID = 1;
  static final int FORMAT = Page.FORMAT_VERSION;
  /** The serializer scripts are written with; the client's current one (if it shares this JVM) stays. */
  static final ScriptSerializer CODEC;
  static {
    ScriptSerializer current = ScriptSerializer.instance;
    CODEC = ScriptSerializer.create(null);
    ScriptSerializer.instance = current;
  }

  /** Files a script names by url (id = url.hashCode(), resolved against the page's caption). */
  static final String BASE = "http://stub/";
  static final String[] URLS = {"sprites.cm", "spin.anim", "beep.wav", "picture.png"};
  static final int[] URL_FILES = {StubFiles.SPRITES, StubFiles.ANIMATION, StubFiles.SOUND, StubFiles.PICTURE};

  /** The StubFiles id of a file query's id: a url's file, else the id itself. */
  public static int fileId(int id) {
    for (int i = 0; i < URLS.length; i++) {
      if ((BASE + URLS[i]).hashCode() == id) {
        return URL_FILES[i];
      }
    }
    return id;
  }

  // ---------------------------------------------------------------- packets

  /**
   * The page (packet 5) for a page request (packet 3): "home" (or "", the start page) is the home
   * page, any other name an echo page. The request's pairs are shown in the first item of either.
   */
  public static byte[] buildPage(String app, String page, String[] keys, String[] values,
      EntryList2 resources, Vector styles) {
    try {
      StringBuffer pairs = new StringBuffer();
      for (int i = 0; i < keys.length; i++) {
        pairs.append(i == 0 ? "" : ", ").append(keys[i]).append('=').append(values[i]);
      }
      String request = "request " + page + (keys.length > 0 ? ": " + pairs : "");
      int[] files = StubFiles.mainIds();
      for (int i = 0; i < files.length; i++) {
        resources.getOrAdd(files[i], StubFiles.VERSION, -1, -1, 0);
      }
      styles.addElement(new Integer(STYLE_ID));
      Vector forms = new Vector();
      Vector scripts = new Vector();
      if (page.equals("home") || page.length() == 0) {
        homeForms(forms, scripts, request);
      } else {
        forms.addElement(form("echo", new byte[][] {
            text("out", request, null),
            text("vars", "page variable: (press)", onClick(show("vars", c(new StrFormat(), "var_page server_var: %1;", var("color"))))),
            text("home", "home page", onClick(c(new ServerRequest(), "home"))),
            text("back", "back", onClick(c(new FormBackAction())))}));
      }
      return pageRecord(app, page, resources, scripts, forms);
    } catch (IOException e) {
      StubServer.log("page " + page + " not built: " + e);
      return null;
    }
  }

  /**
   * The style (packet 6) with the given id, answering a style query (packet 4): font sets "small"
   * and "large" (the RFNT fonts of 12 and 16 px), palettes "light" and "dark", skins "plain" and
   * "framed" (the nine-patch skin behind every item).
   */
  public static byte[] buildStyle(int id) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeShort(8);
      out.writeInt(id);
      out.writeInt(StubFiles.VERSION);
      out.writeInt(0);
      // FontBank: one font slot, two font sets naming a font file each
      out.writeShort(1);
      out.writeUTF("text");
      out.writeShort(0);
      out.writeShort(2);
      fontSet(out, "small", 12);
      fontSet(out, "large", 16);
      // EntryList: palettes
      out.writeShort(0);
      out.writeShort(2);
      out.writeUTF("light");
      DataUtils.writeShortCountedInts(out, new int[] {0xFFFFFF, 0x000000, 0x3366CC});
      out.writeUTF("dark");
      DataUtils.writeShortCountedInts(out, new int[] {0x202020, 0xFFFFFF, 0xFFCC00});
      // GroupList: no element groups
      out.writeShort(0);
      // SequenceSet: skins
      out.writeShort(0);
      out.writeShort(2);
      out.writeUTF("plain");
      new EntryList2().write(out);
      out.writeShort(0);
      out.writeUTF("framed");
      EntryList2 skin = new EntryList2();
      skin.add(StubFiles.SKIN, StubFiles.VERSION, -1, -1, 0);
      skin.write(out);
      out.writeShort(0);
      StyleDefinition style = new StyleDefinition(null);
      style.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      return style.toBytes();
    } catch (IOException e) {
      StubServer.log("style " + id + " not built: " + e);
      return null;
    }
  }

  /** A font set: its default part 0 is the font of that pixel size. */
  static void fontSet(DataOutputStream out, String name, int size) throws IOException {
    out.writeUTF(name);
    out.writeShort(0);
    DataUtils.writeShortArray(out, new short[] {0});
    out.writeShort(1);
    DataUtils.writeInts(out, new int[] {StubFiles.fontId(size), StubFiles.VERSION, 0}, 3);
  }

  /** A server error (packet 4) carrying the message: UTF message. */
  public static byte[] buildError(String message) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      new DataOutputStream(bytes).writeUTF(message);
      return bytes.toByteArray();
    } catch (IOException e) {
      return null;
    }
  }

  /** A variable (packet 9): u16 count, then name and value (UTF each). */
  public static byte[] buildVariable(String name, String value) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeShort(1);
      out.writeUTF(name);
      out.writeUTF(value);
      return bytes.toByteArray();
    } catch (IOException e) {
      return null;
    }
  }

  // ---------------------------------------------------------------- the home page

  static void homeForms(Vector forms, Vector scripts, String request) throws IOException {
    String[] groups = {"J2 offline page", "J3 handshake", "J4 page display", "J5 resources", "J6 keys, pointer",
        "J7 forms", "J8 containers, items", "J9 script language", "J10 calls, queues", "J11 server, pages",
        "J12 cookies", "J13 files", "J14 text input", "J15 sprites", "J16 look and feel", "J17 sound",
        "J18 device info", "J19 messaging", "J20 life cycle"};
    byte[][] menu = new byte[groups.length + 1][];
    menu[0] = text("out", "J1 home: " + request, null);
    for (int i = 0; i < groups.length; i++) {
      menu[i + 1] = text("j" + (i + 2), groups[i], onClick(c(new FormOpenAction(), "j" + (i + 2), 1, 1, 0)));
    }
    forms.addElement(form("home", menu));
  }

  // ---------------------------------------------------------------- script trees

  /** A command with its arguments (see arg). */
  static ScriptCommand c(ScriptCommand command, Object[] args) {
    for (int i = 0; i < args.length; i++) {
      command.getParams().add(arg(args[i]));
    }
    return command;
  }

  static ScriptCommand c(ScriptCommand command) {
    return c(command, new Object[0]);
  }

  static ScriptCommand c(ScriptCommand command, Object a) {
    return c(command, new Object[] {a});
  }

  static ScriptCommand c(ScriptCommand command, Object a, Object b) {
    return c(command, new Object[] {a, b});
  }

  static ScriptCommand c(ScriptCommand command, Object a, Object b, Object d) {
    return c(command, new Object[] {a, b, d});
  }

  static ScriptCommand c(ScriptCommand command, Object a, Object b, Object d, Object e) {
    return c(command, new Object[] {a, b, d, e});
  }

  /** A script value: text, int, long, a command (run when read) or a variable operand. */
  static Variant arg(Object value) {
    if (value instanceof String) {
      return new Variant((String) value);
    }
    if (value instanceof Integer) {
      return new Variant(((Integer) value).intValue());
    }
    if (value instanceof Long) {
      return new Variant(((Long) value).longValue());
    }
    if (value instanceof ScriptCommand) {
      return new Variant((ScriptCommand) value);
    }
    return new Variant((Operand2) value);
  }

  /** Reads an operand or command through its own reader from the bytes written. */
  static DataInputStream in(ByteArrayOutputStream bytes) {
    return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
  }

  /** A variable by name (VariableOperand: UTF name). */
  static Operand2 var(String name) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new DataOutputStream(bytes).writeUTF(name);
    VariableOperand v = new VariableOperand();
    v.readFrom(in(bytes), CODEC, FORMAT);
    return v;
  }

  /** A property of an object (PropertyOperand: the object's value, UTF property). */
  static Operand2 prop(Object target, String name) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    arg(target).write(out, CODEC);
    out.writeUTF(name);
    PropertyOperand p = new PropertyOperand();
    p.readFrom(in(bytes), CODEC, FORMAT);
    return p;
  }

  /** A block of commands run in order (CommandBlock: no params, no operands, u16 n, commands). */
  static ScriptCommand block(ScriptCommand[] commands) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeShort(0);
    CODEC.writeCommand(out, null);
    CODEC.writeCommand(out, null);
    Vector list = new Vector();
    for (int i = 0; i < commands.length; i++) {
      list.addElement(commands[i]);
    }
    CODEC.writeCommands(out, list);
    CommandBlock block = new CommandBlock();
    block.load(in(bytes), CODEC, FORMAT);
    return block;
  }

  /** if / while with a body (and else). */
  static ScriptCommand branch(ScriptCommand command, Object condition, ScriptCommand body, ScriptCommand otherwise) {
    c(command, condition);
    command.setFirstOperand(body);
    command.setSecondOperand(otherwise);
    return command;
  }

  /** Sets the text of the current form's item with that id. */
  static ScriptCommand show(String item, Object value) throws IOException {
    return c(new AssignCommand(), prop(c(new ItemAction(), item), "value"), value);
  }

  /** Shows "label: value" in the form's out item. */
  static ScriptCommand out(String label, Object value) throws IOException {
    return show("out", c(new StrFormat(), label + ": %1;", value));
  }

  /** A script: UTF name, flags (0x10: a label follows, the queue it runs on), int length, body. */
  static byte[] script(String name, String label, ScriptCommand[] body) throws IOException {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(data);
    // instructions (TypeList: none, no flag, no index), cache (none), the body block
    new TypeList().writeTo(out, CODEC);
    new VariantList().write(out, CODEC);
    block(body).save(out, CODEC);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream record = new DataOutputStream(bytes);
    record.writeUTF(name);
    record.writeByte(label == null ? 0 : 0x10);
    if (label != null) {
      record.writeUTF(label);
    }
    record.writeInt(data.size());
    data.writeTo(record);
    return bytes.toByteArray();
  }

  /** An item's scripts: on_click only. */
  static byte[][] onClick(ScriptCommand command) throws IOException {
    return new byte[][] {script("on_click", null, new ScriptCommand[] {command})};
  }

  static byte[][] onClick(ScriptCommand[] commands) throws IOException {
    return new byte[][] {script("on_click", null, commands)};
  }

  // ---------------------------------------------------------------- page records

  /** ScriptCollection: u16 n, the scripts. */
  static void scripts(DataOutputStream out, byte[][] scripts) throws IOException {
    out.writeShort(scripts == null ? 0 : scripts.length);
    for (int i = 0; scripts != null && i < scripts.length; i++) {
      out.write(scripts[i]);
    }
  }

  /**
   * A text item (type 1, PageLayout) in the ViewNode record: int header, then the fields of its
   * bits: 0x1 flags (0x01 focusable), 0x4 id, 0x8 value, 0x80 scripts.
   */
  static byte[] text(String id, String value, byte[][] scripts) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(1);
    out.writeInt(0x1 | 0x4 | 0x8 | 0x80);
    out.writeByte(scripts == null ? 0 : 0x01);
    DataUtils.writeNullableString(out, id);
    DataUtils.writeNullableString(out, value);
    scripts(out, scripts);
    return bytes.toByteArray();
  }

  /**
   * A form (Node2: UTF name, nullable label, u8 flags, form scripts, WidgetList) with one container
   * filling it (ItemContainer: name, style, u8 flags 4 = fill, horizontal, one item per line, no
   * spans or column widths, the items, no scripts) and its "back" script.
   */
  static byte[] form(String name, byte[][] items) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeUTF(name);
    DataUtils.writeNullableString(out, null);
    out.writeByte(0);
    scripts(out, name.equals("home") ? null : new byte[][] {script("back", null, new ScriptCommand[] {c(new FormBackAction())})});
    out.writeShort(1);
    DataUtils.writeNullableString(out, name);
    DataUtils.writeNullableString(out, null);
    out.writeByte(4);
    out.writeBoolean(true);
    out.writeShort(1);
    out.writeShort(0);
    out.writeShort(0);
    out.writeShort(0);
    DataUtils.writeShortArray(out, null);
    DataUtils.writeShortArray(out, null);
    out.writeBoolean(false);
    out.writeShort(items.length);
    for (int i = 0; i < items.length; i++) {
      out.write(items[i]);
    }
    scripts(out, null);
    out.writeByte(0);
    return bytes.toByteArray();
  }

  /**
   * The Page record (Page.readFrom): format, app, page, style id and version, caption (base url),
   * path, read-only, resources, no texts but "hello" in "en" and "ru", no variables, page scripts,
   * no page containers, the forms. It is read back into a Page and written with Page.writeTo.
   */
  static byte[] pageRecord(String app, String name, EntryList2 resources, Vector scripts, Vector forms) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeShort(FORMAT);
    out.writeUTF(app);
    out.writeUTF(name);
    out.writeInt(STYLE_ID);
    out.writeInt(StubFiles.VERSION);
    out.writeUTF(BASE);
    out.writeUTF("");
    out.writeBoolean(false);
    resources.write(out);
    out.writeShort(2);
    out.writeUTF("en");
    out.writeShort(1);
    out.writeUTF("hello");
    out.writeUTF("Hello");
    out.writeUTF("ru");
    out.writeShort(1);
    out.writeUTF("hello");
    out.writeUTF("Privet");
    new VariantList().write(out, CODEC);
    out.writeShort(scripts.size());
    for (int i = 0; i < scripts.size(); i++) {
      out.write((byte[]) scripts.elementAt(i));
    }
    out.writeShort(0);
    out.writeByte(0);
    out.writeShort(forms.size());
    for (int i = 0; i < forms.size(); i++) {
      out.write((byte[]) forms.elementAt(i));
    }
    Page page = new Page(null, CODEC);
    page.readFrom(in(bytes));
    bytes.reset();
    page.writeTo(out);
    return bytes.toByteArray();
  }
}
