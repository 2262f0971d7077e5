/*
 * Script command container_focus_next asks the session to move focus to the next container within
 * a form. The form argument may be a form object, or a form id string looked up with findForm;
 * when it is absent, findForm with a null name supplies the default. It returns ONE after the
 * focus call, and EMPTY on an unknown id, when no form resolves, or when the runner can't run.
 */
package unnamed;

public class ContainerFocusNextCommand extends ScriptCommand {
    public String getName() {
      return "container_focus_next";
   }

   public TypeList getArgSpec() {
      TypeList ret = new TypeList();
      ret.setIndexFive();
      ret.add(ValueType.ofBool("fix_focused_item"));
      ret.add(ValueType.ofValue("form"));
      return ret;
   }
   
   // container_focus_next (fix_focused_item,form)
   public Variant execute(ScriptRunner context) {
      SessionHandler session = context.getSession();
      // Any nonzero int counts as true; a missing first argument means false.
      boolean fix = getIntArgOr(context, 0, 0)!=0;
      Node2 node = getFormArg(context, 1, true, true);
      if ( node==null ) { 
         // Only reached when argument 1 isn't a form object, so it is tried as a string id next.
         String name = getStringArgOr(context, 1, null);
         if ( name!=null ) {
            node = session.findForm(context, name);
            // An unknown id returns here, before the canRun check, and never falls back to the
            // default form.
            if ( node==null ) {
               context.logIfVisible("["+getName()+"] unknown form id "+name);
               return Variant.EMPTY;
            }
         }
      }
      if ( context==null || context.canRun() ) {
         // With no form given, findForm(null) supplies one. If that is also null, this logs
         // "form not assigned" and returns EMPTY.
         if ( node==null ) node = session.findForm(context, null);
         if ( node==null ) {
            context.logIfVisible("["+getName()+"] form not assigned");
            return Variant.EMPTY;
         }
         context.getSession().focusNextContainer(context, fix, node);
         return Variant.ONE;
      }
      return Variant.EMPTY;
   }

}
