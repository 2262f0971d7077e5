/*
 * Removes one element from an array argument at a given index and returns the removed value. Both
 * arguments are read before checking whether the runner may still run.
 */
package unnamed;

public class ArrayDeleteCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "array_del";
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.add(ValueType.ofText("array"));
        type.add(ValueType.ofInt("index"));
        type.setIndexNone();
        return type;
    }
    
    @Override
    public Variant execute(ScriptRunner runner) {

        VariantList array = getArrayArg(runner, 0, false, false);
        int index = getIntArg(runner, 1);
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;
        
        // The value is fetched before removeAt so that the removed element can still be returned.
        Variant value = array.get(index);
        array.removeAt(index);
        return value;
    }
}
