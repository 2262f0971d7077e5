/*
 * Assigns a second value into a target. The order of checks chooses between object-to-object
 * assignment, clearing the target, rebinding a variable to an object, and copying the source as a
 * string.
 */
package unnamed;

import java.io.IOException;

public class AssignCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "assign";
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.add(ValueType.ofTarget("a1"));
        type.add(ValueType.ofAny("a2"));
        return type;
    }

    @Override
    public int getKind() {
        // With no parameters the kind is 0; otherwise the first parameter decides, and the object
        // kind is tested before the string kind.
        if (getParams().size() == 0)
            return 0;
        Variant a = getParams().get(0);
        if (a.mayBeObj())
            return Variant.TYPE_OBJ;
        if (a.mayBeString())
            return Variant.TYPE_STRING;
        return 0;
    }

    @Override
    public Variant execute(ScriptRunner runner) throws IOException, InterruptedException {
        /* 0: a1
         * 1: a2 */

        Variant a = getVariantArg(runner, 0, false, false);
        Variant b = getVariantArg(runner, 1, false, false);
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        if (a.isObj()) {
            a.asObj(runner).assignFrom(runner, b.asObj(runner));
            return a;
        }

        // A missing or null source clears the target and returns EMPTY; the same test repeats
        // after resolve, where the resolved value can also be null.
        if (b == null || b.isNull()) {
            a.clearValue(runner);
            return Variant.EMPTY;
        }

        b = b.resolve(runner);
        if (b.isNull()) {
            a.clearValue(runner);
            return Variant.EMPTY;
        }
        boolean var = a.isVar();
        boolean obj = b.isObj();

        // Only a variable target receiving an object is rebound to it; every other case falls
        // through to storing the source's string form and returning that string.
        if (var && obj) {
            a.asVar(runner).assign(runner, b);
            return a;
        }

        String s = b.asString(runner);
        a.setString(runner, s);
        return new Variant(s);
    }
}
