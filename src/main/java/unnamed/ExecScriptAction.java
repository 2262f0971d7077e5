/*
 * Implements exec_script: runs the named script against whatever the first argument resolves to, a
 * form, a container or an item, with the arguments from index 2 onward as actuals. An item
 * supplies its parent as the container, and a container supplies its navigator as the form, so the
 * more specific object overrides the others. The session's execScript result maps to ONE or EMPTY.
 */
package unnamed;

import java.io.IOException;

public class ExecScriptAction extends ScriptCommand {
    public String getName() {
        return "exec_script";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.add(ValueType.ofText("object"));
        params.add(ValueType.ofReal("script_id"));
        params.setVariadic(true);
        return params;
    }

    public Variant execute(ScriptRunner ctx) throws IOException, InterruptedException {
        Node2 form = getFormArg(ctx, 0, true, true);
        ItemContainer container = getContainerArg(ctx, 0, true, true);
        ViewNode item = getItemArg(ctx, 0, true, true);
        String script = getStringArg(ctx, 1);
        if(script == null) {
            ctx.logIfVisible("unknown script " + script);
        }

        // The extra arguments are resolved before the run check, so they are evaluated even when
        // the runner has stopped.
        VariantList actuals = getParams().resolveFrom(ctx, 2);
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else {
            Variant base = getParams().get(0);
            base.asObj(ctx);
            if(item != null) {
                container = item.getParent();
            }

            if(container != null) {
                form = container.getNavigator();
            }

            SessionHandler controller = ctx.getSession();
            if(controller.execScript(ctx, script, form, container, item, actuals)) {
                return Variant.ONE;
            } else {
                return Variant.EMPTY;
            }
        }
    }
}
