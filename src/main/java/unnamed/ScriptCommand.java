/*
 * Base for script commands: each subclass supplies a name, an argument spec and an execute body,
 * and reads its arguments from the shared params list through the typed getters here. Each getter
 * checks the index against params and evaluates the Variant in the runner's context. On a missing
 * or bad argument, it reports through context.fail with the argument's position and spec name,
 * then returns a default. Commands are serialized as params followed by two operand commands, and
 * load reads them back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ScriptCommand {
   /**
    * Holds the argument expressions of this command; it is final, so load reads into this same
    * list in place.
    */
   protected final VariantList params = new VariantList();
   /**
    * Static, so every subclass that doesn't override getArgSpec shares this one list.
    */
   private static TypeList argSpec = new TypeList();

   public TypeList getArgSpec() { return argSpec; }
   public final VariantList getParams() { return params; }

   public abstract String getName();
   
   public int getKind() { return 0; }
   
   /**
    * getKind is the Variant type of the command's result; these compare it exactly. With the
    * default kind of 0, all three return false.
    */
   public boolean returnsLong() { return getKind()==Variant.TYPE_LONG; }
   public boolean returnsString() { return getKind()==Variant.TYPE_STRING; }
   public boolean returnsObj() { return getKind()==Variant.TYPE_OBJ; }

   public abstract Variant execute(ScriptRunner context) throws IOException, InterruptedException;

   /**
    * describe calls enterSilent before building the description, and the finally makes sure
    * exitSilent still runs when building it throws, so the two calls stay paired.
    */
   public String describe(ScriptRunner context) {
      try {
         context.enterSilent();
         return getName()+getParams().describe(context);
      } finally {
         context.exitSilent();
      }
   }
   
   /**
    * Must read in the same order save writes: params first, then the first operand, then the
    * second.
    */
   public void load(DataInputStream in, ScriptSerializer context, int flags) throws IOException {
      this.params.read(in, context, flags);
      // The base operand setters ignore their value, so for commands that don't override them the
      // read commands are still consumed from the stream but then dropped.
      setFirstOperand(context.readCommand(in, flags));
      setSecondOperand(context.readCommand(in, flags));
   }

   public void save(DataOutputStream out, ScriptSerializer context) throws IOException {
      this.params.write(out, context);
      // getFirstOperand returns null by default, so writeCommand receives null for commands
      // without operands.
      context.writeCommand(out, getFirstOperand());
      context.writeCommand(out, getSecondOperand());
   }

   public ScriptCommand getFirstOperand() { return null; }
   public void setFirstOperand(ScriptCommand value) {}

   public ScriptCommand getSecondOperand() { return null; }
   public void setSecondOperand(ScriptCommand value) {}

   /**
    * Creates a fresh instance of the runtime subclass through its no-arg constructor; any failure,
    * such as no accessible constructor, returns null instead of throwing.
    */
   public ScriptCommand createInstance() {
      ScriptCommand ob = null;
      try {
         ob = (ScriptCommand)getClass().newInstance();
      } catch ( Throwable e ) {
         // invalid
      }
      return ob;
   }

   /**
    * The message uses a 1-based position, so index 0 is reported as "argument(1)". The name comes
    * from getArgSpec at the same index, when the spec has one there.
    */
   private void reportArgError(ScriptRunner context, int index, String msg) {
      TypeList spec = getArgSpec();
      // When the index is past the spec, the name part is empty; for example, index 7 with a
      // 5-entry spec gives a message ending in "argument(8)  for call of" and the command name.
      String argName = index < spec.size() ? "@"+spec.get(index).getValue() : "";
      context.fail(msg+" argument("+(index+1)+") "+argName+" for call of "+getName());
   }

   /**
    * The argument is required: a missing index reports an error and yields 0.
    */
   public int getIntArg(ScriptRunner context, int index) {
      return evalIntArg(context, index, false, 0);
   }

   /**
    * The argument is optional: a missing index yields defaultValue without a report, but an
    * evaluation failure is still reported.
    */
   public int getIntArgOr(ScriptRunner context, int index, int defaultValue) {
      return evalIntArg(context, index, true, defaultValue);
   }

   private int evalIntArg(ScriptRunner context, int index, boolean optional, int defaultValue) {
      // On an out-of-range index, only required arguments report an error; both kinds return
      // defaultValue.
      if ( !DataUtils.inRange(index, getParams().size()) ) {
         if ( !optional ) reportArgError(context, index, "undefined int-type");
         return defaultValue;
      }
      // Any Throwable from toInt becomes a reported error plus defaultValue, so execution goes on;
      // callers such as the elem commands check isStopped after reading their arguments.
      try {
         return getParams().get(index).toInt(context);
      } catch ( Throwable e ) {
         reportArgError(context, index, "error evaluating int-type");
         return defaultValue;
      }
   }

   public long getLongArg(ScriptRunner context, int index) {
      return evalLongArg(context, index, false, 0);
   }


   /**
    * Same scheme as evalIntArg, for longs; its only caller, getLongArg, always passes optional as
    * false.
    */
   private long evalLongArg(ScriptRunner context, int index, boolean optional, long defaultValue) {
      if ( !DataUtils.inRange(index, getParams().size()) ) {
         if ( !optional ) reportArgError(context, index, "undefined long-type");
         return defaultValue;
      }
      try {
         return getParams().get(index).toLong(context);
      } catch ( Throwable e ) {
         reportArgError(context, index, "error evaluating long-type");
         return defaultValue;
      }
   }

   public String getStringArg(ScriptRunner context, int index) {
      return evalStringArg(context, index, false, null);
   }

   public String getStringArgOr(ScriptRunner context, int index, String defaultValue) {
      return evalStringArg(context, index, true, defaultValue);
   }

   /**
    * Returns defaultValue, which may be null, when the argument is absent; otherwise asString
    * converts whatever the argument holds.
    */
   private String evalStringArg(ScriptRunner context, int index, boolean optional, String defaultValue) {
      if ( !DataUtils.inRange(index, getParams().size()) ) {
         if ( !optional ) reportArgError(context, index, "undefined string-type");
         return defaultValue;
      }
      try {
         return getParams().get(index).asString(context);
      } catch ( Throwable e ) {
         reportArgError(context, index, "error evaluating string-type");
         return defaultValue;
      }
   }

   /**
    * Returns the stored Variant itself, without calling resolve as evalTypedArg does, and EMPTY
    * when the argument is absent. When nullable is false, a null value is reported but still
    * returned.
    */
   public Variant getVariantArg(ScriptRunner context, int index, boolean optional, boolean nullable) {
      Variant ret = Variant.EMPTY;
      if ( !DataUtils.inRange(index, getParams().size()) ) {
         if ( !optional ) reportArgError(context, index, "undefined variant-type");
      } else {
         try {
            ret = getParams().get(index);
            // Maps a null list entry to EMPTY so that isNull below is called on a non-null value.
            if ( ret==null ) ret = Variant.EMPTY;
            if ( ret.isNull() && !nullable )
               reportArgError(context, index, "unsuported null variant-type"); 
         } catch ( Throwable e ) {
            reportArgError(context, index, "error evaluating variant-type");
         }
      }
      return ret;
   }

   /**
    * expectedTypes is a comma-joined list, and the runtime type name is matched with indexOf as a
    * substring; for example, "label" passes for "sprite,label,progress".
    */
   private Object evalTypedArg(String expectedTypes, ScriptRunner context, int index, boolean optional, boolean nullable) {
      if ( !DataUtils.inRange(index, getParams().size()) ) {
      	if ( !optional ) {
      	    reportArgError(context, index, "undefined "+expectedTypes+"-type");
      	}
      	return null;
      }
      try {
         // resolve evaluates the argument expression before the object check.
         Variant value = getParams().get(index).resolve(context);
         if ( value.isObj() ) {
            Operand ref = value.asObj(context);
            if ( ref==null ) {
               // A null ref reaches the final return null whether nullable is set or not.
               if ( !nullable ) reportArgError(context, index, "Null or not "+expectedTypes+"-type");
            } else {
               Object ob = ref.getTarget(context);
               // With nullable set, a null target goes on to the type check and may be returned as
               // null.
               if ( ob==null && !nullable ) {
                  reportArgError(context, index, "Unsuported null "+expectedTypes+"-type");
                  return null;
               }
               String typeName = ref.getTypeName(context);
               // The type name is checked only for required arguments; an optional argument of
               // another type is returned as is, and the caller's cast then fails.
               if ( !optional && expectedTypes.indexOf(typeName)==-1 ) {
                  reportArgError(context, index, "Not "+expectedTypes+"-type");
                  return null;
               }
               return ob;
            }
         } else {
            // A non-object value is reported only when the argument is required; either way null
            // is returned.
            if ( !optional ) reportArgError(context, index, "not "+expectedTypes+"-type");
         }
      } catch ( Throwable e ) {
         reportArgError(context, index, "error evaluating "+expectedTypes+"-type");
      }
      return null;
   }

   public Node2 getFormArg(ScriptRunner context, int index, boolean optional, boolean nullable) {
      try {
         // The catch covers optional arguments of another object type, which skip the name check;
         // they come back as null, which lets the focus commands try the argument as a form id
         // string next.
         return (Node2)evalTypedArg("form", context, index, optional, nullable);
      } catch ( ClassCastException e ) {
         return null;
      }
   }

   public ItemContainer getContainerArg(ScriptRunner context, int index, boolean optional, boolean nullable) {
      try {
         // A null result here lets ContainerFocusCommand fall back to reading the same argument as
         // a container name.
         return (ItemContainer)evalTypedArg("container", context, index, optional, nullable);
      } catch ( ClassCastException e ) {
         return null;
      }
   }

   public ViewNode getItemArg(ScriptRunner context, int index, boolean optional, boolean nullable) {
      try {
         return (ViewNode)evalTypedArg("item", context, index, optional, nullable);
      } catch ( ClassCastException e ) {
         return null;
      }
   }

   public Item getObjArg(ScriptRunner context, int index, boolean optional, boolean nullable) {
      try {
         return (Item)evalTypedArg("obj", context, index, optional, nullable);
      } catch ( ClassCastException e ) {
         return null;
      }
   }

   public Control getSpriteArg(ScriptRunner context, int index, boolean optional, boolean nullable) {
      try {
         // Any of the three type names passes the check; for example, a label object is accepted
         // and cast to Control.
         return (Control)evalTypedArg("sprite,label,progress", context, index, optional, nullable);
      } catch ( ClassCastException e ) {
         return null;
      }
   }

   public Page getPageArg(ScriptRunner context, int index, boolean optional, boolean nullable) {
      try {
         return (Page)evalTypedArg("page", context, index, optional, nullable);
      } catch ( ClassCastException e ) {
         return null;
      }
   }

   public VariantList getArrayArg(ScriptRunner context, int index, boolean optional, boolean nullable) {
      try {
         // Unlike the other typed getters, this one catches any Throwable, not only
         // ClassCastException.
         return (VariantList)evalTypedArg("array", context, index, optional, nullable);
      } catch ( Throwable e ) {
         return null;
      }
   }

   public CachedFile getPlayerArg(ScriptRunner context, int index, boolean optional, boolean nullable) {
      try {
         return (CachedFile)evalTypedArg("player", context, index, optional, nullable);
      } catch ( ClassCastException e ) {
         return null;
      }
   }

}
