/*
 * Implements view_h, returning the session's current view height as a Variant.
 */
package unnamed;

public class ViewHeightFunction extends ScriptCommand {
    public String getName() {return "view_h";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.setIndexOne();
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        return new Variant(runner.getSession().getViewHeight());
    }
}
