package unnamed;

import java.io.IOException;

/**
 * Returns a / b and assigns the quotient to a.
 */
public class MathDivAndAssign extends BaseScriptCommand {

    @Override
    public String getName() {
        return "math_div_and_assign";
    }

    @Override
    public int getKind() {
        return getParams().requiredType();
    }

    @Override
    public TypeList getArgSpec() {
        TypeList tl = new TypeList();
        tl.setIndexSeven();
        // Must be a variable, because execute writes the quotient back into it.
        tl.add(ValueType.ofVar("a1"));
        tl.add(ValueType.ofAnyInt("a2"));
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) throws IOException, InterruptedException {
        int kind = getKind();

        Variant p0 = getVariantArg(runner, 0, false, false);
        Variant p1 = getVariantArg(runner, 1, false, false);

        // Checked before the write-back, so a stopped runner leaves the variable untouched.
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        if (kind == Variant.TYPE_LONG) {
            long value = p0.toLong(runner);
            long other = p1.toLong(runner);
            // The quotient is truncated toward zero: a = -7 and b = 2 stores and returns -3. A
            // zero b throws ArithmeticException before anything is stored.
            long result = value / other;
            p0.setLong(runner, result);
            return new Variant(result);
        }

        int value = p0.toInt(runner);
        int other = p1.toInt(runner);
        int result = value / other;
        p0.setInt(runner, result);
        return new Variant(result);
    }
}
