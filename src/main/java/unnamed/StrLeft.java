/*
 * Returns the leftmost count characters of text as computed by TextUtils.takeLeft. It returns
 * EMPTY when the runner can no longer run after the arguments are read.
 */
package unnamed;

/**
 * Extracts count leftmost characters from text.
 */
public class StrLeft extends BaseScriptCommand {

    @Override
    public String getName() {
        return "str_left";
    }

    @Override
    public int getKind() {
        return Variant.TYPE_STRING;
    }

    @Override
    public TypeList getArgSpec() {
        TypeList tl = new TypeList();
        tl.setIndexFour();
        tl.add(ValueType.ofReal("text"));
        tl.add(ValueType.ofReal("count"));
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        String text = getStringArg(runner, 0);
        // The count is taken through getIntArg as an int, although the parameter is declared with
        // ofReal.
        int count = getIntArg(runner, 1);

        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        String result = TextUtils.takeLeft(text, count);

        return new Variant(result);
    }
}
