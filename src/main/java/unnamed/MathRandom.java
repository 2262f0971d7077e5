/*
 * Random-integer command: reads the int bounds v1 and v2 and returns v1 plus
 * RandomUtil.nextBounded(v2 - v1 + 1). Its kind is fixed at int, unlike the other math commands.
 */
package unnamed;

/**
 * Generates a random integer in range v1 .. v2.
 */
public class MathRandom extends ScriptCommand {

    @Override
    public String getName() {
        return "math_rnd";
    }

    @Override
    public int getKind() {
        return Variant.TYPE_INT;
    }

    @Override
    public TypeList getArgSpec() {
        TypeList tl = new TypeList();
        tl.setIndexSeven();
        tl.add(ValueType.ofInt("v1"));
        tl.add(ValueType.ofInt("v2"));
        tl.setVariadic(true);
        return tl;
    }

    @Override
    public Variant execute(ScriptRunner runner) {
        int v1 = getIntArg(runner, 0);
        int v2 = getIntArg(runner, 1);
        // With v1 = 3 and v2 = 5 the span passed is 3, so both bounds are counted.
        int result = v1 + RandomUtil.nextBounded(v2 - v1 + 1);
        return new Variant(result);
    }
}
