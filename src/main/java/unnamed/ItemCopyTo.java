package unnamed;

public class ItemCopyTo extends ScriptCommand {
    public String getName() {
        return "item_copy_to";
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

    public int getKind() {
        return Variant.TYPE_OBJ;
    }

    public Variant execute(ScriptRunner ctx) {
        ViewNode item = getItemArg(ctx, 0, false, false);
        ItemContainer container = getContainerArg(ctx, 1, false, false);
        int x = getIntArg(ctx, 2);
        int y = getIntArg(ctx, 3);
        boolean focus = getIntArgOr(ctx, 4, 0) != 0;
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else if(item == null || container == null) {
            return Variant.EMPTY;
        } else {
            // The session places a copy of the item at cell (x, y) of the container and, with focus,
            // focuses it. The copy is wrapped in a new ItemAdapter; no copy gives EMPTY.
            ViewNode copy = ctx.getSession().copyItemTo(ctx, item, container, x, y, focus);
            if(copy == null) {
                return Variant.EMPTY;
            } else {
                ItemAdapter adapter = new ItemAdapter(copy);
                return new Variant(adapter);
            }
        }
    }
}
