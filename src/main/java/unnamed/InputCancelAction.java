/*
 * Implements input_cancel: calls the session's cancelInput and returns EMPTY, and it takes no
 * arguments.
 */
package unnamed;

public class InputCancelAction extends ScriptCommand {
    public String getName() {
        return "input_cancel";
    }

    public Variant execute(ScriptRunner ctx) {
        ctx.getSession().cancelInput();
        return Variant.EMPTY;
    }
}
