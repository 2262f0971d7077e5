/*
 * Pre-increment command for scripts: reads the integer argument, adds one, writes the sum back
 * into that same argument and returns the new value. The width comes from getKind, which takes the
 * type the parameter list requires, so long and int arithmetic stay apart.
 */
package unnamed;

import java.io.IOException;

/**
 * Increments a variable and returns the new value.
 */
public class MathIncrementLeft extends BaseScriptCommand {

    @Override
    public String getName() {
        return "math_inc_l";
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
    public Variant execute(ScriptRunner runner) throws IOException, InterruptedException {
        int kind = getKind();

        Variant p0 = getVariantArg(runner, 0, false, false);

        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        // kind 8 is the long variant
        if (kind == Variant.TYPE_LONG) {
            long val = p0.toLong(runner) + 1;
            p0.setLong(runner, val);
            return new Variant(val);
        }

        // On the int path a variable holding 7 ends up holding 8 and 8 is returned;
        // Integer.MAX_VALUE wraps to Integer.MIN_VALUE by Java arithmetic.
        int val = p0.toInt(runner) + 1;
        p0.setInt(runner, val);
        return new Variant(val);
    }
}
