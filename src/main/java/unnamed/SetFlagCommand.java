package unnamed;

public class SetFlagCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "var";
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.setIndexOne();
        type.add(ValueType.ofFlagOrIndex("flag"));
        return type;
    }
    
    /**
     * Omitting the flag defaults it to 1, so a bare call sets true; any nonzero value counts as
     * true. Returns EMPTY.
     */
    @Override
    public Variant execute(ScriptRunner runner) {

        boolean value = getIntArgOr(runner, 0, 1) != 0;
        runner.getScript().setHidden(value);
        
        return Variant.EMPTY;
    }
}
