/*
 * Implements form_loading_progress: sets a form's loading-progress geometry from x, y, w and h and
 * the back and fore style ids, then returns ONE.
 */
package unnamed;

public class FormLoadingProgressAction extends ScriptCommand {
    public String getName() {
        return "form_loading_progress";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.add(ValueType.ofText("form"));
        params.add(ValueType.ofInt("x"));
        params.add(ValueType.ofInt("y"));
        params.add(ValueType.ofInt("w"));
        params.add(ValueType.ofInt("h"));
        params.add(ValueType.ofReal("backStylyId"));
        params.add(ValueType.ofReal("foreStylyId"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) {
        Node2 node = getFormArg(ctx, 0, false, false);
        // Arguments 5 and 6 are read as text and passed on as the style ids.
        node.setGeometry(getIntArg(ctx, 1), getIntArg(ctx, 2), getIntArg(ctx, 3), getIntArg(ctx, 4), getStringArg(ctx, 5), getStringArg(ctx, 6));
        return Variant.ONE;
    }
}
