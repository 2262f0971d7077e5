/*
 * Tests whether its argument is absent or null, returning ONE for null and EMPTY otherwise.
 */
package unnamed;

import java.io.IOException;

public class IsNullCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "is_null";
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.add(ValueType.ofNumber("value"));
        return type;
    }
    
    @Override
    public Variant execute(ScriptRunner runner) throws IOException, InterruptedException {

        Variant value = getVariantArg(runner, 0, false, true);
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        if (value == null)
            return Variant.ONE;

        // A non-null argument is passed through resolve first, and either a null result or a
        // null-valued one counts as null.
        value = value.resolve(runner);
        if (value == null || value.isNull())
            return Variant.ONE;

        return Variant.EMPTY;
    }
}
