/*
 * Implements form: looks up a form by an optional name through the session and wraps it in a
 * FormAdapter object Variant. It returns EMPTY when the runner cannot run or no form is found.
 */
package unnamed;

public class FormAction extends ScriptCommand {
    public String getName() {
        return "form";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexFive();
        params.add(ValueType.ofOptText("form_id"));
        return params;
    }

    public int getKind() {
        return Variant.TYPE_OBJ;
    }

    public Variant execute(ScriptRunner ctx) {
        // An omitted form_id reaches findForm as null.
        String formName = getStringArgOr(ctx, 0, null);
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else {
            SessionHandler handler = ctx.getSession();
            Node2 node = handler.findForm(ctx, formName);
            if(node == null) {
                return Variant.EMPTY;
            } else {
                FormAdapter adapter = new FormAdapter(node);
                return new Variant(adapter);
            }
        }
    }
}
