/*
 * Script command contact_info_access takes an optional info type, defaulting to "phone", and
 * returns a boolean Variant saying whether the session's platform reports a contact of that type;
 * a stopped runner yields EMPTY instead.
 */
package unnamed;

public class ContactInfoAccessCommand extends ScriptCommand {

   public String getName() { return "contact_info_access"; }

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
      boolean ok = handler.getPlatform().hasContact(infoType);
      return new Variant(ok);
   }

}
