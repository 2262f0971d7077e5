/*
 * Implements view_id, returning the session's current view id as a Variant.
 */
package unnamed;

public class ViewIdFunction extends ScriptCommand {
    public String getName() {return "view_id";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.setIndexFour();
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        return new Variant(runner.getSession().getViewId());
    }
}
