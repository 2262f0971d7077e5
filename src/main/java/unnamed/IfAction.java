/*
 * Implements if: evaluates the condition as an integer and runs the then command for a non-zero
 * value, or the else command for zero, each only when it is set. Both branches are attached
 * through the operand setters. execute always returns EMPTY and discards the branch's result.
 */
package unnamed;

import java.io.IOException;

public class IfAction extends ScriptCommand {
    private ScriptCommand thenAction;
    private ScriptCommand elseAction;

    public String getName() {
        return "if";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.add(ValueType.ofAny("condition"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) throws IOException, InterruptedException {
        Variant condition = getVariantArg(ctx, 0, false, false);
        int value = condition.toInt(ctx);
        // A stop raised while the condition is evaluated skips both branches.
        if(!ctx.isStopped()) {
            if(value != 0) {
                if(thenAction != null) {
                    thenAction.execute(ctx);
                }
            } else if(elseAction != null) {
                elseAction.execute(ctx);
            }
        }

        return Variant.EMPTY;
    }

    public ScriptCommand getFirstOperand() {
        return thenAction;
    }

    public void setFirstOperand(ScriptCommand action) {
        thenAction = action;
    }

    public ScriptCommand getSecondOperand() {
        return elseAction;
    }

    public void setSecondOperand(ScriptCommand action) {
        elseAction = action;
    }
}
