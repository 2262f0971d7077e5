/*
 * Script command cookie_get reads the callback's cookie store at one of three depths, chosen by
 * which arguments are blank: all group keys, the ids in one group, or one value with a fallback
 * default.
 */
package unnamed;

public class CookieGetCommand extends ScriptCommand {
   public String getName() { return "cookie_get"; }

   public TypeList getArgSpec() { 
      TypeList ret = new TypeList();
      ret.add( ValueType.ofName("group") );
      ret.add( ValueType.ofName("id"));
      ret.add( ValueType.ofValue("defaul") );
      ret.setIndexNone();
      return ret; 
   }

   public Variant execute(ScriptRunner context) {
      String group = getStringArgOr(context, 0, null);
      String id = getStringArgOr(context, 1, null);
      Variant defaultValue = getVariantArg(context, 2, true, true);
      if ( context!=null && context.canRun() ) {
         KeyValueStore cookieStore = context.getCallback().getCookieStore();
         // A null or whitespace-only group lists the store's keys; for example, group "  " lists
         // the keys even if an id is given.
         if ( group==null || group.trim().length()==0 ) {
            return new Variant(new ArrayValue(cookieStore.listKeys(context)));
         } else if ( id==null || id.trim().length()==0 ) {
            return new Variant(new ArrayValue(cookieStore.listTableKeys(context, group)));
         } else {
            String ret = cookieStore.getValue(context, group, id);
            // An absent or empty stored value returns argument 2 as it is, which is EMPTY when no
            // default was passed.
            if ( ret ==null || ret.length()==0 ) return defaultValue;
            return new Variant(ret);
         }
      } else {
         return Variant.EMPTY;
      }
   }

}
