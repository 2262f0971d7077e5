/*
 * Remainder command: evaluates both arguments and returns EMPTY if the runner can no longer run.
 * Otherwise it returns the first modulo the second, using Java's % in the long or int width that
 * getKind chooses.
 */
package unnamed;

/**
 * Returns the remainder of a / b.
 */
public class MathMod extends BaseScriptCommand {

    @Override
    public String getName() {
        return "math_mod";
    }

    @Override
    public int getKind() {
        return getParams().requiredType();
    }

    @Override
    public TypeList getArgSpec() {
        TypeList tl = new TypeList();
        tl.setIndexSeven();
        tl.add(ValueType.ofAnyInt("a1"));
        tl.add(ValueType.ofAnyInt("a2"));
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        int kind = getKind();

        Variant p0 = getVariantArg(runner, 0, false, false);
        Variant p1 = getVariantArg(runner, 1, false, false);

        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        if (kind == Variant.TYPE_LONG) {
            long value = p0.toLong(runner);
            long other = p1.toLong(runner);
            // Java % keeps the sign of the dividend: -7 % 3 is -1 and 7 % -3 is 1. A zero divisor
            // throws ArithmeticException.
            return new Variant(value % other);
        }

        int value = p0.toInt(runner);
        int other = p1.toInt(runner);
        return new Variant(value % other);
    }
}
