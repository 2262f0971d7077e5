/*
 * Script command elem_flip takes groups of five arguments (obj, hide id, anim id, time, show id)
 * and runs a flip for each group: hide one control, play frames on another, wait, then show a
 * third. Visibility changes are made under the session's render lock, and the wait polls outside
 * it. When Flags.spriteAnimation is off, only the hide and show steps run, with no wait.
 */
package unnamed;

public class ElemFlipCommand extends ScriptCommand {
   public String getName() { return "elem_flip"; }

   public TypeList getArgSpec() {
      TypeList ret = new TypeList();
      ret.setIndexFive();
      ret.add(ValueType.ofText("obj"));
      ret.add(ValueType.ofInt("hide_elem_id"));
      ret.add(ValueType.ofInt("anim_elem_id"));
      ret.add(ValueType.ofInt("anim_time"));
      ret.add(ValueType.ofInt("show_elem_id"));
      ret.setVariadic(true);
      return ret;
   }

   @Override
   public int getKind() { return Variant.TYPE_OBJ; }

   public Variant execute(ScriptRunner context) throws InterruptedException {
      // Integer division drops a trailing partial group; for example, 12 arguments give 2 groups
      // and the last 2 are ignored.
      int size = getParams().size() / 5;
      Control []hide = new Control[size];
      int []flipTime = new int[size]; 
      Control []flip = new Control[size];
      Control []show = new Control[size];
      Bounds bounds;
      int id;
      // k walks the flat argument list five slots per group while i indexes the per-group arrays.
      for ( int i=0, k=0 ; i<size ; i++ ) {
         bounds = getObjArg(context, k++, false, false).getBounds();
         // An id of -1 leaves that slot null, and each later step skips null slots.
         id = getIntArg(context, k++); if ( id!=-1 ) hide[i] = bounds.getByTag(id);
         id = getIntArg(context, k++); if ( id!=-1 ) flip[i] = bounds.getByTag(id);
         flipTime[i] = getIntArg(context, k++);
         id = getIntArg(context, k++); if ( id!=-1 ) show[i] = bounds.getByTag(id);
     }
      if ( context.isStopped() ) return Variant.EMPTY;
      Object lock = context.getSession().getRenderLock();
      synchronized ( lock ) {
         for ( int i=0; i<size; i++ ) {
            if ( hide[i]!=null ) hide[i].setVisibility(0);
            if ( Flags.spriteAnimation ) { 
               if ( flip[i]!=null ) {
                 flip[i].playFrames(flipTime[i]);
                 flip[i].setVisibility(1);
               }
            }
         }
      }
      if ( Flags.spriteAnimation ) {
         for ( int i=0; i<size; i++ ) {
            // playFrames is called a second time here, outside the lock, for each non-null flip
            // control.
            if ( flip[i]!=null ) flip[i].playFrames(flipTime[i]);
         }
      }
      if ( Flags.spriteAnimation ) {
         // Polls every 20 ms until each flip control is null, not hovered, or on a hidden obj. A stop
         // ends the wait, and ONE is still returned.
         while ( !context.isStopped() ) {
            // alive starts at the group count and drops for each group that is finished; for
            // example, 3 groups where one flip is null and one has stopped playing leave alive at
            // 1, so it sleeps 20 ms and checks again.
            int alive = size;
            for ( int i=0; i<size; i++ ) {
               if ( flip[i]==null ) {
                  alive--;
               } else if ( !flip[i].isPlaying() || flip[i].getModel().isDisabled() ) {
                  alive--;
               }
            }
            if ( alive==0 ) break;
            Thread.sleep(20);
         }
      }
      synchronized ( lock ) {
         for ( int i=0; i<size; i++ ) {
            // Each group's flip control is hidden and its show control made visible in the same
            // locked pass.
            if ( Flags.spriteAnimation ) 
               if ( flip[i]!=null ) flip[i].setVisibility(0);
            if ( show[i]!=null ) show[i].setVisibility(1);
         }
      }
      return Variant.ONE;
   }
}
