/*
 * Script command elem_move_rel moves sprites by a relative offset. Each group of four arguments
 * names a sprite, label or progress control and gives its dx, dy and time, and animateBy starts
 * the move under the render lock. With Flags.elementMoves set, it then polls until every move is
 * done or the runner stops, and it returns ONE.
 */
package unnamed;

public class ElemMoveRelCommand extends ScriptCommand {
   public String getName() { return "elem_move_rel"; }

   public TypeList getArgSpec() {
      TypeList ret = new TypeList();
      ret.setIndexFive();
      ret.add( ValueType.ofText("elem") );
      ret.add( ValueType.ofText("x") );
      ret.add( ValueType.ofInt("y") );
      ret.add( ValueType.ofInt("time") );
      ret.setVariadic(true);
      return ret;
   }

   @Override
   public int getKind() { return Variant.TYPE_OBJ; }

   public Variant execute(ScriptRunner context) throws InterruptedException {
      // Groups are four wide here, not five, because the control comes as one sprite argument
      // rather than obj plus tag; for example, 9 arguments give 2 groups.
      int count = getParams().size() / 4;
      Control []elem = new Control[count];
      int[] x = new int[count], y = new int[count], t = new int[count];
      for ( int i=0, k=0 ; i<count ; i++ ) {
         elem[i] = getSpriteArg(context, k++, false, false);
         x[i] = getIntArg(context, k++); 
         y[i] = getIntArg(context, k++); 
         t[i] = getIntArg(context, k++);
      }
      if ( context.isStopped() ) return Variant.EMPTY;
      Object lock = context.getSession().getRenderLock();
      synchronized ( lock ) {
         for ( int i=0 ; i<count ; i++ ) {
            // Null sprites are skipped here, and they also count as finished in the wait below.
            if ( elem[i]!=null ) elem[i].animateBy(x[i], y[i], t[i]);
         }
      }
      if ( Flags.elementMoves ) {
         // Polls every 20 ms until each element is null, resizable, or on a hidden obj. A stop ends the
         // wait, and ONE is still returned.
         while ( !context.isStopped() ) {
            int alive = count;
            for ( int i=0; i<count; i++ ) {
               if ( elem[i]==null ) {
                  alive--;
               } else if ( elem[i].isResizable() || elem[i].getModel().isDisabled() ) {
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
