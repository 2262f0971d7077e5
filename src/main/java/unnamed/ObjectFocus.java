/*
 * Script command that selects the object given as its only argument and returns ONE. It returns
 * EMPTY if the runner has stopped once the argument is read.
 */
package unnamed;

/**
 * Puts an object into focus.
 */
public class ObjectFocus extends ScriptCommand {
	
	@Override
	public String getName() {
		return "obj_focus";
	}

	@Override
	public TypeList getArgSpec() {
		TypeList tl = new TypeList();
        tl.setIndexFive();
		tl.add(ValueType.ofText("obj"));
		return tl;
	}
	
	@Override
	public Variant execute(ScriptRunner runner) {
		Item item = getObjArg(runner, 0, false, false);
        if (runner.isStopped())
            return Variant.EMPTY;

        item.select();
        return Variant.ONE;
	}
}
