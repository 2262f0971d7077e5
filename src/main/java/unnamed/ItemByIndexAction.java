/*
 * Implements item_by_index: returns the container's item at the given position, taken through
 * getItem rather than the visible-item lookup and wrapped in an ItemAdapter object Variant. A null
 * item gives EMPTY.
 */
package unnamed;

public class ItemByIndexAction extends ScriptCommand {
    public String getName() {
        return "item_by_index";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexFive();
        params.add(ValueType.ofText("container"));
        params.add(ValueType.ofInt("index"));
        return params;
    }

    public int getKind() {
        return Variant.TYPE_OBJ;
    }

    public Variant execute(ScriptRunner ctx) {
        ItemContainer container = getContainerArg(ctx, 0, false, false);
        int pos = getIntArg(ctx, 1);
        // Both arguments are read before the runner check, so a stopped runner returns EMPTY
        // without touching the container.
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else {
            ViewNode item = container.getItem(pos);
            if(item == null) {
                return Variant.EMPTY;
            } else {
                ItemAdapter adapter = new ItemAdapter(item);
                return new Variant(adapter);
            }
        }
    }
}
