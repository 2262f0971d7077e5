/*
 * Variadic maximum: folds every parameter, from index 0 up to the size of the parameter list,
 * through Math.max and returns the largest. getKind decides between long and int comparison.
 * Unlike the arithmetic commands, it has no canRun check between or after the reads.
 */
package unnamed;

/**
 * Returns the greatest number of all input numbers.
 */
public class MathMax extends BaseScriptCommand {

    @Override
    public String getName() {
        return "math_max";
    }

    @Override
    public int getKind() {
        return getParams().requiredType();
    }

    @Override
    public TypeList getArgSpec() {
        TypeList tl = new TypeList();
        tl.setIndexSeven();
        tl.add(ValueType.ofAnyInt("v1"));
        tl.add(ValueType.ofAnyInt("v2"));
        tl.setVariadic(true);
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        int len = getParams().size();
        int kind = getKind();

        if (kind == Variant.TYPE_LONG) {
            long result = getVariantArg(runner, 0, false, false).toLong(runner);
            // Starting from argument 0 and comparing from index 1 returns a single argument
            // unchanged; 3, 9, 4 gives 9.
            for (int i = 1; i < len; i++)
                result = Math.max(result, getVariantArg(runner, i, false, false).toLong(runner));

            return new Variant(result);
        }

        int result = getVariantArg(runner, 0, false, false).toInt(runner);
        for (int i = 1; i < len; i++)
            result = Math.max(result, getVariantArg(runner, i, false, false).toInt(runner));

        return new Variant(result);
    }
}
