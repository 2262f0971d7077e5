/*
 * Converts script parts to and from streams by numeric type id, and runs lists of commands. There
 * are three prototype tables, for commands, operands and variables, and each gives an item its id
 * by its position. To write, the id is found by exact class and written as an unsigned short
 * before the item's own payload. To read, a fresh instance is built from the prototype at that id
 * and reads its payload with the stream format version. Commands and operands use 0xFFFF for a
 * null entry. execute walks a command vector for a ScriptRunner, follows its pause, suspend and
 * stop bits, and turns any failure into a reported error and a rethrown exception.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ScriptSerializer {
    public static final String[] helpTexts = new String[] { "n", "",
            "next line", "quote", "", "'", "quotes", "", "\"", "left", "",
            "text align left", "center", "", "text align center", "right", "",
            "text align right",
            "img",
            "id=<int> / url=<string>; [size = [orig] / norm / max / <int>x<int> ;] [crop= [on] / off ;] [src_size=WxH;] ",
            "insert image by id or url with original / normilized / maximized / specified (WxH) size, if size not original then can set crop (crop by default is on)",
            "fnt",
            "name",
            "set font by 'name' from style of page", "fnt", "default",
            "set default font of skin (or of style if skin not defined or font in skin not definded)",

            "*", "",
            "bbcode printer. example {*:n} will be processed to simple text {n},  {*:img: fileId=4234} -> {img: fileId=4234}" };

    // The position in this array is the type id written to the stream
    private static final ScriptCommand[] commandPrototypes =
            new ScriptCommand[] {
                                    new CommandBlock(), // 0
                                    new ReturnCommand(), // 1
                                    new ArrayCommand(), // 2
                                    new ArrayDeleteCommand(), // 3
                                    new ArrayItemCommand(), // 4
                                    new ArrayShuffleCommand(), // 5
                                    new IfAction(), // 6
                                    new VarCommand(), // 7
                                    new VarPageCommand(), // 8
                                    new IntCommand(), // 9
                                    new LongCommand(), // 10
                                    new IsNullCommand(), // 11
                                    new IsTypeCommand(), // 12
                                    new ObjTypeCommand(), // 13

                                    new AssignCommand(), // 14
                                    new BinaryAndCommand(), // 15
                                    new BinaryNotCommand(), // 16
                                    new BinaryOrCommand(), // 17
                                    new BinaryXorCommand(), // 18
                                    new ContainerCommand(), // 19
                                    new ContainerFocusCommand(), // 20
                                    new ContainerFocusNextCommand(), // 21
                                    new ContainerFocusPrevCommand(), // 22
                                    new ExecContainerSelectionAction(), // 23
                                    new ExecFnAction(), // 24
                                    new ExecScriptAction(), // 25
                                    new ExecThreadAction(), // 26
                                    new FormAction(), // 27
                                    new FormBackAction(), // 28
                                    new FormClearStackAction(), // 29
                                    new FormLoadingProgressAction(), // 30
                                    new FormOpenAction(), // 31
                                    new FormPopupAction(), // 32
                                    new ItemAction(), // 33
                                    new ItemByCellAction(), // 34
                                    new ItemByIndexAction(), // 35
                                    new ItemByVisibleIndexAction(), // 36
                                    new ItemCloneAction(), // 37
                                    new ItemCopyTo(), // 38
                                    new ItemFocus(), // 39
                                    new ItemMoveTo(), // 40
                                    new ItemRemove(), // 41
                                    new ItemsCopyTo(), // 42
                                    new ItemsMoveTo(), // 43
                                    new ItemsRemoveAll(), // 44
                                    new ItemsRemoveRange(), // 45
                                    new ObjectGet(), // 46
                                    new ObjectFocus(), // 47
                                    new ObjectValueGet(), // 48
                                    new ObjectValueSet(), // 49
                                    new ElemCommand(), // 50
                                    new ElemFlipCommand(), // 51
                                    new ElemMoveCommand(), // 52
                                    new ElemMoveRelCommand(), // 53
                                    new ElemMoveToCommand(), // 54
                                    new ElemPutAction(), // 55
                                    new InputAction(), // 56
                                    new InputCancelAction(), // 57
                                    new InputInsertAction(), // 58
                                    new InputRestoreAction(), // 59
                                    new ClosePopupAction(), // 60
                                    new ClosePopupsAction(), // 61
                                    new NewSpriteAction(), // 62
                                    new LogicAnd(), // 63
                                    new LogicNot(), // 64
                                    new LogicOr(), // 65
                                    new LogicXor(), // 66
                                    new MathAbs(), // 67
                                    new MathAdd(), // 68
                                    new MathAddAndAssign(), // 69
                                    new MathCmpEqual(), // 70
                                    new MathCmpGreater(), // 71
                                    new MathCmpGreaterEqual(), // 72
                                    new MathCmpLess(), // 73
                                    new MathCmpLessEqual(), // 74
                                    new MathCmpNotEqual(), // 75
                                    new MathCmpRange(), // 76
                                    new MathDecLeft(), // 77
                                    new MathDecRight(), // 78
                                    new MathDiv(), // 79
                                    new MathDivAndAssign(), // 80
                                    new MathEnsureRange(), // 81

                                    new MathIncrementLeft(), // 82
                                    new MathIncrementRight(), // 83
                                    new MathMax(), // 84
                                    new MathMin(), // 85
                                    new MathMod(), // 86
                                    new MathModAndAssign(), // 87
                                    new MathMul(), // 88
                                    new MathMulAndAssign(), // 89
                                    new MathNeg(), // 90
                                    new MathRandom(), // 91
                                    new MathSub(), // 92
                                    new MathSubAndAssign(), // 93
                                    new PageExists(), // 94
                                    new PageLoad(), // 95
                                    new PageSave(), // 96
                                    new PageUnload(), // 97
                                    new SyncRenderCommand(), // 98
                                    new ServerDisconnect(), // 99
                                    new ServerRequest(), // 100
                                    new SmsSend(), // 101
                                    new SmsSupported(), // 102
                                    new StrEquals(), // 103
                                    new StrFormat(), // 104
                                    new StrIndex(), // 105
                                    new StrLeft(), // 106
                                    new StrLenFunction(), // 107
                                    new StrLowerFunction(), // 108
                                    new StrMidFunction(), // 109

                                    new StrNumShortFunction(), // 110
                                    new StrNumFmtFunction(), // 111
                                    new StrReplaceFunction(), // 112
                                    new StrRightFunction(), // 113
                                    new StrTrimFunction(), // 114
                                    new StrUpperFunction(), // 115
                                    new SysAppPropFunction(), // 116
                                    new SysDeviceFunction(), // 117
                                    new SysExitFunction(), // 118
                                    new SysInputLockFunction(), // 119

                                    new SysInputUnlockFunction(), // 120
                                    new SysOsFunction(), // 121
                                    new SysOsPropFunction(), // 122
                                    new SysTextFunction(), // 123
                                    new SysTimeFunction(), // 124
                                    new SysSleepFunction(), // 125
                                    new SysQueNewFunction(), // 126
                                    new SysQueStopFunction(), // 127
                                    new SysWaitLoadingFunction(), // 128
                                    new UrlOpenFunction(), // 129

                                    new SysClientUrlFunction(), // 130
                                    new SysClientVersionFunction(), // 131
                                    new SysClientVersionLastFunction(), // 132
                                    new SysClientVersionMinFunction(), // 133
                                    new SysFontsetFunction(), // 134
                                    new SysFontsetSetFunction(), // 135
                                    new SysLangSetFunction(), // 136
                                    new SysLangFunction(), // 137
                                    new SysPaletteFunction(), // 138
                                    new SysPaletteSetFunction(), // 139

                                    new SysSkinFunction(), // 140
                                    new SysSkinSetFunction(), // 141
                                    new SysWidthFunction(), // 142
                                    new SysHeightFunction(), // 143
                                    new ViewIdFunction(), // 144
                                    new ViewXFunction(), // 145
                                    new ViewYFunction(), // 146
                                    new ViewWidthFunction(), // 147
                                    new ViewHeightFunction(), // 148
                                    new ContactInfoAccessCommand(), // 149


                                    new ContactsInfoCommand(), // 150
                                    new SetQueCommand(), // 151
                                    new CookieGetCommand(), // 152
                                    new CookieSetCommand(), // 153
                                    new CookieResetCommand(), // 154
                                    new ArrayNextCommand(), // 155
                                    new ArrayPrevCommand(), // 156
                                    new IndexOfCommand(), // 157
                                    new PlayerNew(), // 158
                                    new PlayerPlay(), // 159

                                    new PlayerClose(), // 160
                                    new OrientationAutoCommand(), // 161
                                    new OrientationPortraitCommand(), // 162
                                    new OrientationLandscapeCommand(), // 163
                                    new WhileAction(), // 164
                                    new PlayerClickSet(), // 165
                                    new SetFlagCommand(), // 166
                                    new ShareMsgFunction(), // 167
                                    new UploadImageFunction(), // 168
                                    new SysLocaleFunction(), // 169
                                    new SoundGetFunction(), // 170
                                    new SoundSetFunction(), // 171
                                    new VibraGetFunction(), // 172
                                    new VibraSetFunction(), // 173
                                    new FileExistsFunction(), // 174

                                    new FileCreateFunction(), // 175
                                    new PrecachePortFunction(), // 176


            };

    /**
     * As with commands, the position is the id writeObject writes and readObject reads, so
     * inserting or reordering entries changes how stored scripts decode. createObject instantiates
     * each entry's class by reflection, so these classes need an accessible no-argument
     * constructor.
     */
    private static final Operand[] objectPrototypes =
            new Operand[] {
                                new ArgumentRef(), // 0
                                new ObjectRef(), // 1
                                new AppValue(), // 2
                                new PageProperties(), // 3
                                new FormAdapter(), // 4
                                new ContainerAdapter(), // 5
                                new ItemAdapter(), // 6
                                new ObjProperties(), // 7
                                new ProgressProperties(), // 8
                                new SpriteProperties(), // 9
                                new LabelAdapter(), // 10
                                new ArrayValue(), // 11
                                new PlayerProperties(), // 12
            };

    /**
     * Variable prototypes, indexed by the id writeVariable writes and readVariable reads; like the
     * operand table, only each entry's class is used, to build new instances by reflection.
     */
    private static final Variable[] variablePrototypes =
            new Variable[] {
                                    new ResultOperand(), // 0
                                    new ArgumentOperand(), // 1
                                    new VariableOperand(), // 2
                                    new FrameSlotOperand(), // 3
                                    new PropertyOperand(), // 4
                                    new OwnerOperand(), // 5
                                    new SenderOperand(), // 6
            };

    /**
     * getName of each command prototype at the index of its type id, filled once by the
     * constructor.
     */
    private String[] commandNames;
    private ScriptCommand[] commands;
    /**
     * Held as Object arrays but indexed by the same ids; createObject and createVariable use only
     * each element's class.
     */
    private Object[] objects;
    private Object[] variables;
    private final VariantList cache;
    private CallHandler engine;
    /**
     * Overwritten by every construction, so it refers to the most recently built serializer, such
     * as the one from the latest create call.
     */
    public static ScriptSerializer instance;

    /**
     * Stores the given arrays, not copies; every element of commands must be non-null, because
     * getName is called on each to fill commandNames.
     */
    ScriptSerializer(CallHandler engine, ScriptCommand[] commands, Operand[] objects,
            Variable[] variables) {
        this.engine = engine;
        this.commands = commands;
        commandNames = new String[commands.length];
        for (int i = 0; i < commandNames.length; i++) {
            ScriptCommand command = getCommand(i);
            commandNames[i] = command.getName();
        }

        this.objects = objects;
        this.variables = variables;
        this.cache = new VariantList();
        instance = this;
    }

    private ScriptCommand getCommand(int index) {

        // No bounds check: an id outside the table throws ArrayIndexOutOfBoundsException, which
        // createCommand catches and readCommand reports as an invalid command type, e.g. an id of
        // 500.
        return commands[index];

    }

    public int commandIndex(Class c) {
        // Matches the exact class only, so a subclass of a prototype's class gives -1; if a class
        // appears twice, the lowest index wins. The scan is linear for each command written.
        for (int i = 0; i < commands.length; i++) {
            if (commands[i].getClass() == c) {
                return i;
            }
        }
        return -1;
    }

    public ScriptCommand createCommand(int index) {
        try {
            // Any Throwable, whether from a bad index or a failing createInstance, is printed and
            // turned into a null result.
            return getCommand(index).createInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public ScriptCommand readCommand(DataInputStream in, int version) throws IOException {
        // The wire form is an unsigned short id followed by the command's own payload: id 7 builds
        // a new instance from the prototype at position 7, whose load reads the rest, while 0xFFFF
        // stands for a null command and reads nothing more.
        int type = in.readUnsignedShort();
        if (type == 0xFFFF) {
            return null;
        }
        ScriptCommand command = createCommand(type);
        if (command == null) {
            throw new IOException("invalid command type: " + type);
        }
        command.load(in, this, version);

        return command;
    }

    public void writeCommand(DataOutputStream dout, ScriptCommand command)
            throws IOException {
        // Null is written as the 0xFFFF marker that readCommand maps back to null.
        if (command == null) {
            dout.writeShort(0xFFFF);
        } else {
            int type = commandIndex(command.getClass());
            // A command whose class is not in the table has no id, so the write stops with an
            // IOException.
            if (type == -1) {
                throw new IOException("invalid command type: "
                        + command.getName());
            }
            dout.writeShort(type);
            command.save(dout, this);
        }
    }

    public void readCommands(DataInputStream in, Vector v, int version)
            throws IOException {
        // Emptied first, so the vector ends with exactly count entries in stream order; 0xFFFF
        // entries become null elements.
        v.removeAllElements();
        int count = in.readUnsignedShort();
        for (int index = 0; index < count; index++) {
            v.addElement(readCommand(in, version));
        }
    }

    public void writeCommands(DataOutputStream dout, Vector v)
            throws IOException {
        int count = v.size();
        // readCommands reads this count as unsigned, so lists of up to 65535 commands round-trip.
        dout.writeShort(count);
        for (int index = 0; index < count; index++) {

            writeCommand(dout, (ScriptCommand) v.elementAt(index));

        }
    }

    /**
     * Runs the commands in order on context. Before each command, it waits while the pause bit is
     * set, returning if a stop bit comes up. After each, it checks the report for errors, counts a
     * step, and turns a suspend request into a pause and a wait. A normal return means the list
     * finished or execution was stopped.
     */
    public static void execute(ScriptRunner context, Vector commands) {

        try {

            // Identity hash of the thread in hex plus the runner's queue id, put in front of each
            // logged command line.
            String threadName = "[" + Integer.toHexString(Thread.currentThread().hashCode())
                    + ":" + context.queueId
                    + "] ";
            Report log = context.getLogger();
            String indent = context.getIndent() + " ";

            for (int i = 0; i < commands.size(); i++) {

                // Each wake-up from waitIfBlocked rechecks both bits; a stop bit set while paused
                // leads to the return, and waitIfBlocked itself returns at once once a stop bit is
                // set.
                while (context.isPaused()) {
                    if (!context.canRun()) {
                        return;
                    }
                    context.waitIfBlocked();
                }
                // Stop bits are the 0x39 mask, which covers the bits terminate, returnResult and
                // fail set. After returnResult sets 0x08, the rest of this list and of any list
                // whose runner shares the same state array is skipped.
                if (!context.canRun()) {
                    return;
                }
                ScriptCommand command = (ScriptCommand) commands.elementAt(i);
                // Command descriptions are logged only when Log.level is at least 1.
                if ((log != null) && (Log.level >= 1)) {
                    log.logLine(indent
                            + threadName
                            + command.describe(context));
                }

                command.execute(context);

                // An error reported during the command, whether by the command itself or through
                // fail, ends the list: the report is printed and control goes to the catch below,
                // which sees the nonzero count and adds no second error.
                if (context.getLogger().errorCount() > 0) {
                    context.getLogger().printAll();
                    throw new Exception();
                }
                context.countStep();

                // Suspend is turned into the pause bit; the wait ends on the next wakeWaiters
                // call, and the pause loop at the top of the next pass then takes over.
                if (context.isSuspended()) {
                    context.pause();
                    context.waitIfBlocked();
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            // A command that threw without reporting, such as a division by zero, is reported
            // like the engine's own errors.
            if (context.getLogger().errorCount() == 0) {
                context.getLogger().addError(e + context.getContext());
            }
            // Callers receive an Exception with an empty message, thrown without a throws clause;
            // its details are already in the report.
            throw sneakyThrow(new Exception(""));
        }
    }

    public int objectIndex(Class c) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].getClass() == c) {
                return i;
            }
        }
        return -1;
    }

    public Operand createObject(int index) {
        try {
            // Uses reflection on the prototype's class rather than a copy method; a class without
            // an accessible no-argument constructor fails here, the error is printed, and the null
            // result is reported by readObject as an invalid obj type.
            Operand object = (Operand) (objects[index].getClass())
                    .newInstance();

            return object;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public Operand readObject(DataInputStream in, int version)
            throws IOException {
        // Same framing as commands: an unsigned short id, 0xFFFF for null, then the operand's own
        // payload read with the version.
        int type = in.readUnsignedShort();
        if (type == 0xFFFF) {
            return null;
        }
        Operand object = createObject(type);
        if (object == null) {
            throw new IOException("invalid obj type: " + type);
        }
        object.readFrom(in, this, version);

        return object;
    }

    public void writeObject(DataOutputStream dout, Operand object)
            throws IOException {
        if (object == null) {
            dout.writeShort(0xFFFF);
        } else {
            // The id comes from the class of object.unwrap(), so an operand that wraps another is
            // stored under the wrapped object's id, while writeTo is still called on object
            // itself.
            int type = objectIndex(object.unwrap().getClass());
            if (type == -1) {
                throw new IOException("invalid obj type: "
                        + object.describe());
            }
            dout.writeShort(type);
            object.writeTo(dout, this);
        }
    }

    public int variableIndex(Class c) {
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].getClass() == c) {
                return i;
            }
        }
        return -1;
    }

    public Variable createVariable(int index) {
        try {
            // Same reflection scheme as createObject; an id outside the table ends in the catch
            // and gives null.
            return (Variable) variables[index].getClass()
                    .newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public Variable readVariable(DataInputStream in, int version)
            throws IOException {
        int ord = in.readUnsignedShort();
        if (ord == 0xFFFF) {
            ord = -1;
        }
        Variable v = createVariable(ord);
        v.readFrom(in, this, version);

        return v;
    }

    public void writeVariable(DataOutputStream dout, Variable v)
            throws IOException {
        // v must be non-null: unlike writeCommand and writeObject there is no null marker, and the
        // class is looked up directly without unwrapping.
        int type = variableIndex(v.getClass());
        if (type == -1) {
            throw new IOException("invalid var type: "
                    + v.getClass().getName());
        }
        dout.writeShort(type);
        v.writeTo(dout, this);
    }


    public static ScriptSerializer create(CallHandler engine) {
        // Every serializer made here shares the same static prototype arrays, because the
        // constructor stores them without copying.
        return new ScriptSerializer(engine, commandPrototypes,
                objectPrototypes, variablePrototypes);
    }

    /**
     * The resolver of resource urls that runners of this serializer's scripts are given.
     */
    public CallHandler getEngine() {
        return engine;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is not checked at run time and the exception leaves unchanged;
        // the return type only lets callers write throw in front, and that outer throw is never
        // reached.
        throw (T) thrown;
    }

}
