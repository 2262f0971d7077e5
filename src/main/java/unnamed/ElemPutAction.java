/*
 * Implements elem_put: puts a copy of a sprite element into an object's element list under the
 * given id, or removes the element with that id when the elem argument resolves to null. The copy
 * is tagged with id and anchor_id before it is inserted, and its style sheet is returned as an
 * object Variant.
 */
package unnamed;

public class ElemPutAction extends ScriptCommand {

    public String getName() {
        return "elem_put";
    }

    public TypeList getArgSpec() {
        TypeList params = new TypeList();
        params.setIndexFive();
        params.add(ValueType.ofText("obj"));
        params.add(ValueType.ofInt("id"));
        params.add(ValueType.ofInt("anchor_id"));
        params.add(ValueType.ofText("elem"));
        return params;
    }

    public int getKind() {
        return Variant.TYPE_OBJ;
    }

    public Variant execute(ScriptRunner ctx) {
        Item obj = getObjArg(ctx, 0, false, false);
        int id = getIntArg(ctx, 1);
        int anchorId = getIntArg(ctx, 2);
        Control element = getSpriteArg(ctx, 3, true, true);
        if(ctx.isStopped()) {
            return Variant.EMPTY;
        } else {
            Control copy = null;
            if(element != null) {
                copy = BaseObject.copyElement(element);
                copy.setTag(id);
                copy.setNextTag(anchorId);
            }

            // indexOfTag gives -1 when no element carries this id, and that same index, possibly
            // -1, is what insertItem receives.
            Bounds elements = obj.getBounds();
            int index = elements.indexOfTag(id);
            // A null elem means delete, and deleting an id that is not present changes nothing.
            if(element == null) {
                if(index != -1) {
                    elements.removeAt(index);
                }
            } else {
                elements.insertItem(index, copy);
            }

            if(copy == null) {
                return Variant.EMPTY;
            } else {
                return new Variant(copy.getStyleSheet());
            }
        }
    }
}
