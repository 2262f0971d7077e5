package unnamed;

/**
 * Returns the absolute value.
 */
public class MathAbs extends BaseScriptCommand {

    @Override
    public String getName() {
        return "math_abs";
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
    public Variant execute(ScriptRunner runner) {
        Variant p0 = getVariantArg(runner, 0, false, false);

        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        // Kind 8 takes the long path, as in math_neg. The minimum int or long has no positive
        // counterpart and comes back unchanged.
        if (getKind() == Variant.TYPE_LONG)
            return new Variant(Math.abs(p0.toLong(runner)));
        else
            return new Variant(Math.abs(p0.toInt(runner)));
    }
}
