package unnamed;

public class ItemFocus extends ScriptCommand {
    public String getName() {
        return "item_focus";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexFive();
        params.add(ValueType.ofText("item"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) {
        ViewNode item = getItemArg(ctx, 0, false, false);
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else if(item != null && ctx.getSession().focusItem(ctx, item)) {
            // ONE only when the session moved the focus to the item, as container_focus does.
            return Variant.ONE;
        } else {
            return Variant.EMPTY;
        }
    }
}
