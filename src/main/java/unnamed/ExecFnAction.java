package unnamed;

import java.io.IOException;

public class ExecFnAction extends ScriptCommand {
    public String getName() {
        return "exec_fn";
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
     * Runs the script named by argument 0. The arguments from index 1 on are passed to it as
     * actuals.
     */
    public Variant execute(ScriptRunner ctx) throws IOException, InterruptedException {
        String name = getStringArg(ctx, 0);
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else {
            SessionHandler handler = ctx.getSession();
            Script script = handler.findScript(ctx, name);
            if(script != null) {
                VariantList actuals = getParams().resolveFrom(ctx, 1);
                ScriptRunner child = new ScriptRunner(ctx, script, actuals);
                // Unrestricted, unlabelled scripts run inline and their result is resolved in the
                // caller's runner. Otherwise the child runner, with state and report of its own,
                // goes to the session and EMPTY returns at once.
                if(!script.isRestricted() && !script.hasLabel()) {
                    Variant result = script.run(child);
                    result = result.resolve(ctx);
                    ctx.resume();
                    return result;
                } else {
                    child.detachState();
                    handler.startScript(child);
                    return Variant.EMPTY;
                }
            } else {
                // An unknown script name fails the caller's runner.
                ctx.fail("not found script " + name);
                return Variant.EMPTY;
            }
        }
    }
}
