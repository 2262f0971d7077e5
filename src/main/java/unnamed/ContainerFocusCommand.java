package unnamed;

public class ContainerFocusCommand extends ScriptCommand {
   public String getName() { return "container_focus"; }

   public TypeList getArgSpec() { 
      TypeList ret = new TypeList();
      ret.setIndexFive();
      ret.add( ValueType.ofText("container") );
      return ret; 
   }

   /**
    * Argument 0 may be a container object or a name. A name is resolved through findContainer with no
    * form. Returns ONE only if the session then has that item.
    */
   public Variant execute(ScriptRunner context) {
      SessionHandler session = context.getSession();
      ItemContainer container = getContainerArg(context, 0, true, true);
      if ( container==null ) {
         String name = getStringArgOr(context, 0, null);
         if ( name!=null ) container = session.findContainer(context, name, null);
      }
      if ( context.isStopped() ) return Variant.EMPTY;
      if ( container!=null && context.getSession().focusContainer(context, container) ) {
         return Variant.ONE;
      } else {
         return Variant.EMPTY;
      }
   }
}
