/*
 * Implements item_clone: copies an item with the runner's serializer and returns the copy wrapped
 * in an ItemAdapter object Variant.
 */
package unnamed;

public class ItemCloneAction extends ScriptCommand {
    public String getName() {
        return "item_clone";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexFive();
        params.add(ValueType.ofText("item"));
        return params;
    }

    public int getKind() {
        return Variant.TYPE_OBJ;
    }

    public Variant execute(ScriptRunner ctx) {
        ViewNode node = getItemArg(ctx, 0, false, true);
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else if(node == null) {
            return Variant.EMPTY;
        } else {
            ViewNode item = node.copy(ctx.getSerializer());
            ItemAdapter adapter = new ItemAdapter(item);
            return new Variant(adapter);
        }
    }
}
