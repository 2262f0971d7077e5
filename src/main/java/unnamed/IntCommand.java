/*
 * Converts its single numeric parameter to an int through toInt and returns it, reporting the int
 * kind.
 */
package unnamed;

public class IntCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "int";
    }

    @Override
    public int getKind() {
        return Variant.TYPE_INT;
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.setIndexOne();
        type.add(ValueType.ofNumber("value"));
        return type;
    }
    
    @Override
    public Variant execute(ScriptRunner runner) {

        int value = getParams().get(0).toInt(runner);
        return new Variant(value);
    }
}
