/*
 * Implements form_open: the form argument is taken as a form object or, failing that, as a name
 * the session resolves. An unknown name logs a message and returns EMPTY before any other argument
 * is read. The optional animation, direction and tab-switch values then go to the session's
 * openForm, whose result maps to ONE or EMPTY.
 */
package unnamed;

public class FormOpenAction extends ScriptCommand {
    public String getName() {
        return "form_open";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.add(ValueType.ofAny("form"));
        params.add(ValueType.ofOptInt("animation"));
        params.add(ValueType.ofOptInt("x_direction"));
        params.add(ValueType.ofOptInt("y_direction"));
        params.add(ValueType.ofOptInt("tab_switch"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) {
        SessionHandler handler = ctx.getSession();
        Node2 node = getFormArg(ctx, 0, true, true);
        // An omitted or null form name leaves node null, which skips openForm and yields EMPTY.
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

        // animation defaults to -1, while form_popup uses 0. Any non-zero tab_switch is passed to
        // openForm as true.
        int animation = getIntArgOr(ctx, 1, -1);
        int xDir = getIntArgOr(ctx, 2, 0);
        int yDir = getIntArgOr(ctx, 3, 0);
        boolean existingTab = getIntArgOr(ctx, 4, 0) != 0;
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else if(node != null && handler.openForm(ctx, node, animation, xDir, yDir, existingTab)) {
            return Variant.ONE;
        } else {
            return Variant.EMPTY;
        }
    }
}
