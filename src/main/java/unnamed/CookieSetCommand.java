/*
 * Script command cookie_set writes a string value under a group and id in the callback's cookie
 * store, giving ONE on success and EMPTY when the runner can't run.
 */
package unnamed;

public class CookieSetCommand extends ScriptCommand {
   public String getName() { return "cookie_set"; }

   public TypeList getArgSpec() { 
      TypeList ret = new TypeList();
      ret.add( ValueType.ofReal("group") );
      ret.add( ValueType.ofReal("id"));
      ret.add( ValueType.ofReal("value"));
      ret.setIndexNone();
      return ret; 
   }

   public Variant execute(ScriptRunner context) {
      String group = getStringArg(context, 0);
      String id = getStringArg(context, 1);
      String value = getStringArg(context, 2);
      if ( context!=null && context.canRun() ) {
         KeyValueStore cookieStore = context.getCallback().getCookieStore();
         // Any Throwable from putValue is caught and turned into EMPTY, and this catch does not
         // call context.fail.
         try {
            cookieStore.putValue(context, group, id, value);
            return Variant.ONE;
         } catch ( Throwable e ) {
            return Variant.EMPTY;
         }
      } else {
         return Variant.EMPTY;
      }
   }

}
