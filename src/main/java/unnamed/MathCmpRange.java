package unnamed;

/**
 * Returns 1 when min <= v <= max, else 0.
 */
public class MathCmpRange extends BaseScriptCommand {

    @Override
    public String getName() {
        return "math_cmp_range";
    }

    @Override
    public int getKind() {
        return Variant.TYPE_INT;
    }

    @Override
    public TypeList getArgSpec() {
        TypeList tl = new TypeList();
        tl.setIndexOne();
        tl.add(ValueType.ofAnyInt("v"));
        tl.add(ValueType.ofAnyInt("min"));
        tl.add(ValueType.ofAnyInt("max"));
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        Variant p0 = getVariantArg(runner, 0, false, false);
        Variant p1 = getVariantArg(runner, 1, false, false);
        Variant p2 = getVariantArg(runner, 2, false, false);

        // All three arguments are fetched before the stop check.
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        // Both bounds are inclusive: 10 in 0..10 gives 1. When any argument is a long, all are
        // compared as long.
        if (getParams().requiredType() == Variant.TYPE_LONG) {
            long value = p0.toLong(runner);
            return new Variant(p1.toLong(runner) <= value && value <= p2.toLong(runner));
        }

        int value = p0.toInt(runner);
        return new Variant(p1.toInt(runner) <= value && value <= p2.toInt(runner));
    }
}
