/*
 * Implements input_restore: calls the session's restoreInput and returns EMPTY, and it takes no
 * arguments.
 */
package unnamed;

public class InputRestoreAction extends ScriptCommand {
    public String getName() {
        return "input_restore";
    }

    public Variant execute(ScriptRunner ctx) {
        ctx.getSession().restoreInput();
        return Variant.EMPTY;
    }
}
