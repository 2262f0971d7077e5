package unnamed;

/**
 * Runs a single script request on its own thread.
 */
public class ScriptThread implements Runnable {

    private ScriptThreadPool manager;
    private ScriptRunner request;

    public ScriptThread(ScriptThreadPool manager, ScriptRunner request) {
        this.manager = manager;
        this.request = request;
    }

    /**
     * The pool calls this only after tracking the thread, so shutdown can reach its request.
     */
    void start() {
        // Run the script on a new thread.
        new Thread(this).start();
    }

    public ScriptRunner getRequest() {
        return this.request;
    }

    public void run() {

        Log.println("******      cScriptThread.run : BEGIN");

        // Skip the script if the pool has been shut down, still untracking it and releasing its page.
        if (this.manager.isClosed()) {
            this.manager.onThreadDone(this);
            return;
        }

        Throwable e = null;

        try {
            this.request.getScript().run(request);
        }
        catch (Throwable t) {
            e = t;
        }

        // Report a failed script to its session.
        Report r = request.getLogger();
        // The session hears of the failure before the pool stops tracking this thread.
        if (e != null || r.errorCount() > 0) {
            this.request.getSession().onThreadedScriptFailed(this, this.request, e);
        }

        this.manager.onThreadDone(this);
        // Cleared only after onThreadDone, which still reads the request to release its page.
        this.request = null;

        Log.println("******      cScriptThread.run : END");
    }
}
