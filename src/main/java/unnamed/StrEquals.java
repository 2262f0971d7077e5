/*
 * Compares two string arguments with TextUtils.stringEquals and returns int 1 when they match and
 * 0 when they do not. It returns EMPTY if the runner can no longer run.
 */
package unnamed;

/**
 * Compares two strings for equality.
 */
public class StrEquals extends BaseScriptCommand {

    @Override
    public String getName() {
        return "str_equals";
    }

    @Override
    public int getKind() {
        return Variant.TYPE_INT;
    }

    @Override
    public TypeList getArgSpec() {
        TypeList tl = new TypeList();
        tl.setIndexOne();
        tl.add(ValueType.ofReal("text1"));
        tl.add(ValueType.ofReal("text2"));
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        String text1 = getStringArg(runner, 0);
        String text2 = getStringArg(runner, 1);

        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        // Returning 0 rather than EMPTY for a mismatch keeps the result an int, matching getKind.
        int result = TextUtils.stringEquals(text1, text2) ? 1 : 0;

        return new Variant(result);
    }
}
