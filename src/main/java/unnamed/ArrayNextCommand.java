/*
 * Finds the value that follows a given item in an array argument. The search is delegated to
 * nextValue along with a loop flag and a fallback string, which defaults to the empty string when
 * omitted.
 */
package unnamed;

public class ArrayNextCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "next";
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.add(ValueType.ofText("array"));
        type.add(ValueType.ofAny("item"));
        type.add(ValueType.ofFlagOrIndex("loop"));
        type.add(ValueType.ofDefault("default"));
        type.setIndexNone();
        return type;
    }
    
    @Override
    public Variant execute(ScriptRunner runner) {
        /* 0: array
         * 1: item
         * 2: loop
         * 3: default */

        VariantList array = getArrayArg(runner, 0, false, false);
        String item = getStringArg(runner, 1);
        // An omitted loop argument defaults to 1, so looping is on unless 0 is passed; any nonzero
        // value such as 2 also counts as on.
        boolean inclusive = getIntArgOr(runner, 2, 1) != 0;
        String defaultValue = getStringArgOr(runner, 3, "");
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;
        
        return new Variant(array.nextValue(runner, item, inclusive, defaultValue));
    }
}
