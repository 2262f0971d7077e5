/*
 * Script command contacts_info asks the session's platform for the contacts of one info type
 * (default "phone") and returns them wrapped as an array Variant.
 */
package unnamed;

public class ContactsInfoCommand extends ScriptCommand {

   public String getName() { return "contacts_info"; }

   @Override
   public TypeList getArgSpec() {
      TypeList ret = new TypeList();
      ret.setIndexFive();
      ret.add(ValueType.ofName("info_type"));
      return ret;
   }

   @Override
   public int getKind() { return Variant.TYPE_OBJ; }

   public Variant execute(ScriptRunner context) {
      String infoType = getStringArgOr(context, 0, "phone");
      if (context.isStopped()) return Variant.EMPTY;
      SessionHandler handler = context.getSession();
      VariantList contacts = handler.getPlatform().findContacts(infoType);
      // A null list from findContacts yields EMPTY rather than an empty array, so a null result
      // and an empty list give different values.
      if (contacts==null) return Variant.EMPTY;
      return new Variant(new ArrayValue(contacts));
   }

}
