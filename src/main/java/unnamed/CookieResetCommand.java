/*
 * Script command cookie_reset clears one group table in the callback's cookie store and returns
 * ONE, or EMPTY when the runner can't run.
 */
package unnamed;

public class CookieResetCommand extends ScriptCommand {
   public String getName() { return "cookie_reset"; }

   public TypeList getArgSpec() { 
      TypeList ret = new TypeList();
      ret.add( ValueType.ofReal("group") );
      ret.setIndexNone();
      return ret; 
   }

   public Variant execute(ScriptRunner context) {
      // The group is required: if it is missing, an error is reported and null is passed on to
      // clearTable.
      String group = getStringArg(context, 0);
      if ( context!=null && context.canRun() ) {
         KeyValueStore cookieStore = context.getCallback().getCookieStore();
         cookieStore.clearTable(context, group);
         return Variant.ONE;
      } else {
         return Variant.EMPTY;
      }
   }

}
