/*
 * Reports liveness and receives the errors of failed queued or threaded script runs.
 */
package unnamed;

public abstract interface ErrorHandler
{
  public abstract boolean isAlive();

  public abstract void onQueuedScriptFailed(ScriptQueue queue, ScriptRunner runner, Throwable error);

  public abstract void onThreadedScriptFailed(ScriptThread thread, ScriptRunner runner, Throwable error);
}
