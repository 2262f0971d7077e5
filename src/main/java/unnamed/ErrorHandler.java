package unnamed;

/**
 * Receives errors from script queues and threads, together with the runner involved.
 */
public abstract interface ErrorHandler
{
  public abstract boolean isEnabled();

  public abstract void onQueueError(ScriptQueue queue, ScriptRunner runner, Throwable error);

  public abstract void onThreadError(ScriptThread thread, ScriptRunner runner, Throwable error);
}
