package unnamed;

import java.io.IOException;

public class VarCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "var";
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.setIndexOne();
        type.add(ValueType.ofReal("var_id"));
        type.add(ValueType.ofValue("value"));
        return type;
    }
    
    /**
     * Always appends a new variable to the run's variables without checking for one of the same
     * name, and returns EMPTY. The value arrives through assignFrom.
     */
    @Override
    public Variant execute(ScriptRunner runner) throws IOException, InterruptedException {

        String name = getStringArg(runner, 0);
        Variant value = getVariantArg(runner, 1, true, true);
        
        Variant v = new Variant();
        v.setType(0);
        v.setName(name);
        v.assignFrom(runner, value);
        runner.getVariables().add(v);
        
        return Variant.EMPTY;
    }
}
