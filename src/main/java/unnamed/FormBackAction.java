package unnamed;

public class FormBackAction extends ScriptCommand {
    public String getName() {
        return "form_back";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.add(ValueType.ofText("context"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) {
        SessionHandler handler = ctx.getSession();
        String context = getStringArgOr(ctx, 0, null);
        // Only the exact text "module" goes back to the last form of another app. Anything
        // else, including an omitted argument, calls formBack with null.
        if(context != null && context.equals("module")) {
            handler.backToOtherApp(ctx);
        } else {
            handler.formBack(null);
        }

        return Variant.EMPTY;
    }
}
