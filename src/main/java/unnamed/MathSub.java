/*
 * Subtraction command: reads two integer arguments and returns EMPTY once the runner can no longer
 * run. Otherwise it returns the first minus the second in the long or int width that getKind
 * decides.
 */
package unnamed;

/**
 * Returns a - b.
 */
public class MathSub extends BaseScriptCommand {

    @Override
    public String getName() {
        return "math_sub";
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
            return new Variant(value - other);
        }

        int value = p0.toInt(runner);
        int other = p1.toInt(runner);
        // int subtraction wraps: Integer.MIN_VALUE - 1 gives Integer.MAX_VALUE, while the long
        // path wraps only at the long bounds.
        return new Variant(value - other);
    }
}
