/*
 * Formats argument 0 with all the remaining arguments through TextUtils.format and returns the
 * resulting string. Each extra argument is read as a string, with an empty default when it is
 * missing.
 */
package unnamed;

/**
 * Formats the string with parameters.
 */
public class StrFormat extends BaseScriptCommand {

    @Override
    public String getName() {
        return "str_format";
    }

    @Override
    public int getKind() {
        return Variant.TYPE_STRING;
    }

    @Override
    public TypeList getArgSpec() {
        TypeList tl = new TypeList();
        tl.setIndexFour();
        tl.add(ValueType.ofReal("format"));
        tl.add(ValueType.ofReal("a1"));
        tl.setVariadic(true);
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        String format = getStringArg(runner, 0);

        // The array holds one slot for each parameter after the format, in order: 4 parameters
        // give 3 strings.
        String[] arg = new String[getParams().size() - 1];
        for (int i = 0; i < arg.length; i++)
            arg[i] = getStringArgOr(runner, 1 + i, "");

        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        String result = TextUtils.format(format, arg, runner);

        return new Variant(result);
    }
}
