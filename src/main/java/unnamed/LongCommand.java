/*
 * Converts its single numeric parameter to a long through toLong and returns it, reporting the
 * long kind.
 */
package unnamed;

public class LongCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "long";
    }

    @Override
    public int getKind() {
        return Variant.TYPE_LONG;
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.setIndexTwo();
        type.add(ValueType.ofNumber("value"));
        return type;
    }
    
    @Override
    public Variant execute(ScriptRunner runner) {

        long value = getParams().get(0).toLong(runner);
        return new Variant(value);
    }
}
