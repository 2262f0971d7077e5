/*
 * Implements view_w, returning the session's current view width as a Variant.
 */
package unnamed;

public class ViewWidthFunction extends ScriptCommand {
    public String getName() {return "view_w";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.setIndexOne();
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        return new Variant(runner.getSession().getViewWidth());
    }
}
