/*
 * Script command items_remove_all: resolves one container, has the session empty it, and returns
 * the number of items removed as an int.
 */
package unnamed;

public class ItemsRemoveAll extends ScriptCommand {
    public String getName() {
        return "items_remove_all";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexOne();
        params.add(ValueType.ofText("container"));
        return params;
    }

    public int getKind() {
        return Variant.TYPE_INT;
    }

    public Variant execute(ScriptRunner ctx) {
        ItemContainer container = getContainerArg(ctx, 0, false, false);
        // EMPTY, not a count, comes back when the runner cannot continue or the container does not
        // resolve.
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else if(container == null) {
            return Variant.EMPTY;
        } else {
            // The session empties the container and returns the number removed.
            int result = ctx.getSession().removeAllItems(ctx, container);
            return new Variant(result);
        }
    }
}
