package unnamed;

import java.util.Vector;

/**
 * Runs queued script requests one at a time on its own worker thread.
 */
public class ScriptQueue implements Runnable {

    /**
     * Shared by every queue, since the field is static.
     */
    private static final VariantList sharedOptions = new VariantList();

    private String queueName;


    // Waiting tasks.
    private final Vector pending = new Vector();
    private final Object doneLock = new Object();
    private final Object workLock = new Object();


    private SessionHandler host;
    private boolean stopped = false;
    private boolean running;
    private ScriptRunner current;
    private Thread worker;

    /**
     * The worker starts at once. The worker field is set only inside run, so awaitDone returns
     * immediately until that thread has begun.
     */
    public ScriptQueue(SessionHandler host, String queueName) {
        this.queueName = queueName;
        this.host = host;
        // Must be true before the thread starts, or run's loop would exit straight away.
        this.running = true;

        // Start the worker thread.
        new Thread(this).start();
    }

    /**
     * Resets the queue.  Clears all pending tasks and un-stops the queue.
     */
    public void reset() {

        // Java monitors are reentrant, so drainQueue's own locking on pending nests inside this
        // block. Clearing the stopped flag under the same lock keeps the reopening together with
        // the drain.
        synchronized (this.pending) {
            // clear the current queue and make the que active.
            drainQueue();
            this.stopped = false;
        }
        // Wakes anyone blocked in awaitDone, even though the worker thread keeps running.
        signalDone();
    }

    public void enqueue(ScriptRunner request) {
                
        if (!this.running)
            return;

        if (this.stopped)
            return;

        // Requests without a script are dropped without a log entry, because describeRequest and
        // run both call getScript().
        if (request == null || request.getScript() == null) {
            return;
        }

        request.queueId = this.queueName;

        // Hold the page from the time the request is queued.
        request.retainPage();
        // Vector locks on itself. The explicit lock matches the read-and-remove of the head in
        // run, so those two steps happen as one.
        synchronized (this.pending) {
            this.pending.addElement(request);
        }

        Log.println("   ### QUE " + describeRequest(request));
        
        // The wake-up comes after the add, so the worker finds pending non-empty when it wakes.
        wakeWorker();
    }

    public void wakeWorker() {
        // Tell the que thread that there is work to do
        synchronized (this.workLock) {
            try {
                this.workLock.notifyAll();            
            }
            catch (Throwable t) {
                // Ignore errors.
            }            
        }
    }

    /**
     * Returns at once if work is waiting or the queue is stopping. Otherwise it blocks until
     * wakeWorker is called. Both are checked under workLock, which wakeWorker takes after enqueue
     * adds and after shutdown or abort clears running, so no wake-up is lost. An interrupt or
     * spurious wake-up also returns, and run re-checks its state afterwards.
     */
    private void awaitWork() {
        try {
            // WAIT for more work to be added.
            synchronized (this.workLock) {
                if (pending.size() == 0 && this.running)
                    this.workLock.wait();            
            }
        }
        catch (Throwable t) {
            // Ignore errors as they are not important.
        }        
    }

    public void signalDone() {
        // Wake threads waiting for the queue to finish.
        try {
            synchronized (this.doneLock) {
                this.doneLock.notifyAll();            
            }
        }
        catch (Throwable t) {
            // Ignore errors.
        }        
    }

    /**
     * Returns immediately if the worker has not started or has already ended. Otherwise it blocks
     * until the next signalDone, which comes from reset, abort or the end of run. The worker is
     * checked under doneLock, which run's signalDone takes after clearing it, so that signal is
     * not missed.
     */
    public void awaitDone() {
        synchronized (this.doneLock) {    
            try {
                if (this.worker != null)
                    this.doneLock.wait();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null owner or sender prints "null", and a missing callback prints an empty page. que_size
     * is read without the lock, so it is only approximate.
     */
    public String describeRequest(ScriptRunner request) {
        Operand owner = request.getOwner();
        Operand sender = request.getSender();
        String s = 
            "que_id: " + this.queueName  + 
            " app: " + request.getAppName() + 
            " page: " + (request.getCallback() != null ? request.getCallback().getName() : "") + 
            " script: " + request.getScript().getName() + 
            " owner: " + (owner == null ? "null" : owner.describe()) + 
            " sender: " + (sender == null ? "null" : sender.describe()) + 
            " que_size: " + this.pending.size();
        return s;
    }    

    
    /**
     * Thread's entry point.  Runs queued requests until the queue is stopped
     * or the host is no longer alive.
     */
    public void run() {

        this.worker = Thread.currentThread();
        
        Log.println("******      cScriptQue.run : BEGIN : " + this.queueName);

        try {
            // Monitor the que whilst in a normal state (not dead).
            while (this.running && this.host.isAlive()) {
                awaitWork();

                // Re-check the stop conditions after waking.
                if (!this.running || !this.host.isAlive())
                    break;

                // Execute whatever is top of the que.
                Report r = null;
                // Cleared on each pass so that failure handling and cleanup refer only to this
                // pass's request.
                this.current = null;
                Throwable e = null;
                try {
                    // Take the head of the queue.
                    synchronized (this.pending) {
                        if (this.pending.size() > 0) {
                            // Index 0 is the oldest request, so requests run in first-in,
                            // first-out order.
                            this.current = (ScriptRunner)this.pending.elementAt(0);
                            this.pending.removeElementAt(0);
                        }
                    }

                    if (current != null) {
                        // The logger is taken before the run so its error count can be checked
                        // afterwards.
                        r = this.current.getLogger();

                        Log.println("   ### EXEC " + describeRequest(current));
                        try {
                            // Do the work.
                            this.current.getScript().run(this.current);
                        }
                        finally {
                            Log.println("   ### FINISH " + describeRequest(current));
                        }
                    }
                }
                catch (Throwable t) {
                    e = t;
                    t.printStackTrace();
                }

                // A failure is either a thrown exception or any error in the request's report;
                // a pass that took no request has neither. reset drops every remaining pending
                // request but leaves the queue accepting new ones.
                if (this.current != null && (e != null || r.errorCount() > 0)) {
                    // que running script failed, clear the rest.
                    reset();

                    // Report the failure to the session.
                    this.current.getSession().onQueuedScriptFailed(this, this.current, e);
                }

                // The job has completed.
                if (this.current != null) {
                    // Releases the page retained in enqueue, after any failure has been reported.
                    this.current.releasePage();
                    this.current = null;
                }

                // Avoid hogging the CPU continuously.
                Thread.yield();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            // Runs on every exit: shutdown, abort, the host dying, or an unexpected throwable.
            // Pending requests are drained, then worker is cleared before signalDone, so later
            // awaitDone calls return immediately.
            Log.println("******      cScriptQue.run : END : " + this.queueName);

            // cleanup after problem.
            drainQueue();
            this.worker = null;
            signalDone();
        }
    }


    /**
     * Stops the queue, terminates the running script and waits for the
     * worker thread to finish.
     */
    public void shutdown() {
        // The loop sees this at its next check. wakeWorker frees the worker if it is blocked in
        // awaitWork.
        this.running = false;

        wakeWorker();
        // Copied to a local because the worker may null the field between the check and the call.
        ScriptRunner current = this.current;
        if (current != null)
            current.terminate();

        // WAIT for the thread to finish.
        awaitDone();
    }

    /**
     * Stops the queue, terminates the running script and drops all pending
     * requests without waiting.
     */
    public void abort() {
        // Unlike shutdown, this does not wait. The worker may still be finishing its current
        // script when abort returns.
        this.running = false;

        wakeWorker();

        // Terminate the running script.
        ScriptRunner current = this.current;
        if (current != null)
            current.terminate();

        drainQueue();
        signalDone();
    }

    /**
     * Each head is removed under the lock. An exception is printed and ends the drain, leaving any
     * later requests pending.
     */
    public void drainQueue() {

        try {
            // Remove each pending request and release its page.
            while (this.pending.size() > 0) {
                ScriptRunner request;

                synchronized (this.pending) {
                    request = (ScriptRunner)this.pending.firstElement();
                    this.pending.removeElementAt(0);
                }

                request.releasePage();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();            
        }
    }
}
