/*
 * Tests a value against a type name given as a string, returning ONE on a match and EMPTY
 * otherwise. The name is lowercased, so "INT" and "int" match alike. Built-in names are checked
 * first, and any other name is compared with an object's own type name.
 */
package unnamed;

import java.io.IOException;

public class IsTypeCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "is_type";
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.add(ValueType.ofText("value"));
        type.add(ValueType.ofNumber("type"));
        return type;
    }

    @Override
    public Variant execute(ScriptRunner runner) throws IOException, InterruptedException {
        /* 0: value
         * 1: type */
        
        Variant value = getVariantArg(runner, 0, false, true);
        String type = getStringArgOr(runner, 1, "").toLowerCase();
        
        if (runner != null && !runner.canRun())
            return Variant.EMPTY;

        value = value.resolve(runner);
        
        // "null" is handled before the null guard below, because every other type name fails for a
        // null value.
        if (type.equals("null"))
            return (value == null || value.isNull()) ? Variant.ONE : Variant.EMPTY;
        
        if (value == null || value.isNull())
            return Variant.EMPTY;
        
        if (type.equals("int"))
            return value.isInt() ? Variant.ONE : Variant.EMPTY;
        
        if (type.equals("long"))
            return value.isLong() ? Variant.ONE : Variant.EMPTY;

        if (type.equals("real"))
            return value.isReal() ? Variant.ONE : Variant.EMPTY;
        
        if (type.equals("numeric"))
            return value.isNumber() ? Variant.ONE : Variant.EMPTY;
        
        if (type.equals("string"))
            return value.isString() ? Variant.ONE : Variant.EMPTY;
        
        // "const" is answered by isScalar, so any scalar value matches it.
        if (type.equals("const"))
            return value.isScalar() ? Variant.ONE : Variant.EMPTY;
        
        if (type.equals("cmd"))
            return value.isCmd() ? Variant.ONE : Variant.EMPTY;
        
        if (type.equals("obj"))
            return value.isObj() ? Variant.ONE : Variant.EMPTY;
        
        // For example, an object whose getTypeName gives "Point" matches the type "point" or
        // "POINT", since both sides are lowercased.
        if (value.isObj()) {
            /* Any other type name is compared against the object's own type name. */
            Operand obj = value.asObj(runner);
            return obj.getTypeName(runner).toLowerCase().equals(type) ? Variant.ONE : Variant.EMPTY;
        }

        return Variant.EMPTY;
    }
}
