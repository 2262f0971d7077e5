/*
 * Script command item_remove: resolves one item and asks the session to take it out of its
 * container.
 */
package unnamed;

public class ItemRemove extends ScriptCommand {
    public String getName() {
        return "item_remove";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexFive();
        params.add(ValueType.ofText("item"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) {
        ViewNode item = getItemArg(ctx, 0, false, false);
        // EMPTY when the runner cannot continue or the item does not resolve; otherwise ONE after
        // the session call.
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else if(item == null) {
            return Variant.EMPTY;
        } else {
            // The session takes the item out of its container.
            ctx.getSession().removeItem(ctx, item);
            return Variant.ONE;
        }
    }
}
