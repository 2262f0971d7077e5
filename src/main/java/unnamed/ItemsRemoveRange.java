/*
 * Script command items_remove_range: resolves a container, reads a start index and a count, and
 * returns as an int how many items the session removed.
 */
package unnamed;

public class ItemsRemoveRange extends ScriptCommand {
    public String getName() {
        return "items_remove_range";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexOne();
        params.add(ValueType.ofText("container"));
        params.add(ValueType.ofInt("from"));
        params.add(ValueType.ofInt("count"));
        return params;
    }

    public int getKind() {
        return Variant.TYPE_INT;
    }

    public Variant execute(ScriptRunner ctx) {
        ItemContainer container = getContainerArg(ctx, 0, false, false);
        int from = getIntArg(ctx, 1);
        // from and count reach the session as given; this command checks neither.
        int count = getIntArg(ctx, 2);
        // EMPTY comes back when the runner cannot continue or the container does not resolve.
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else if(container == null) {
            return Variant.EMPTY;
        } else {
            // The session removes count items from index from and returns the number removed.
            int result = ctx.getSession().removeItemRange(ctx, container, from, count);
            return new Variant(result);
        }
    }
}
