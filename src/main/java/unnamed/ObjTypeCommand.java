/*
 * Returns the type name of an object argument as a string. It returns EMPTY when the argument or
 * its object form is null, or when the runner has stopped.
 */
package unnamed;

public class ObjTypeCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "obj_type";
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.add(ValueType.ofText("obj"));
        return type;
    }
    
    @Override
    public Variant execute(ScriptRunner runner) {

        Variant value = getVariantArg(runner, 0, false, false);
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        if (value != null) {
            // A null from asObj falls through to the final EMPTY.
            Operand obj = value.asObj(runner);
            if (obj != null)
                return new Variant(obj.getTypeName(runner));
        }
        
        return Variant.EMPTY;
    }
}
