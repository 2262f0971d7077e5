/*
 * Writes an int value at an index into the object given in argument 0 and returns ONE. If the
 * runner stopped while the three arguments were being read, nothing is written and EMPTY is
 * returned.
 */
package unnamed;

/**
 * Sets the value of the specified field.
 */
public class ObjectValueSet extends ScriptCommand {
	
	@Override
	public String getName() {
		return "obj_val_set";
	}

	@Override
	public TypeList getArgSpec() {
		TypeList tl = new TypeList();
		tl.setIndexFive();
		tl.add(ValueType.ofText("obj"));
		tl.add(ValueType.ofInt("index"));
		tl.add(ValueType.ofInt("value"));
		return tl;
	}
	
	@Override
	public int getKind() {
		return Variant.TYPE_OBJ;
	}
	
	@Override
	public Variant execute(ScriptRunner runner) {
		Item item = getObjArg(runner, 0, false, false);
        int index = getIntArg(runner, 1);
        int value = getIntArg(runner, 2);

		if (runner.isStopped())
            return Variant.EMPTY;

        item.setValue(index, value);

        return Variant.ONE;
	}
}
