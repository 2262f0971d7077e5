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
 * page name answers with an echo page showing the request's name/value pairs; a request with a
 * "server_error" pair gets the error alone, no page.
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
      // The page's own files; the fonts are the style's, fetched when it is installed (a second
      // answer for a loaded font would replace it under the text that uses it).
      // sprites.cm and beep.wav by their urls' ids too, so new_sprite finds the sheet loaded and
      // the first player_play has the sound to play.
      int[] files = {StubFiles.PICTURE, StubFiles.SKIN, StubFiles.SPRITES, (BASE + URLS[0]).hashCode(), StubFiles.ANIMATION, StubFiles.SOUND, (BASE + URLS[2]).hashCode()};
      for (int i = 0; i < files.length; i++) {
        resources.getOrAdd(files[i], StubFiles.VERSION, -1, -1, 0x20);
      }
      styles.addElement(new Integer(STYLE_ID));
      Vector forms = new Vector();
      Vector scripts = new Vector();
      if (page.equals("home") || page.length() == 0) {
        homeForms(forms, scripts, request);
      } else if (indexOf(keys, "server_error") != -1) {
        return null;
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
   * and "large" (the RFNT fonts of 12 and 16 px), palettes "light" and "dark" (ground, text,
   * accent, scroll track), element groups drawn in palette colours (a ground, a scroll track and
   * thumb), skins "plain" and "framed" with the nine-patch skin files listed and the widget styles
   * of widgetStyles.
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
      DataUtils.writeShortCountedInts(out, new int[] {0xFFFFFF, 0x000000, 0x3366CC, 0xC8D0DC});
      out.writeUTF("dark");
      DataUtils.writeShortCountedInts(out, new int[] {0x202020, 0xFFFFFF, 0xFFCC00, 0x505050});
      // GroupList: 0 the ground (palette fill 0, outline 2) over the frame (anchor rect B = 2);
      // 1 the scroll track (fill 3) and 2 its thumb (fill 2) over the rect the style hands them
      // (rect C = 4)
      out.writeShort(3);
      group(out, "ground", 2, 16 | 15, 0, 2);
      group(out, "track", 4, 16, 3, 3);
      group(out, "thumb", 4, 16, 2, 2);
      // SequenceSet: skins; the skin files of each are its entries 0 (the nine-patch) and 1 (the
      // progress bar's)
      out.writeShort(0);
      out.writeShort(2);
      String[] skins = {"plain", "framed"};
      for (int i = 0; i < skins.length; i++) {
        out.writeUTF(skins[i]);
        EntryList2 files = new EntryList2();
        files.add(StubFiles.SKIN, StubFiles.VERSION, -1, -1, 0);
        files.add(StubFiles.BAR_SKIN, StubFiles.VERSION, -1, -1, 0);
        files.write(out);
        widgetStyles(out, i == 1);
      }
      StyleDefinition style = new StyleDefinition(null);
      style.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      return style.toBytes();
    } catch (IOException e) {
      StubServer.log("style " + id + " not built: " + e);
      return null;
    }
  }

  /**
   * An element group (ElementGroup: UTF name, u16 n, registry id 1 = BorderElement) of one
   * BorderElement filling the anchor rect: left and top at its start, right and bottom at its far
   * edge (+16), no masks; u16 flags (16 fill, 15 all edges in the edge colour), palette indices
   * of the fill and the edge.
   */
  static void group(DataOutputStream out, String name, int rect, int flags, int fill, int edge) throws IOException {
    out.writeUTF(name);
    out.writeShort(1);
    out.writeByte(1);
    out.writeShort(rect);
    out.writeShort(rect);
    out.writeShort(rect | 16);
    out.writeShort(rect | 16);
    for (int i = 0; i < 4; i++) {
      out.writeShort(0);
    }
    out.writeShort(flags);
    out.writeByte(fill);
    out.writeByte(edge);
  }

  /**
   * The widget styles of a skin (WidgetStyle: UTF name, long mask of the fields written, the
   * fields in mask order): "label" (the objs' labels) all at defaults; "form", the page's
   * containers, filling the form (bits 12 and 14: minimum width and height 100 %, 201) with a
   * scroll gap of 6 px (bit 18) and the scroll track and thumb groups over the content (bits 32,
   * 34: down sprites of parts 3 and 4), on the ground group (bit 25: up sprite of part 0) or, when
   * framed, on the nine-patch skin (bit 23: skin entry 0) over white (bit 21); "bar", the docked bar, as wide as the
   * form on a ground colour (bit 21: one colour); "progress_back" and "progress_fore", the
   * loading progress bar's nine-patches (skin entries 0 and 1).
   */
  static void widgetStyles(DataOutputStream out, boolean framed) throws IOException {
    out.writeShort(5);
    out.writeUTF("label");
    out.writeLong(0);
    out.writeUTF("form");
    out.writeLong(1L << 12 | 1L << 14 | 1L << 18 | (framed ? 1L << 21 | 1L << 23 : 1L << 25) | 1L << 32 | 1L << 34);
    out.writeShort(201);
    out.writeShort(201);
    out.writeByte(6);
    if (framed) {
      // white under the nine-patch's round corners
      DataUtils.writeByteCountedInts(out, new int[] {0xFFFFFF});
    }
    // skin entry 0 (framed) or group 0, then groups 1 and 2
    out.writeShort(0);
    out.writeShort(1);
    out.writeShort(2);
    out.writeUTF("bar");
    out.writeLong(1L << 12 | 1L << 21);
    out.writeShort(201);
    DataUtils.writeByteCountedInts(out, new int[] {0xB0C4DE});
    String[] bars = {"progress_back", "progress_fore"};
    for (int i = 0; i < bars.length; i++) {
      out.writeUTF(bars[i]);
      out.writeLong(1L << 23);
      out.writeShort(i);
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

  static int indexOf(String[] keys, String key) {
    for (int i = 0; i < keys.length; i++) {
      if (keys[i].equals(key)) {
        return i;
      }
    }
    return -1;
  }

  // ---------------------------------------------------------------- the home page

  static void homeForms(Vector forms, Vector scripts, String request) throws IOException {
    String[] groups = {"J2 offline page", "J3 handshake", "J4 page display", "J5 resources", "J6 keys, pointer",
        "J7 forms", "J8 containers, items", "J9 script language", "J10 calls, queues", "J11 server, pages",
        "J12 cookies", "J13 files", "J14 text input", "J15 sprites, tracks", "J16 look and feel", "J17 sound",
        "J18 device info", "J19 messaging", "J20 life cycle"};
    byte[][] menu = new byte[groups.length + 1][];
    menu[0] = text("out", "J1 home: " + request, null);
    for (int i = 0; i < groups.length; i++) {
      menu[i + 1] = text("j" + (i + 2), groups[i], onClick(c(new FormOpenAction(), "j" + (i + 2), 1, 1, 0)));
    }
    forms.addElement(form("home", menu));
    Variable page = prop(c(new FormAction()), "page");
    forms.addElement(jobForm("j2", new Object[] {
        "save as offline", out("saved", c(new PageSave(), page, "offline")),
        "offline exists", out("exists", c(new PageExists(), "offline"))}));
    forms.addElement(jobForm("j3", new Object[] {
        "versions", out("client", c(new StrFormat(), new Object[] {"%1; min %2; last %3;", c(new SysClientVersionFunction()),
            c(new SysClientVersionMinFunction()), c(new SysClientVersionLastFunction())})),
        "update url", out("url", c(new SysClientUrlFunction())),
        "device id", out("dsid", c(new SysOsPropFunction(), "dsid"))}));
    // a bar docked at the top over a grid of three columns, a slider and a long list that scrolls
    byte[][] cells = new byte[9][];
    for (int k = 0; k < cells.length; k++) {
      cells[k] = text("c" + k, "c" + k, onClick(out("cell", "c" + k)));
    }
    byte[][] lines = new byte[12][];
    lines[0] = text("out", "J4", null);
    lines[1] = text("i1", "progress bar", onClick(block(new ScriptCommand[] {
        c(new FormLoadingProgressAction(), new Object[] {c(new FormAction()), 8, 200, 160, 10, "progress_back", "progress_fore"}),
        out("progress", "set")})));
    lines[2] = slider("slider", 40);
    // the bar is drawn on this form while the home page comes in (slowed by StubServer's pause)
    lines[3] = text("i3", "load home page", onClick(c(new ServerRequest(), "home")));
    for (int k = 4; k < lines.length; k++) {
      lines[k] = text("i" + k, "line " + k, onClick(out("line", String.valueOf(k))));
    }
    forms.addElement(formOf("j4", new byte[][] {container("bar", 2, 1, new byte[][] {text("title", "J4 page display", null)}),
        container("grid", 2, 3, cells), container("j4", 4, 1, lines)}));
    forms.addElement(form("j5", new byte[][] {text("out", "J5", null),
        text("i1", "wait for files", onClick(out("loaded", c(new SysWaitLoadingFunction())))),
        skinned("i2", "skinned item", onClick(out("skin", "nine-patch")))}));
    forms.addElement(jobForm("j6", new Object[] {
        "key 1: hotkey", out("hotkey", "1"),
        "key f1: soft key", out("hotkey", "f1"),
        "select or tap", out("select", "on_click"),
        "item 3", out("select", "item 3"),
        "item 4", out("select", "item 4")}));
    forms.addElement(jobForm("j7", new Object[] {
        "popup", c(new FormPopupAction(), new Object[] {"pop", 16, 60, 144, 90}),
        "form id", out("form", prop(c(new FormAction()), "id")),
        "open j8", c(new FormOpenAction(), "j8", 1, 1, 0),
        "back", c(new FormBackAction()),
        "clear stack, home", block(new ScriptCommand[] {c(new FormClearStackAction(), "home"), c(new FormOpenAction(), "home")})}));
    forms.addElement(form("pop", new byte[][] {
        text("out", "popup", null),
        text("i1", "close popup", onClick(c(new ClosePopupAction()))),
        text("i2", "close popups", onClick(c(new ClosePopupsAction())))}));
    Object list = c(new ContainerCommand(), "j8");
    Object obj1 = c(new ObjectGet(), c(new ItemAction(), "objs"), 1);
    Object obj2 = c(new ObjectGet(), c(new ItemAction(), "objs"), 2);
    forms.addElement(jobForm("j8", new Object[] {
        "count items", out("items", prop(list, "itemCount")),
        "item 1 text", out("item 1", prop(c(new ItemByIndexAction(), list, 1), "value")),
        "copy item 1", out("copied", prop(c(new ItemCopyTo(), new Object[] {c(new ItemAction(), "i1"), list, 0, 9, 0}), "value")),
        "remove last", out("removed", c(new ItemRemove(), c(new ItemByIndexAction(), list, c(new MathSub(), prop(list, "itemCount"), 1)))),
        "focus item 1", out("focus", c(new ItemFocus(), c(new ItemAction(), "i1"))),
        "clone item 1", out("clone", prop(c(new ItemCloneAction(), c(new ItemAction(), "i1")), "value")),
        "cell, visible", out("found", c(new StrFormat(), "%1; / %2;", prop(c(new ItemByCellAction(), list, 0, 2), "value"),
            prop(c(new ItemByVisibleIndexAction(), list, 3), "value"))),
        "copy, move, remove", out("items", c(new StrFormat(), new Object[] {"%1; %2; %3;",
            c(new ItemsCopyTo(), new Object[] {list, list, 0, 1, 0}), c(new ItemsMoveTo(), new Object[] {list, list, 0, 1, 0}),
            c(new ItemsRemoveRange(), list, c(new MathSub(), prop(list, "itemCount"), 2), 2)})),
        "container focus", out("container", c(new StrFormat(), "%1; %2;", c(new ContainerFocusCommand(), list),
            c(new ContainerFocusNextCommand(), 0))),
        "obj value", block(new ScriptCommand[] {c(new ObjectValueSet(), obj1, 1, 7),
            out("obj 1", c(new StrFormat(), "%1; value %2;", prop(obj1, "id"), c(new ObjectValueGet(), obj1, 1)))}),
        "obj focus", out("obj focus", c(new ObjectFocus(), obj2))},
        objects("objs", "objs:", onClick(out("objs", prop(prop(c(new FormAction()), "focusedItem"), "id"))))));
    Variable i = var("i");
    Variable a = var("a");
    forms.addElement(jobForm("j9", new Object[] {
        "math", out("math", c(new StrFormat(), new Object[] {"%1; %2; %3; %4;", c(new MathAdd(), 2, 3), c(new MathMul(), 4, 5),
            c(new MathDiv(), 17, 5), c(new MathMod(), 17, 5)})),
        "strings", out("str", c(new StrFormat(), new Object[] {"%1; %2; %3; %4;", c(new StrUpperFunction(), "abc"),
            c(new StrReplaceFunction(), "a-b", "-", "+"), c(new StrLenFunction(), "hello"), c(new StrMidFunction(), "abcdef", 2, 3)})),
        "logic", out("logic", c(new StrFormat(), new Object[] {"%1; %2; %3; %4;", c(new LogicAnd(), 1, 0), c(new LogicOr(), 1, 0),
            c(new BinaryAndCommand(), 12, 10), c(new BinaryXorCommand(), 12, 10)})),
        "loop", block(new ScriptCommand[] {c(new VarCommand(), "i", 0),
            branch(new WhileAction(), c(new MathCmpLess(), i, 5), c(new MathIncrementLeft(), i), null),
            branch(new IfAction(), c(new MathCmpEqual(), i, 5), out("loop", "i = 5"), out("loop", i))}),
        "array", block(new ScriptCommand[] {c(new VarCommand(), "a"), c(new AssignCommand(), a, c(new ArrayCommand(), "x", "y", "z")),
            out("array", c(new StrFormat(), new Object[] {"%1; %2; %3;", c(new ArrayItemCommand(), a, 1),
                c(new IndexOfCommand(), a, "z"), c(new ArrayNextCommand(), a, "x")}))}),
        "types", out("types", c(new StrFormat(), new Object[] {"%1; %2; %3; %4; %5;", c(new IntCommand(), "42"),
            c(new LongCommand(), "7"), c(new IsNullCommand(), var("none")), c(new IsTypeCommand(), c(new FormAction()), "form"),
            c(new ObjTypeCommand(), c(new FormAction()))})),
        "page variable", block(new ScriptCommand[] {c(new VarPageCommand(), "seen", "yes"), out("var_page", var("seen"))})}));
    scripts.addElement(script("answer", null, new ScriptCommand[] {c(new ReturnCommand(), 42)}));
    scripts.addElement(script("worker", null, new ScriptCommand[] {c(new SysSleepFunction(), 300), out("thread", "done")}));
    scripts.addElement(script("queued", "q1", new ScriptCommand[] {out("queue", "ran on q1")}));
    forms.addElement(jobForm("j10", new Object[] {
        "exec_fn", out("fn", c(new ExecFnAction(), "answer")),
        "exec_thread", block(new ScriptCommand[] {out("thread", "started"), c(new ExecThreadAction(), "worker")}),
        "queue", block(new ScriptCommand[] {c(new SysQueNewFunction(), "q1"), c(new ExecFnAction(), "queued")}),
        "stop queue", out("stopped", c(new SysQueStopFunction(), "q1")),
        "sync_render", block(new ScriptCommand[] {c(new SyncRenderCommand()), out("sync", "rendered")}),
        "exec_script", c(new ExecScriptAction(), c(new ItemAction(), "i1"), "on_click"),
        "que", block(new ScriptCommand[] {c(new SetQueCommand(), "q2"), out("que", "q2")})}));
    forms.addElement(jobForm("j11", new Object[] {
        "server request", c(new ServerRequest(), new Object[] {"echo", "name", "Ann", "server_var", "color=red"}),
        "page_load", c(new PageLoad(), new Object[] {"echo2", "echo2", "app", "k", "v"}),
        "server error", c(new ServerRequest(), "echo", "server_error", "stand-in error"),
        "save page", out("saved", c(new PageSave(), page, "saved")),
        "saved exists", out("exists", c(new PageExists(), "saved")),
        "unload saved", out("unloaded", c(new PageUnload(), "saved")),
        "disconnect", block(new ScriptCommand[] {c(new ServerDisconnect()), out("server", "disconnected")})}));
    forms.addElement(jobForm("j12", new Object[] {
        "set cookie", out("set", c(new CookieSetCommand(), "prefs", "name", "Ann")),
        "get cookie", out("cookie", c(new CookieGetCommand(), "prefs", "name", "none")),
        "reset cookies", out("reset", c(new CookieResetCommand(), "prefs"))}));
    forms.addElement(jobForm("j13", new Object[] {
        "create file", out("created", c(new FileCreateFunction(), "notes.txt", "hello")),
        "file exists", out("exists", c(new FileExistsFunction(), "notes.txt"))}));
    forms.addElement(jobForm("j14", new Object[] {
        "input", out("typed", c(new InputAction(), new Object[] {"abc", "text", 20, "Name", "Type a name", "OK", "Cancel"})),
        "lock input 1 s", block(new ScriptCommand[] {c(new SysInputLockFunction()), c(new SysSleepFunction(), 1000),
            c(new SysInputUnlockFunction()), out("input", "unlocked")})}));
    Object label = c(new ElemCommand(), obj1, 10);
    forms.addElement(jobForm("j15", new Object[] {
        "new sprite", out("sprite", c(new ObjTypeCommand(), c(new ElemPutAction(), new Object[] {obj1, 60, 20,
            c(new NewSpriteAction(), "sprites.cm#ball")}))),
        "animation", out("animation", c(new ObjTypeCommand(), c(new NewSpriteAction(), "spin.anim"))),
        "label", out("label", c(new StrFormat(), "%1; id %2;", c(new ObjTypeCommand(), label), prop(label, "id"))),
        "move label", out("moved", c(new ElemMoveRelCommand(), new Object[] {label, 20, 0, 500})),
        "flip label", out("flipped", c(new ElemFlipCommand(), new Object[] {obj1, 10, -1, 300, 10})),
        "put sprite", out("put", c(new ObjTypeCommand(), c(new ElemPutAction(), new Object[] {obj2, 30, 20,
            c(new NewSpriteAction(), "spin.anim")})))},
        objects("objs", "objs:", null)));
    forms.addElement(jobForm("j16", new Object[] {
        "language ru", block(new ScriptCommand[] {c(new SysLangSetFunction(), "ru"),
            out("lang", c(new StrFormat(), "%1; %2;", c(new SysLangFunction()), c(new SysTextFunction(), "hello")))}),
        "large font", block(new ScriptCommand[] {c(new SysFontsetSetFunction(), "large"), out("fontset", c(new SysFontsetFunction()))}),
        "dark palette", block(new ScriptCommand[] {c(new SysPaletteSetFunction(), "dark"), out("palette", c(new SysPaletteFunction()))}),
        "framed skin", block(new ScriptCommand[] {c(new SysSkinSetFunction(), "framed"), out("skin", c(new SysSkinFunction()))}),
        "portrait", block(new ScriptCommand[] {c(new OrientationPortraitCommand()), out("orientation", "portrait")})}));
    Variable p = var("p");
    forms.addElement(jobForm("j17", new Object[] {
        "play sound", block(new ScriptCommand[] {c(new VarCommand(), "p"), c(new AssignCommand(), p, c(new PlayerNew(), "beep.wav", 1)),
            c(new PlayerPlay(), p), c(new PlayerClickSet(), p), out("player", c(new ObjTypeCommand(), p))}),
        "sound on/off", block(new ScriptCommand[] {c(new SoundSetFunction(), c(new LogicNot(), c(new SoundGetFunction()))),
            out("sound", c(new SoundGetFunction()))}),
        "vibra on/off", block(new ScriptCommand[] {c(new VibraSetFunction(), c(new LogicNot(), c(new VibraGetFunction()))),
            out("vibra", c(new VibraGetFunction()))}),
        "click sound", block(new ScriptCommand[] {c(new VarCommand(), "p"), c(new AssignCommand(), p, c(new PlayerNew(), "beep.wav", 1)),
            c(new PlayerClickSet(), p), out("click", c(new ObjTypeCommand(), p))})}));
    forms.addElement(jobForm("j18", new Object[] {
        "app prop", out("app-name", c(new SysAppPropFunction(), "app-name")),
        "device", out("device", c(new StrFormat(), new Object[] {"%1; %2; %3;", c(new SysDeviceFunction()), c(new SysOsFunction()),
            c(new SysLocaleFunction())})),
        "time", out("time", c(new SysTimeFunction())),
        "screen", out("screen", c(new StrFormat(), "%1;x%2;", c(new SysWidthFunction()), c(new SysHeightFunction()))),
        "view", out("view", c(new StrFormat(), new Object[] {"%1; %2; %3; %4; %5;", c(new ViewIdFunction()), c(new ViewXFunction()),
            c(new ViewYFunction()), c(new ViewWidthFunction()), c(new ViewHeightFunction())}))}));
    forms.addElement(jobForm("j19", new Object[] {
        "sms", out("sms", c(new StrFormat(), "%1; %2;", c(new SmsSupported()), c(new SmsSend(), "+100", "hi"))),
        "share", out("share", c(new ShareMsgFunction(), "Share", "Hi there", "a & b = c")),
        "open url", out("url", c(new UrlOpenFunction(), "http://127.0.0.1/")),
        "contacts", block(new ScriptCommand[] {c(new VarCommand(), "n"), c(new AssignCommand(), var("n"), c(new ContactsInfoCommand(), "name")),
            c(new VarCommand(), "t"), c(new AssignCommand(), var("t"), c(new ContactsInfoCommand(), "phone")),
            out("contacts", c(new StrFormat(), new Object[] {"%1; %2; %3;, %4; %5;", c(new ContactInfoAccessCommand(), "phone"),
                c(new ArrayItemCommand(), var("n"), 0), c(new ArrayItemCommand(), var("t"), 0),
                c(new ArrayItemCommand(), var("n"), 1), c(new ArrayItemCommand(), var("t"), 1)}))}),
        "upload image", out("upload", c(new UploadImageFunction(), "file:///c/pic.png", 64, 48)),
        "precache port", out("precache", c(new PrecachePortFunction(), "app"))}));
    forms.addElement(jobForm("j20", new Object[] {
        "exit", c(new SysExitFunction())}));
  }

  static byte[] jobForm(String name, Object[] items) throws IOException {
    return jobForm(name, items, null);
  }

  /** A job form: the out item, the extra item, then one item per label and on_click command. */
  static byte[] jobForm(String name, Object[] items, byte[] extra) throws IOException {
    int first = extra == null ? 1 : 2;
    byte[][] records = new byte[items.length / 2 + first][];
    records[0] = text("out", name.toUpperCase(), null);
    if (extra != null) {
      records[1] = extra;
    }
    for (int i = 0; i < items.length; i += 2) {
      // "key 1: ..." makes 1 the item's hotkey
      String label = (String) items[i];
      String hotkey = label.startsWith("key ") ? label.substring(4, label.indexOf(':')) : null;
      records[i / 2 + first] = text("i" + (i / 2 + 1), label, onClick((ScriptCommand) items[i + 1]), hotkey);
    }
    return form(name, records);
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
    return new Variant((Variable) value);
  }

  /** Reads an operand or command through its own reader from the bytes written. */
  static DataInputStream in(ByteArrayOutputStream bytes) {
    return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
  }

  /** A variable by name (VariableOperand: UTF name). */
  static Variable var(String name) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new DataOutputStream(bytes).writeUTF(name);
    VariableOperand v = new VariableOperand();
    v.readFrom(in(bytes), CODEC, FORMAT);
    return v;
  }

  /** A property of an object (PropertyOperand: the object's value, UTF property). */
  static Variable prop(Object target, String name) throws IOException {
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
   * bits: 0x1 flags (0x01 focusable), 0x4 id, 0x8 value, 0x20 state colours (normal, focused,
   * expanded, focused in an unfocused container), 0x80 scripts. Items without scripts are grey.
   */
  static byte[] text(String id, String value, byte[][] scripts) throws IOException {
    return text(id, value, scripts, null);
  }

  /**
   * A text item drawn on the nine-patch skin: 0x4000 the image (index 0 of its layers) and
   * 0x10000 its layers (EntryList2: the skin file).
   */
  static byte[] skinned(String id, String value, byte[][] scripts) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(1);
    out.writeInt(0x1 | 0x4 | 0x8 | 0x80 | 0x4000 | 0x10000);
    out.writeByte(0x01);
    DataUtils.writeNullableString(out, id);
    DataUtils.writeNullableString(out, value);
    scripts(out, scripts);
    out.writeShort(0);
    EntryList2 layers = new EntryList2();
    layers.add(StubFiles.SKIN, StubFiles.VERSION, -1, -1, 0x20);
    layers.write(out);
    return bytes.toByteArray();
  }

  /**
   * An item 140 x 20 px with two objs side by side (0x400, ItemList: u16 n, the objs, u16 current (none),
   * u8 draw passes, u8 flags). Each obj: int id, int flags, short x, y, z, byte-counted values,
   * its Bounds (u16 n, then type 2 = Sprite: BaseObject (int tag, int flags, u8 layer, short dx,
   * dy, int next tag, int next index), UTF text, UTF style, u16 fixed width and height, u8 lines).
   */
  static byte[] objects(String id, String value, byte[][] scripts) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(1);
    out.writeInt(0x1 | 0x4 | 0x8 | 0x80 | 0x400 | 0x800 | 0x1000);
    out.writeByte(0x01);
    DataUtils.writeNullableString(out, id);
    DataUtils.writeNullableString(out, value);
    scripts(out, scripts);
    out.writeShort(2);
    for (int i = 1; i <= 2; i++) {
      out.writeInt(i);
      out.writeInt(0);
      out.writeShort(i * 40);
      out.writeShort(0);
      out.writeShort(0);
      DataUtils.writeByteCountedInts(out, new int[] {i, 0});
      out.writeShort(1);
      out.writeByte(2);
      out.writeInt(i * 10);
      // visible mode 1 (always) in bits 9-12
      out.writeInt(1 << 9);
      out.writeByte(0);
      out.writeShort(0);
      out.writeShort(0);
      out.writeInt(-1);
      out.writeInt(-1);
      out.writeUTF(i == 1 ? "[A]" : "[B]");
      out.writeUTF("label");
      out.writeShort(0);
      out.writeShort(0);
      out.writeByte(1);
    }
    out.writeShort(0xFFFF);
    out.writeByte(1);
    out.writeByte(0);
    // fixed width and height (0x800, 0x1000): 140 x 20 px
    out.writeShort(140 << 1);
    out.writeShort(20 << 1);
    return bytes.toByteArray();
  }

  /** The same with a hotkey (0x40): a key name, or a typed character, that runs on_click. */
  static byte[] text(String id, String value, byte[][] scripts, String hotkey) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(1);
    out.writeInt(0x1 | 0x4 | 0x8 | 0x20 | (hotkey == null ? 0 : 0x40) | 0x80);
    out.writeByte(scripts == null ? 0 : 0x01);
    DataUtils.writeNullableString(out, id);
    DataUtils.writeNullableString(out, value);
    DataUtils.writeByteCountedInts(out, scripts == null ? new int[] {0xE0E0E0, 0, 0, 0} : new int[] {0xFFFFFF, 0xAACCFF, 0xFFFFFF, 0xAACCFF});
    if (hotkey != null) {
      DataUtils.writeNullableString(out, hotkey);
    }
    scripts(out, scripts);
    return bytes.toByteArray();
  }

  /**
   * A form (Node2: UTF name, nullable label, u8 flags, form scripts, WidgetList) with one container
   * filling it (ItemContainer: name, style, u8 flags 4 = fill, horizontal, one item per line, no
   * spans or column widths, the items, no scripts) and its "back" script.
   */
  static byte[] form(String name, byte[][] items) throws IOException {
    return formOf(name, new byte[][] {container(name, 4, 1, items)});
  }

  /**
   * A form (Node2: UTF name, nullable label, u8 flags, form scripts (its "back" script), WidgetList:
   * u16 n, the containers, u8 0 (no tab order)).
   */
  static byte[] formOf(String name, byte[][] containers) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeUTF(name);
    DataUtils.writeNullableString(out, null);
    out.writeByte(0);
    // the back key and the right soft key (f2, which the phone has) go back
    scripts(out, name.equals("home") ? null : new byte[][] {script("back", null, new ScriptCommand[] {c(new FormBackAction())}),
        script("f2", null, new ScriptCommand[] {c(new FormBackAction())})});
    out.writeShort(containers.length);
    for (int i = 0; i < containers.length; i++) {
      out.write(containers[i]);
    }
    out.writeByte(0);
    return bytes.toByteArray();
  }

  /**
   * A container (ItemContainer: nullable name and style, u8 flags (dock: 2 top, 4 fill), horizontal,
   * items per line, row height, column and row spans, no column widths or row heights, no auto fit,
   * u16 n, the items, no scripts). A docked one has the style "bar", the others "form".
   */
  static byte[] container(String name, int dock, int columns, byte[][] items) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    DataUtils.writeNullableString(out, name);
    DataUtils.writeNullableString(out, dock == 2 ? "bar" : "form");
    out.writeByte(dock);
    out.writeBoolean(true);
    out.writeShort(columns);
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
    return bytes.toByteArray();
  }

  /**
   * A slider item: a focusable item (ViewNode, type 0) with its marker picture in its layers
   * (0x10000) and a track (0x20000: short row (the marker's layer), short column, long position,
   * long start, long end, no value item, no format, long step, char separator).
   */
  static byte[] slider(String id, int position) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(0);
    out.writeInt(0x1 | 0x4 | 0x20 | 0x1000 | 0x10000 | 0x20000);
    out.writeByte(0x01);
    DataUtils.writeNullableString(out, id);
    DataUtils.writeByteCountedInts(out, new int[] {0xE0E0E0, 0xAACCFF, 0, 0xAACCFF});
    out.writeShort(16 << 1);
    EntryList2 layers = new EntryList2();
    layers.add(StubFiles.PICTURE + 1, StubFiles.VERSION, 8, 8, 0x20);
    layers.write(out);
    out.writeShort(0);
    out.writeShort(-1);
    out.writeLong(position);
    out.writeLong(0);
    out.writeLong(100);
    out.writeBoolean(false);
    out.writeBoolean(false);
    out.writeLong(10);
    out.writeChar(' ');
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
