/*
 * Implements close_popups, which takes no arguments, calls the session's closePopups and returns
 * EMPTY.
 */
package unnamed;

public class ClosePopupsAction extends ScriptCommand {
    public String getName() {
        return "close_popups";
    }

    public Variant execute(ScriptRunner ctx) {
        ctx.getSession().closePopups();
        return Variant.EMPTY;
    }
}
