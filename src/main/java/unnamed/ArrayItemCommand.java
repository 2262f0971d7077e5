/*
 * Returns the element of an array argument at a given index, or EMPTY when the runner can no
 * longer run after the arguments are read.
 */
package unnamed;

public class ArrayItemCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "array_item";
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
        // The check comes after both reads, and a null runner skips it entirely.
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        return array.get(index);
    }
}
