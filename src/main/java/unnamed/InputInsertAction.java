package unnamed;

public class InputInsertAction extends ScriptCommand {
    public String getName() {
        return "input_insert";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.add(ValueType.ofReal("value"));
        return params;
    }

    public Variant execute(ScriptRunner ctx) {
        // The value argument is passed to the session's insertInput. This always returns EMPTY.
        String text = getStringArg(ctx, 0);
        ctx.getSession().insertInput(text);
        return Variant.EMPTY;
    }
}
