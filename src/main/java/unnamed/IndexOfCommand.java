/*
 * Searches an array argument for an item, starting at an optional index that defaults to 0, and
 * returns the position that indexOfValue reports.
 */
package unnamed;

public class IndexOfCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "index_of";
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.add(ValueType.ofText("array"));
        type.add(ValueType.ofAny("item"));
        type.add(ValueType.ofFlagOrIndex("from_index"));
        type.setIndexNone();
        return type;
    }
    
    @Override
    public Variant execute(ScriptRunner runner) {
        /* 0: array
         * 1: item
         * 2: from_index */

        VariantList array = getArrayArg(runner, 0, false, false);
        String item = getStringArg(runner, 1);
        int index = getIntArgOr(runner, 2, 0);
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;
        
        // The item is passed as the string that getStringArg produced, so the search compares
        // string forms.
        return new Variant(array.indexOfValue(item, index));
    }
}
