/*
 * Clamps v into min..max, using long arithmetic when the required argument type is long and int
 * otherwise; all three arguments are fetched before a stopped runner gets EMPTY.
 */
package unnamed;

/**
 * Returns v limited to the range min..max.
 */
public class MathEnsureRange extends BaseScriptCommand {

    @Override
    public String getName() {
        return "math_ensure_range";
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
        tl.add(ValueType.ofAnyInt("min"));
        tl.add(ValueType.ofAnyInt("max"));
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        int kind = getKind();

        Variant p0 = getVariantArg(runner, 0, false, false);
        Variant p1 = getVariantArg(runner, 1, false, false);
        Variant p2 = getVariantArg(runner, 2, false, false);

        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        // Below min gives min and above max gives max: 12 in 0..10 gives 10, -3 gives 0.
        if (kind == Variant.TYPE_LONG) {
            long value = p0.toLong(runner);
            long min = p1.toLong(runner);
            long max = p2.toLong(runner);
            // min is tested first, so when min is above max it wins: v = 5, min = 10, max = 0
            // gives 10.
            return new Variant((value < min) ? min : (value > max) ? max : value);
        }

        // Any kind other than long takes this path, and each argument is converted by toInt before
        // clamping.
        return new Variant(DataUtils.clamp(p0.toInt(runner), p1.toInt(runner), p2.toInt(runner)));
    }
}
