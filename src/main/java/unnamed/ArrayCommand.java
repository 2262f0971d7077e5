/*
 * Builds a new array object from the command's parameters: the parameter list is copied into an
 * ArrayValue and wrapped in a Variant, which matches the object kind that getKind reports.
 */
package unnamed;

public class ArrayCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "array";
    }

    @Override
    public int getKind() {
        return Variant.TYPE_OBJ;
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.add(ValueType.ofNumber("value"));
        type.setVariadic(true); // ...:<VAL1>:<VAL2>:...
        type.setIndexFive();
        return type;
    }
    
    @Override
    public Variant execute(ScriptRunner runner) {
        return new Variant(new ArrayValue(getParams().copy()));
    }
}
