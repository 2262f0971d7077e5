package unnamed;

/**
 * Execution state of a single script call.
 */
public class ScriptRunner {
    /**
     * One instance is shared by every runner created without arguments.
     */
    private static final VariantList noArguments = new VariantList();
    /**
     * 100 spaces; getIndent cuts it to depth characters, so a depth above 100 makes getIndent
     * throw.
     */
    private String indent = "                                                                                                    ";
    private final Object notifyLock = new Object();
    private CallHandler engine;
    private SessionHandler session;
    private Page callback;
    private Node2 page;
    private Operand owner;
    private Script script;
    private VariantList arguments;
    private VariantList variables;
    private Report logger;
    private Operand sender;
    private int depth;
    private Variant ownerCursor;
    private Variant senderCursor;
    private Variant result;
    private int stepCount;
    /**
     * A one-element array so that child runners can share it by reference. Bits: 0x01 terminated,
     * 0x02 paused, 0x04 suspended, 0x08 returned, 0x20 failed. 0x10 is part of the stop mask but
     * is not set in this class.
     */
    private int[] state = new int[1];

    private boolean pageRetained;
    private final Object stateLock = new Object();
    public String queueId;
    /**
     * Context text appended to reported errors; passed on to child runners.
     */
    private String context = ">";

    private int silentDepth;
    private long startTime;

    /**
     * Top-level runner: depth 0, its own state, a result value started from the script version, and
     * its own error context.
     */
    public ScriptRunner(CallHandler engine, SessionHandler session,
            Page callback, Node2 page, Operand sender,
            Operand owner, Script script,
            VariantList arguments, Report logger) {
        this.engine = engine;
        this.session = session;
        this.callback = callback;
        this.page = page;
        this.sender = sender;
        this.owner = owner;
        this.script = script;
        this.arguments = arguments;
        if (arguments == null) {
            this.arguments = noArguments;
        }
        this.logger = logger;
        depth = 0;
        stepCount = 0;
        result = new Variant(script.getVersion());
        senderCursor = new Variant(this.sender);
        ownerCursor = new Variant(this.owner);
        buildContext();
        startTime = System.currentTimeMillis();
    }

    /**
     * Runner for a nested call, one level deeper than the parent. A script without a label shares
     * the parent's state, so a return, stop or pause in it also affects the parent. A labeled
     * script gets fresh state.
     */
    public ScriptRunner(ScriptRunner parent, Script script,
            VariantList arguments) {

        this.engine = parent.getEngine();
        this.session = parent.getSession();
        callback = parent.getCallback();
        page = parent.getPage();
        this.script = script;
        this.arguments = arguments;
        if (arguments == null) {
            this.arguments = noArguments;
        }
        this.logger = parent.getLogger();
        depth = parent.getDepth() + 1;
        stepCount = 0;
        result = new Variant(script.getVersion());
        sender = parent.getSender();
        senderCursor = new Variant(sender);
        owner = parent.getOwner();
        ownerCursor = new Variant(owner);
        queueId = parent.queueId;
        if (script.getLabel() == null) {
            state = parent.state;
        }
        setContext(parent.getContext());
        startTime = parent.getStartTime();
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Must run after the script is activated, because getVariables throws otherwise; run keeps that
     * order.
     */
    public void loadVariables() {
        variables = script.getVariables()
                .copy();
    }

    public CallHandler getEngine() {
        return engine;
    }

    public Variant getResult() {
        return result;
    }

    public SessionHandler getSession() {
        return session;
    }

    public Page getCallback() {
        return callback;
    }

    public Node2 getPage() {
        return page;
    }

    public Operand getOwner() {
        return owner;
    }

    public Variant getOwnerCursor() {
        return ownerCursor;
    }

    public Operand getSender() {
        return sender;
    }

    public Variant getSenderCursor() {
        return senderCursor;
    }

    public ScriptSerializer getSerializer() {
        return script.getRegistry();
    }

    /**
     * Created on first use, so it never returns null. Methods that test the field directly skip
     * logging until then.
     */
    public Report getLogger() {
        if (logger == null) {
            logger = new Report(false, true);
        }
        return logger;
    }

    public Script getScript() {
        return script;
    }

    public VariantList getArguments() {
        return arguments;
    }

    public VariantList getVariables() {
        return variables;
    }

    public int getDepth() {
        return depth;
    }

    void countStep() {
        stepCount++;
    }

    public String getIndent() {
        return indent.substring(0, depth);
    }

    public String describe() {

        String s = "";
        try {
            s = "function: " + script.getName()
                    + " ";
            if (arguments != null) {
                s = "" + s + arguments.describe(this);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            s += e.toString();

        }
        return s;
    }

    /**
     * Checks that none of the stop flags (terminated, returned, failed) is set.
     *
     * @return state
     */
    public boolean canRun() {

        // Mask 0x39 = 0x01 | 0x08 | 0x10 | 0x20. Pause and suspend do not count: state 0x02 still
        // runs, while 0x0A does not.
        return (state[0] & 0x39) == 0;
    }

    /**
     * Checks the suspend flag.
     *
     * @return state
     */
    public boolean isSuspended() {
        return (state[0] & 0x04) != 0;
    }

    /**
     * Checks that execution was stopped (terminated, returned or failed).
     *
     * @return state
     */
    public boolean isStopped() {
        return (state[0] & 0x39) != 0;
    }

    /**
     * Checks the pause flag.
     *
     * @return state
     */
    public boolean isPaused() {
        return (state[0] & 0x02) != 0;
    }

    /**
     * Clears only bit 0x08, the one returnResult sets; all other flags stay as they are.
     */
    public void resume() {
        state[0] &= ~0x08;
        wakeWaiters();
    }

    /**
     * With shared state, this stops every runner using the same array, not just this one.
     */
    public void returnResult() {
        state[0] |= 0x08;
        if (logger != null) {
            logger.logInline("script RETURN. result=" + result);
        }
        wakeWaiters();
    }

    /**
     * Never returns normally: after setting the flag and waking waiters, it throws a checked
     * Exception without declaring it. The error is recorded only if a logger already exists.
     */
    public void fail(String message) {
        state[0] |= 0x20;
        if (logger != null) {
            getLogger().addError(message);
        }
        wakeWaiters();
        throw sneakyThrow(new Exception(message));
    }

    /**
     * A page script found by name has no owner or sender; they are logged as null.
     */
    public void terminate() {
        state[0] |= 0x01;
        if (logger != null) {
            logger.logInline("script TERMINATED " +
                    " id:" + script.getName() +
                    " que_id: " + queueId +
                    " owner:" + (owner == null ? null : owner.describe()) +
                    " sender:" + (sender == null ? null : sender.describe())
            );
        }
        wakeWaiters();
    }

    public void pause() {
        state[0] |= 0x02;
        if (logger != null) {
            logger.logInline("script PAUSE " +
                    " id:" + script.getName() +
                    " que_id: " + queueId +
                    " owner:" + this.getOwner().describe() +
                    " sender:" + this.getSender().describe());
        }
        wakeWaiters();
    }

    public void wakeWaiters() {
        synchronized (notifyLock) {
            notifyLock.notifyAll();
        }
    }

    /**
     * Returns at once when a stop flag is set. Otherwise it blocks on notifyLock, the monitor
     * wakeWaiters notifies, until notified. The flags are checked under notifyLock, which
     * wakeWaiters takes after setting them, so a stop just before the wait is not missed. An
     * interruption is printed and ends the wait.
     */
    public void waitIfBlocked() {
        synchronized (notifyLock) {
            try {
                if (canRun())
                    notifyLock.wait();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives this runner state and a report of its own, so that it no longer stops, returns or
     * fails with the parent it was built from.
     */
    public void detachState() {
        state = new int[1];
        logger = null;
    }

    public void setArguments(VariantList arguments) {
        this.arguments = arguments;
    }

    public String getAppName() {
        return callback == null ? "" : callback.getName();
    }

    /**
     * The flag, under stateLock, lets the callback be retained at most once per runner, balanced
     * by releasePage. callback must be non-null.
     */
    public void retainPage() {
        synchronized (stateLock) {
            if (!pageRetained) {
                pageRetained = true;
                callback.retain();
            }
        }
    }

    public void releasePage() {
        synchronized (stateLock) {
            if (pageRetained) {
                pageRetained = false;
                callback.release();
            }
        }
    }

    public String getContext() {
        return context;
    }

    /**
     * Starts the error context with the app and page when a callback exists, then the script name.
     */
    private void buildContext() {
        context = "\n\n"
                + (callback == null ? "" : ("app: " + callback.getName()
                +
                " page: "
                + callback.getTitle()))
                + '\n'
                + script.getName()
                + '\n';
    }

    /**
     * A child's context is the parent's context plus its own script name, so reported errors list
     * the call chain from the outermost script inward.
     */
    public void setContext(String prefix) {
        context = prefix
                + script.getName()
                + '\n';
    }

    /**
     * Errors are suppressed while any enterSilent is still open.
     */
    public void logIfVisible(String text) {
        if (silentDepth == 0) {
            getLogger().addError(text + getContext());
        }
    }

    /**
     * Must be paired with exitSilent; the depth counts nested silent sections.
     */
    public void enterSilent() {
        silentDepth++;
    }

    public void exitSilent() {
        silentDepth--;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Same undeclared rethrow as in ScriptSerializer.
        throw (T) thrown;
    }

}
