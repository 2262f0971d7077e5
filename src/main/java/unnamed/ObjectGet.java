/*
 * Looks up an object by numeric id among the items of a view node and wraps it in ObjProperties
 * for the script. The node comes from argument 0 and the id from argument 1.
 */
package unnamed;

/**
 * Gets the specified object from an item.
 */
public class ObjectGet extends ScriptCommand {
	
	@Override
	public String getName() {
		return "obj";
	}

	@Override
	public TypeList getArgSpec() {
		TypeList tl = new TypeList();
        tl.setIndexFive();
		tl.add(ValueType.ofText("item"));
		tl.add(ValueType.ofInt("obj_id"));
		return tl;
	}
	
	@Override
	public int getKind() {
		return Variant.TYPE_OBJ;
	}
	
	@Override
	public Variant execute(ScriptRunner runner) {
		ViewNode viewNode = getItemArg(runner, 0, false, false);
        int id = getIntArg(runner, 1);

        if (runner.isStopped())
            return Variant.EMPTY;

        ItemList itemList = viewNode.getObserver();
        // A node without an observer list and an id that matches nothing both lead to EMPTY.
        Item item = (itemList != null) ? itemList.findById(id) : null;
        if (item == null)
            return Variant.EMPTY;

        return new Variant(new ObjProperties(item));
	}
}
