/*
 * Implements while: re-evaluates the stored condition argument before each pass and runs the body
 * command while it is non-zero. The loop ends as soon as the runner cannot run, and the result is
 * always EMPTY.
 */
package unnamed;

import java.io.IOException;

public class WhileAction extends ScriptCommand {
    private ScriptCommand body;

    public String getName() {
        return "while";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.add(ValueType.ofAny("condition"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) throws IOException, InterruptedException {
        Variant var = getParams().get(0);

        // canRun is checked again after the condition, so a stop during evaluation of the
        // condition skips the body.
        while(ctx.canRun() && var.toInt(ctx) != 0 && ctx.canRun()) {
            if(body != null) {
                body.execute(ctx);
            }
        }

        return Variant.EMPTY;
    }

    public ScriptCommand getFirstOperand() {
        return body;
    }

    public void setFirstOperand(ScriptCommand action) {
        body = action;
    }
}
