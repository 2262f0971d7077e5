package unnamed;

import java.util.Vector;

/**
 * Runs each submitted script request on a thread of its own.
 */
public class ScriptThreadPool {

    private final SessionHandler host;

    private final Vector threads = new Vector();
    private boolean closed;

    public ScriptThreadPool(SessionHandler host) {
        super();
        this.host = host;
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * After shutdown this returns false, and the request is neither timed nor run.
     */
    public boolean submit(ScriptRunner request) {
        if (isClosed())
            return false;

        // Hold the page from the time the request is queued.
        request.retainPage();

        ScriptThread thread = new ScriptThread(this, request);

        // The thread is tracked before it starts, so a script that finishes at once still finds
        // itself in the list to remove.
        synchronized (this.threads) {
            // Track running thread.
            this.threads.addElement(thread);
        }

        // Start the thread after it has been tracked.
        thread.start();

        return true;
    }

    void onThreadDone(ScriptThread thread) {
        synchronized (this.threads) {
            this.threads.removeElement(thread);
        }
        thread.getRequest().releasePage();
    }

    /**
     * Does not wait for threads to end. Holding the lock keeps onThreadDone from removing entries
     * during the loop, so size and the indexes stay valid.
     */
    public void shutdown() {
        synchronized (this.threads) {
            // Stop any new threads from starting.
            this.closed = true;

            // Terminate the scripts of all running threads.
            int size = this.threads.size();
            for (int i = 0; i < size; i++) {
                ScriptThread thread = (ScriptThread)this.threads.elementAt(i);
                thread.getRequest().terminate();
            }
        }
    }
}
