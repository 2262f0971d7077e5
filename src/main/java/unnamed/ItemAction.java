/*
 * Implements item: finds an item by an optional id through the session, scoped by an optional
 * context that may be a form or an item container. A found item is wrapped in an ItemAdapter
 * object Variant.
 */
package unnamed;

public class ItemAction extends ScriptCommand {
    public String getName() {
        return "item";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexFive();
        params.add(ValueType.ofOptText("item_id"));
        params.add(ValueType.ofOptObj("context"));
        return params;
    }

    public int getKind() {
        return Variant.TYPE_OBJ;
    }

    public Variant execute(ScriptRunner ctx) {
        String itemId = getStringArgOr(ctx, 0, null);
        Node2 node = getFormArg(ctx, 1, true, true);
        ItemContainer container = getContainerArg(ctx, 1, true, true);
        if(ctx.isStopped()) {
            return Variant.EMPTY;
        } else {
            // When the context argument resolves as both kinds, the form takes precedence. With
            // neither, findItem gets a null context.
            Object context = null;
            if(node != null) {
                context = node;
            } else if(container != null) {
                context = container;
            }

            SessionHandler handler = ctx.getSession();
            ViewNode item = handler.findItem(ctx, itemId, context);
            if(item == null) {
                return Variant.EMPTY;
            } else {
                ItemAdapter adapter = new ItemAdapter(item);
                return new Variant(adapter);
            }
        }
    }
}
