/*
 * Implements item_by_cell: turns a column and row into an index with the container's gridToIndex
 * and returns the item there wrapped in an ItemAdapter, or EMPTY when there is none.
 */
package unnamed;

public class ItemByCellAction extends ScriptCommand {
    public String getName() {
        return "item_by_cell";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexFive();
        params.add(ValueType.ofText("container"));
        params.add(ValueType.ofInt("col"));
        params.add(ValueType.ofInt("row"));
        return params;
    }

    public int getKind() {
        return Variant.TYPE_OBJ;
    }

    public Variant execute(ScriptRunner ctx) {
        ItemContainer container = getContainerArg(ctx, 0, false, false);
        int col = getIntArg(ctx, 1);
        int row = getIntArg(ctx, 2);
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else {
            // The grid index is passed to getVisibleItemAt, the same lookup item_by_visible_index
            // uses, not to getItem.
            ViewNode item = container.getVisibleItemAt(container.gridToIndex(col, row));
            if(item == null) {
                return Variant.EMPTY;
            } else {
                ItemAdapter adapter = new ItemAdapter(item);
                return new Variant(adapter);
            }
        }
    }
}
