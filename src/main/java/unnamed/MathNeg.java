package unnamed;

/**
 * Returns a negated value.
 */
public class MathNeg extends BaseScriptCommand {

    @Override
    public String getName() {
        return "math_neg";
    }

    @Override
    public int getKind() {
        return getParams().requiredType();
    }

    @Override
    public TypeList getArgSpec() {
        TypeList tl = new TypeList();
        tl.setIndexSeven();
        tl.add(ValueType.ofAnyInt("v"));
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        Variant p0 = getVariantArg(runner, 0, false, false);

        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        // Kind 8 negates as long, as for the other math commands, so a long held in a variable
        // keeps its width. Negating the minimum int or long gives that same value back.
        if (getKind() == Variant.TYPE_LONG)
            return new Variant(-p0.toLong(runner));
        else
            return new Variant(-p0.toInt(runner));
    }
}
