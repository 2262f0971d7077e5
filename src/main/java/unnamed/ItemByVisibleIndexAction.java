/*
 * Implements item_by_visible_index: returns the container's item at a position counted by
 * getVisibleItemAt, the lookup item_by_cell also uses. The item comes back wrapped in an
 * ItemAdapter object Variant, or EMPTY when none is there.
 */
package unnamed;

public class ItemByVisibleIndexAction extends ScriptCommand {
    public String getName() {
        return "item_by_visible_index";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexFive();
        params.add(ValueType.ofText("container"));
        params.add(ValueType.ofInt("visible_index"));
        return params;
    }

    public int getKind() {
        return Variant.TYPE_OBJ;
    }

    public Variant execute(ScriptRunner ctx) {
        ItemContainer container = getContainerArg(ctx, 0, false, false);
        int pos = getIntArg(ctx, 1);
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else {
            // The position is passed on unchanged, so how negative or large values are handled
            // rests with getVisibleItemAt.
            ViewNode item = container.getVisibleItemAt(pos);
            if(item == null) {
                return Variant.EMPTY;
            } else {
                ItemAdapter adapter = new ItemAdapter(item);
                return new Variant(adapter);
            }
        }
    }
}
