package unnamed;

public class BinaryNotCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "binary_not";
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
        type.setVariadic(true); // ...:<AN1>:<AN2>...
        return type;
    }
    
    /**
     * Only the first parameter is read, through toLong when getKind reports the long kind and
     * through toInt otherwise; for example, 5 becomes -6.
     */
    @Override
    public Variant execute(ScriptRunner runner) {
        /* 0: a1
         * ...
         */
        
        if (getKind() == Variant.TYPE_LONG)
            return new Variant(~getParams().get(0).toLong(runner));
        return new Variant(~getParams().get(0).toInt(runner));
    }
}
