/*
 * Script command container resolves a container by its id and an optional form through the
 * session, and returns it wrapped in a ContainerAdapter object Variant, or EMPTY when none is
 * found or the runner can't run.
 */
package unnamed;

public class ContainerCommand extends ScriptCommand {

   public String getName() { return "container"; }

   @Override
   public TypeList getArgSpec() {
      TypeList ret = new TypeList();
      ret.setIndexFive();
      ret.add( ValueType.ofName("container_id") );
      ret.add( ValueType.ofForm("form"));
      return ret;
   }

   @Override
   public int getKind() { return Variant.TYPE_OBJ; }

   public Variant execute(ScriptRunner context) {
      // Both arguments are read before the canRun check, so errors in evaluating them are reported
      // even when nothing runs.
      String name = getStringArgOr(context, 0, null);
      // The form is optional and nullable, so a missing or null form gives null, which is passed
      // on to findContainer as is.
      Node2 form = getFormArg(context, 1, true, true);
      if ( context!=null && context.canRun() ) {
         SessionHandler handler = context.getSession();
         ItemContainer container = handler.findContainer(context, name, form);
         if ( container!=null ) {
            ContainerAdapter adaptor = new ContainerAdapter(container);
            return new Variant(adaptor);
         }
      }
      return Variant.EMPTY;
   }

}
