package unnamed;

public class ClosePopupAction extends ScriptCommand {

    public String getName() {
        return "close_popup";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.add(ValueType.ofText("form"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) {
        Node2 form = getFormArg(ctx, 0, true, false);
        // A name lookup happens only when this command has an argument. A name the session
        // cannot resolve fails the runner.
        if(form == null && getParams().size() > 0) {
            String formName = getStringArgOr(ctx, 0, null);
            form = ctx.getSession().findForm(ctx, formName);
            if(form == null) {
                ctx.fail("null form");
            }
        }

        ctx.getSession().closePopup(form);
        return Variant.EMPTY;
    }
}
