/*
 * Computes the bitwise AND of two or more integer parameters, folding them left to right. The
 * width, long or int, is chosen by the kind the parameter list requires.
 */
package unnamed;

public class BinaryAndCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "binary_and";
    }

    @Override
    public int getKind() {
        return getParams().requiredType();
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
        // When the kind is long, every value is read with toLong; otherwise each is read with
        // toInt. For example, 12 and 10 give 8 (1100 & 1010 = 1000).
        if (getKind() == Variant.TYPE_LONG) {
            long result = vars.get(0).toLong(runner);
            for (int i = 1; i < length; ++i)
                result &= vars.get(i).toLong(runner);
            return new Variant(result);
        }
        
        int result = vars.get(0).toInt(runner);
        for (int i = 1; i < length; ++i)
            result &= vars.get(i).toInt(runner);
        
        return new Variant(result);
    }
}
