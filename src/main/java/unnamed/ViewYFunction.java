/*
 * Implements view_y, returning the session's current view y position as a Variant.
 */
package unnamed;

public class ViewYFunction extends ScriptCommand {
    public String getName() {return "view_y";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.setIndexOne();
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        return new Variant(runner.getSession().getViewY());
    }
}
