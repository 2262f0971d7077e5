/*
 * Implements exec_container_selection: the argument is first taken as a container object and,
 * failing that, as a name the session looks up. The session's runContainerSelection then decides
 * the result, ONE on success and EMPTY otherwise.
 */
package unnamed;

public class ExecContainerSelectionAction extends ScriptCommand {
    public String getName() {
        return "exec_container_selection";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.add(ValueType.ofText("container"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) {
        SessionHandler handler = ctx.getSession();
        ItemContainer container = getContainerArg(ctx, 0, true, true);
        // A null name leaves container null, and that null is still passed to
        // runContainerSelection.
        if(container == null) {
            String name = getStringArgOr(ctx, 0, null);
            if(name != null) {
                container = handler.findContainer(ctx, name, null);
            }
        }

        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else {
            if(handler.runContainerSelection(ctx, container)) {
                return Variant.ONE;
            } else {
                return Variant.EMPTY;
            }
        }
    }
}
