package unnamed;

public class LogicOr extends ScriptCommand {
    
    @Override
    public String getName() {
        return "logic_or";
    }

    /**
     * The result is an int 1 or 0 whatever the arguments are.
     */
    @Override
    public int getKind() {
        return Variant.TYPE_INT;
    }

    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.setIndexOne();
        type.add(ValueType.ofAnyInt("a1"));
        type.add(ValueType.ofAnyInt("a2"));
        type.setVariadic(true); // ...:<AN1>:<AN2>...
        return type;
    }
    
    @Override
    public Variant execute(ScriptRunner runner) {
        /* 0: a1
         * 1: a2
         * ...
         */

        VariantList vars = getParams();
        int length = vars.size();
        // Operands are evaluated left to right and the first non-zero decides, so the ones after
        // it are never evaluated. For example, 0 and 7 give 1; 0 and 0 give 0.
        boolean result = false;
        for (int i = 0; i < length && !result; ++i)
            result = vars.get(i).toInt(runner) != 0;

        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        return new Variant(result);
    }
}
