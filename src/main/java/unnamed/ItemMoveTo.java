/*
 * Script command item_move_to: resolves an item and a target container, reads a cell x, y and a
 * focus flag, and hands them to the session to move the item.
 */
package unnamed;

public class ItemMoveTo extends ScriptCommand {
    public String getName() {
        return "item_move_to";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexFive();
        params.add(ValueType.ofText("item"));
        params.add(ValueType.ofText("container"));
        params.add(ValueType.ofInt("x"));
        params.add(ValueType.ofInt("y"));
        params.add(ValueType.ofBool("focus"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) {
        ViewNode item = getItemArg(ctx, 0, false, false);
        ItemContainer container = getContainerArg(ctx, 1, false, false);
        int x = getIntArg(ctx, 2);
        int y = getIntArg(ctx, 3);
        // Any non-zero focus value counts as true.
        boolean focus = getIntArgOr(ctx, 4, 0) != 0;
        // Every argument is read before this check, so the command returns EMPTY without touching
        // the session if the runner cannot continue.
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else if(item == null || container == null) {
            return Variant.EMPTY;
        } else {
            // The session takes the item out of its container and places it at cell (x, y) of this
            // one.
            ctx.getSession().moveItemTo(ctx, item, container, x, y, focus);
            return Variant.ONE;
        }
    }
}
