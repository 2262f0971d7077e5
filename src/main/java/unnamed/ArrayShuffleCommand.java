/*
 * Shuffles an array argument in place by swapping elements and returns ONE.
 */
package unnamed;

public class ArrayShuffleCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "array_shuffle";
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.add(ValueType.ofText("array"));
        return type;
    }
    
    @Override
    public Variant execute(ScriptRunner runner) {

        VariantList array = getArrayArg(runner, 0, false, false);
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        final int size = array.size();
        for (int i = 0; i < size; ++i) {
            // Each position i swaps with the position that nextBounded(size) returns; when i2
            // equals i the element stays put, and an empty array skips the loop.
            int i2 = RandomUtil.nextBounded(size);
            Variant t = array.get(i);
            array.set(i, array.get(i2));
            array.set(i2, t);
        }
        
        return Variant.ONE;
    }
}
