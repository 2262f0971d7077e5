/*
 * Script command elem looks up a control by tag id inside an obj's bounds and returns it wrapped
 * by BaseObject.wrapAsCell.
 */
package unnamed;

public class ElemCommand extends ScriptCommand {
   public String getName() { return "elem"; }

   public TypeList getArgSpec() {
      TypeList ret = new TypeList();
      ret.setIndexFive();
      ret.add( ValueType.ofText("obj") );
      ret.add( ValueType.ofInt("id") );
      return ret;
   }

   @Override
   public int getKind() { return Variant.TYPE_OBJ; }

   public Variant execute(ScriptRunner context) {
      Item ob = getObjArg(context, 0, false, false);
      int id = getIntArg(context, 1);
      if ( context.isStopped() ) return Variant.EMPTY;
      Bounds bounds = ob.getBounds();
      // An obj with no bounds passes null to wrapAsCell instead of calling getByTag.
      Control ctrl = bounds!=null ? bounds.getByTag(id) : null;
      return BaseObject.wrapAsCell(ctrl);
   }
}
