package unnamed;

public class SetQueCommand extends ScriptCommand {
    
    @Override
    public String getName() {
        return "que";
    }
    
    @Override
    public TypeList getArgSpec() {
        TypeList type = new TypeList();
        type.setIndexOne();
        type.add(ValueType.ofReal("que_id"));
        return type;
    }
    
    /**
     * An absent or empty id leaves the script's que unchanged; the command returns EMPTY in both
     * cases.
     */
    @Override
    public Variant execute(ScriptRunner runner) {

        String id = getStringArg(runner, 0);
        if (id != null && id.length() > 0)
            runner.getScript().setLabel(id);
        
        return Variant.EMPTY;
    }
}
