/*
 * Declares a named variable in the callback's variable set unless one with that name already
 * exists, and returns whichever variable is found or created.
 */
package unnamed;

import java.io.IOException;

public class VarPageCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "var_page";
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.setIndexOne();
        type.add(ValueType.ofReal("var_id"));
        type.add(ValueType.ofValue("value"));
        return type;
    }
    
    @Override
    public Variant execute(ScriptRunner runner) throws IOException, InterruptedException {

        String name = getStringArg(runner, 0);
        // The value is fetched before the lookup, so it is read on every call, even when an
        // existing variable leaves it unused.
        Variant value = getVariantArg(runner, 1, true, true);
        
        /* An existing variable of the same name is returned unchanged. */
        Variant variable = runner.getCallback().getVariables().getByName(name);
        // A new variable starts with type 0 and receives the value through assignFrom before
        // setOrAdd stores it.
        if (variable == null) {
            variable = new Variant();
            variable.setType(0);
            variable.setName(name);
            variable.assignFrom(runner, value);
            runner.getCallback().getVariables().setOrAdd(variable);
        }
        
        return variable;
    }
}
