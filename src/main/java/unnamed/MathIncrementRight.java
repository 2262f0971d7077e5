/*
 * Post-increment command for scripts: returns the argument's value as it was read, then stores
 * that value plus one back into the argument. As in the other math commands, getKind picks long or
 * int arithmetic from the type the parameter list requires.
 */
package unnamed;

import java.io.IOException;

/**
 * Returns the current value in a variable and increments the value by one.
 */
public class MathIncrementRight extends BaseScriptCommand {

    @Override
    public String getName() {
        return "math_inc_r";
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

        if (kind == Variant.TYPE_LONG) {
            long val = p0.toLong(runner);
            p0.setLong(runner, val + 1);
            // The value from before the increment is returned, so a variable holding 7 is left
            // holding 8 while 7 is returned.
            return new Variant(val);
        }

        int val = p0.toInt(runner);
        p0.setInt(runner, val + 1);
        return new Variant(val);
    }
}
