/*
 * Script command logic_not: negates a single int-valued argument, giving an int result.
 */
package unnamed;

public class LogicNot extends ScriptCommand {
    
    @Override
    public String getName() {
        return "logic_not";
    }

    @Override
    public int getKind() {
        // Int kind, since the result is 1 or 0 unless EMPTY is returned.
        return Variant.TYPE_INT;
    }

    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.setIndexOne();
        type.add(ValueType.ofAnyInt("a1"));
        return type;
    }
    
    /**
     * Zero becomes 1 and any other value becomes 0; for example, 5 becomes 0.
     */
    @Override
    public Variant execute(ScriptRunner runner) {
        /* 0: a1
         */
        
        Variant p0 = getVariantArg(runner, 0, false, false);

        // The argument is fetched before this check, so a stopped runner gives EMPTY and p0 is
        // never converted.
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        return new Variant(p0.toInt(runner) == 0);
    }
}
