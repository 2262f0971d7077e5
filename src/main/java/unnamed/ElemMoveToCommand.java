/*
 * Script command elem_move_to animates sprites between two reference sprites. Each group of four
 * arguments gives the sprite to move, a from sprite, a to sprite and a time, which are passed to
 * animateBetween under the render lock. When Flags.elementMoves is on, it then waits in 20 ms
 * steps for the moves to finish.
 */
package unnamed;

public class ElemMoveToCommand extends ScriptCommand {
   public String getName() { return "elem_move_to"; }

   public TypeList getArgSpec() {
      TypeList ret = new TypeList();
      ret.setIndexFive();
      ret.add( ValueType.ofText("elem_move") );
      ret.add( ValueType.ofText("elem_move_from") );
      ret.add( ValueType.ofText("elem_move_to") );
      ret.add( ValueType.ofInt("move_time") );
      ret.setVariadic(true);
      return ret;
   }

   @Override
   public int getKind() { return Variant.TYPE_OBJ; }

   public Variant execute(ScriptRunner context) throws InterruptedException {
      // For example, 8 arguments give 2 groups, and a remainder shorter than four is ignored.
      int count = getParams().size() / 4;
      Control []elemMove = new Control[count], elemFrom = new Control[count], elemTo = new Control[count];
      int[] time = new int[count];
      for ( int i=0, k=0 ; i<count ; i++ ) {
         elemMove[i] = getSpriteArg(context, k++, false, false);
         elemFrom[i] = getSpriteArg(context, k++, false, false);
         // The from and to sprites go to animateBetween without a null check; only the moving
         // sprite is checked before the call.
         elemTo[i] = getSpriteArg(context, k++, false, false);
         time[i] = getIntArg(context, k++);
      }
      if ( context.isStopped() ) return Variant.EMPTY;
      Object lock = context.getSession().getRenderLock();
      synchronized ( lock ) {
         for ( int i=0 ; i<count ; i++ ) {
            if ( elemMove[i]!=null ) elemMove[i].animateBetween(elemFrom[i], elemTo[i], time[i]);
         }
      }
      if ( Flags.elementMoves ) {
         // Polls every 20 ms until each moving sprite is null, resizable, or on a hidden obj. A stop
         // ends the wait, and ONE is still returned.
         while ( !context.isStopped() ) {
            int alive = count;
            for ( int i=0; i<count; i++ ) {
               if ( elemMove[i]==null ) {
                  alive--;
               } else if ( elemMove[i].isResizable() || elemMove[i].getModel().isDisabled() ) {
                  alive--;
               }
            }
            if ( alive==0 ) break;
            Thread.sleep(20);
         }
      }
      return Variant.ONE;
   }
}
