package unnamed;

import java.io.IOException;

public class SyncRenderCommand extends ScriptCommand {

    private ScriptCommand inner;
    
    @Override
    public String getName() {
        return "sync_render";
    }

    @Override
    public Variant execute(ScriptRunner runner) throws IOException, InterruptedException {
        // Without a wrapped command nothing happens; the wrapped command's result is discarded and
        // EMPTY is always returned.
        if (inner != null) {
            SessionHandler session = runner.getSession();
            // onStart and onStop both run while the lock on session.getRenderLock() is held, and
            // finally keeps them paired if the wrapped command throws.
            synchronized (session.getRenderLock()) {
                session.onStart();
                try {
                    /* Runs the wrapped command while holding the session lock. */
                    inner.execute(runner);
                } finally {
                    session.onStop();
                }
            }
        }
        return Variant.EMPTY;
    }
    
    @Override
    public ScriptCommand getFirstOperand() { return inner; }

    @Override
    public void setFirstOperand(ScriptCommand first) { inner = first; }

}
