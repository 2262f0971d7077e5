/*
 * Reads one value by index from the object in argument 0 and returns it as a Variant. It returns
 * EMPTY if the runner stopped while the arguments were being read.
 */
package unnamed;

/**
 * Returns the specified field of an object.
 */
public class ObjectValueGet extends ScriptCommand {
	
	@Override
	public String getName() {
		return "obj_val";
	}

	@Override
	public TypeList getArgSpec() {
		TypeList tl = new TypeList();
		tl.setIndexFive();
		tl.add(ValueType.ofText("obj"));
		tl.add(ValueType.ofInt("index"));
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

		if (runner.isStopped())
            return Variant.EMPTY;

        return new Variant(item.getValue(index));
	}
}
