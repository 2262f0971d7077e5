/*
 * Implements view_x, returning the session's current view x position as a Variant.
 */
package unnamed;

public class ViewXFunction extends ScriptCommand {
    public String getName() {return "view_x";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.setIndexOne();
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        return new Variant(runner.getSession().getViewX());
    }
}
