package unnamed;

/**
 * Returns 1 when a1 is greater than a2, else 0.
 */
public class MathCmpGreater extends BaseScriptCommand {

    @Override
    public String getName() {
        return "math_cmp_greater";
    }

    @Override
    public int getKind() {
        return Variant.TYPE_INT;
    }

    @Override
    public TypeList getArgSpec() {
        TypeList tl = new TypeList();
        tl.setIndexOne();
        tl.add(ValueType.ofAnyInt("a1"));
        tl.add(ValueType.ofAnyInt("a2"));
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        Variant p0 = getVariantArg(runner, 0, false, false);
        Variant p1 = getVariantArg(runner, 1, false, false);

        // Both arguments are fetched before the stop check.
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        // The result is an int 1 or 0. When either argument is a long, both are compared as long.
        if (getParams().requiredType() == Variant.TYPE_LONG)
            return new Variant(p0.toLong(runner) > p1.toLong(runner));

        return new Variant(p0.toInt(runner) > p1.toInt(runner));
    }
}
