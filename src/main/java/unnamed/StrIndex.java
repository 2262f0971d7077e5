/*
 * Returns, as an int, the position TextUtils.indexOfString reports for sub within text. It returns
 * EMPTY when the runner can no longer run after both arguments are read.
 */
package unnamed;

/**
 * Returns the position of sub in text.
 */
public class StrIndex extends BaseScriptCommand {

    @Override
    public String getName() {
        return "str_index";
    }

    @Override
    public int getKind() {
        return Variant.TYPE_INT;
    }

    @Override
    public TypeList getArgSpec() {
        TypeList tl = new TypeList();
        tl.setIndexFour();
        tl.add(ValueType.ofReal("text"));
        tl.add(ValueType.ofReal("sub"));
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        // Both strings are read before the run check, as in the other string commands.
        String text = getStringArg(runner, 0);
        String sub = getStringArg(runner, 1);

        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        int result = TextUtils.indexOfString(text, sub);

        return new Variant(result);
    }
}
