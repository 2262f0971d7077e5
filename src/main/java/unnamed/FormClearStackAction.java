package unnamed;

public class FormClearStackAction extends ScriptCommand {
    public String getName() {
        return "form_clear_stack";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.add(ValueType.ofReal("from_form_id"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) {
        // The optional from_form_id text, possibly null, is passed to the session's clearFormStack.
        ctx.getSession().clearFormStack(getStringArgOr(ctx, 0, null));
        return Variant.EMPTY;
    }
}
