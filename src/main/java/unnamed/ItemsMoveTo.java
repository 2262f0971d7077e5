/*
 * Script command items_move_to: resolves a source and a target container, reads a start cell x, y
 * and a focus flag, and returns as an int the count of items the session moved.
 */
package unnamed;

public class ItemsMoveTo extends ScriptCommand {
    public String getName() {
        return "items_move_to";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexOne();
        params.add(ValueType.ofText("container"));
        params.add(ValueType.ofText("target"));
        params.add(ValueType.ofInt("x"));
        params.add(ValueType.ofInt("y"));
        params.add(ValueType.ofBool("focus"));
        return params;
    }

    /**
     * Int kind, matching the count that the session returns.
     */
    public int getKind() {
        return Variant.TYPE_INT;
    }

    public Variant execute(ScriptRunner ctx) {
        ItemContainer container = getContainerArg(ctx, 0, false, false);
        ItemContainer target = getContainerArg(ctx, 1, false, false);
        int x = getIntArg(ctx, 2);
        int y = getIntArg(ctx, 3);
        // Any non-zero focus value counts as true.
        boolean focus = getIntArgOr(ctx, 4, 0) != 0;
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else if(container == null || target == null) {
            // A source or target that does not resolve gives EMPTY rather than a count of 0.
            return Variant.EMPTY;
        } else {
            // The session moves the container's items into the target from cell (x, y) and
            // returns the number moved.
            int result = ctx.getSession().moveItemsTo(ctx, container, target, x, y, focus);
            return new Variant(result);
        }
    }
}
