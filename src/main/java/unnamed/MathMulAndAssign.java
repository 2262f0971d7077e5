/*
 * Multiply-and-assign command: the first parameter is a variable declared with ofVar, and the
 * second is any integer. Once both are read and the run check passes, the product is computed in
 * the width getKind selects, stored into the first argument and also returned.
 */
package unnamed;

import java.io.IOException;

/**
 * Returns the a * b and assigns the result to a.
 */
public class MathMulAndAssign extends BaseScriptCommand {

    @Override
    public String getName() {
        return "math_mul_and_assign";
    }

    @Override
    public int getKind() {
        return getParams().requiredType();
    }

    @Override
    public TypeList getArgSpec() {
        TypeList tl = new TypeList();
        tl.setIndexSeven();
        tl.add(ValueType.ofVar("a1"));
        tl.add(ValueType.ofAnyInt("a2"));
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) throws IOException, InterruptedException {
        int kind = getKind();

        Variant p0 = getVariantArg(runner, 0, false, false);
        Variant p1 = getVariantArg(runner, 1, false, false);

        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        if (kind == Variant.TYPE_LONG) {
            long value = p0.toLong(runner);
            long other = p1.toLong(runner);
            long result = value * other;
            // The stored value and the returned value are the same local result, so 6 and 7 put 42
            // in the variable and return 42. Overflow wraps before the value is stored.
            p0.setLong(runner, result);
            return new Variant(result);
        }

        int value = p0.toInt(runner);
        int other = p1.toInt(runner);
        int result = value * other;
        p0.setInt(runner, result);
        return new Variant(result);
    }
}
