package unnamed;

public class FormPopupAction extends ScriptCommand {

    public String getName() {
        return "form_popup";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.add(ValueType.ofText("form"));
        params.add(ValueType.ofOptInt("x"));
        params.add(ValueType.ofOptInt("y"));
        params.add(ValueType.ofOptInt("w"));
        params.add(ValueType.ofOptInt("h"));
        params.add(ValueType.ofOptInt("animation"));
        params.add(ValueType.ofOptInt("x_direction"));
        params.add(ValueType.ofOptInt("y_direction"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) {
        SessionHandler handler = ctx.getSession();
        Node2 node = getFormArg(ctx, 0, true, true);
        if(node == null) {
            String formName = getStringArgOr(ctx, 0, null);
            if(formName != null) {
                node = handler.findForm(ctx, formName);
                if(node == null) {
                    ctx.logIfVisible("not found form: " + formName);
                    return Variant.EMPTY;
                }
            }
        }

        // Position defaults to 0,0. Width and height default to the screen's size.
        int x = getIntArgOr(ctx, 1, 0);
        int y = getIntArgOr(ctx, 2, 0);
        // The screen size is read even when w and h are given, because Java evaluates the default
        // before the call.
        int width = getIntArgOr(ctx, 3, handler.getPlatform().getScreenWidth());
        int height = getIntArgOr(ctx, 4, handler.getPlatform().getScreenHeight());
        int animation = getIntArgOr(ctx, 5, 0);
        int xDir = getIntArgOr(ctx, 6, 0);
        int yDir = getIntArgOr(ctx, 7, 0);
        // ONE only when a form was found and openPopup accepts the layout.
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else if(node != null && handler.openPopup(ctx, node, x, y, width, height, animation, xDir, yDir)) {
            return Variant.ONE;
        } else {
            return Variant.EMPTY;
        }
    }
}
