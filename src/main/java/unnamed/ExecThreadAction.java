package unnamed;

import java.io.IOException;

public class ExecThreadAction extends ScriptCommand {
    public String getName() {
        return "exec_thread";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexNone();
        params.add(ValueType.ofReal("script_id"));
        params.setVariadic(true);
        return params;
    }

    public int getKind() {
        return Variant.TYPE_VARIANT;
    }

    /**
     * Like exec_fn, but the script never runs inline. The child runner goes to the session, and
     * its answer, 1 when the thread started and otherwise 0, is returned wrapped.
     */
    public Variant execute(ScriptRunner ctx) throws IOException, InterruptedException {
        String name = getStringArg(ctx, 0);
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else {
            SessionHandler handler = ctx.getSession();
            Script script = handler.findScript(ctx, name);
            if(script != null) {
                VariantList actuals = this.getParams().resolveFrom(ctx, 1);
                ScriptRunner child = new ScriptRunner(ctx, script, actuals);
                child.detachState();
                int started = handler.startThread(child);
                return new Variant(started);
            } else {
                // The failure message is prefixed with the caller's context.
                ctx.fail(ctx.getContext() + " unknown function " + name);
                return Variant.EMPTY;
            }
        }
    }
}
