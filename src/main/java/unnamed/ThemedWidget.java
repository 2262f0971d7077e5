/*
 * A skin that paints a sliced border from eight parts. read takes eight signed part keys and a
 * record table. Each key selects a table record whose first value names a cache id and whose
 * second value goes to the painter with that part. draw resolves ids to cache indexes lazily and
 * keeps them, then hands all eight to NinePatchRenderer; write mirrors read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ThemedWidget extends AbstractElement
{
  private final RecordTable palette2 = new RecordTable();
  private int wlKey, wtKey, wcKey, wrKey, wbKey;
  private int blKey, btKey, bcKey;
  private int wlHandle, wtHandle, wcHandle, wrHandle, wbHandle;
  private int blHandle, btHandle, bcHandle;

  public Object getResult()
  {
    return this;
  }

  /**
   * Returns a fresh, unread instance; the factory argument is not consulted.
   */
  public WidgetSkin create( SkinFactory manager )
  {
    return new ThemedWidget();
  }

  public int[] getColors()
  {
    return palette2.getKeysA();
  }


  protected void draw( Surface canvas,
                       int x, int y,
                       int width, int height )
  {
    ResourceCache cache = palette.getOwner();

    // A key of -1 leaves the part's handle at -1. A handle other than -1 is kept until the next
    // reset, so its lookup is not repeated on later draws.
    if( wlKey != -1 && ( wlHandle == -1 ) )
    {
      wlHandle = cache.indexOfId( palette2.getKeyA( wlKey ) );
    }
    if( wtKey != -1 && ( wtHandle == -1 ) )
    {
      wtHandle = cache.indexOfId( palette2.getKeyA( wtKey ) );
    }
    if( wcKey != -1 && ( wcHandle == -1 ) )
    {
      wcHandle = cache.indexOfId( palette2.getKeyA( wcKey ) );
    }

    if( wrKey != -1 && ( wrHandle == -1 ) )
    {
      wrHandle = cache.indexOfId( palette2.getKeyA( wrKey ) );
    }

    if( wbKey != -1 && ( wbHandle == -1 ) )
    {
      wbHandle = cache.indexOfId( palette2.getKeyA( wbKey ) );
    }

    if( blKey != -1 && ( blHandle == -1 ) )
    {
      blHandle = cache.indexOfId( palette2.getKeyA( blKey ) );
    }
    if( btKey != -1 && ( btHandle == -1 ) )
    {
      btHandle = cache.indexOfId( palette2.getKeyA( btKey ) );
    }
    if( bcKey != -1 && ( bcHandle == -1 ) )
    {
      bcHandle = cache.indexOfId( palette2.getKeyA( bcKey ) );
    }

    // The parts are passed in the order wl, bt, wt, wb, bl, wc, bc, wr, which differs from the
    // stream order; reordering here changes which image fills which slot.
    NinePatchRenderer.paintBordersSliced( canvas, x, y, width, height, cache, -1, -1,
                                          wlHandle, palette2.getKeyB( wlKey ),
                                          btHandle, palette2.getKeyB( btKey ),
                                          wtHandle, palette2.getKeyB( wtKey ),
                                          wbHandle, palette2.getKeyB( wbKey ),
                                          blHandle, palette2.getKeyB( blKey ),
                                          wcHandle, palette2.getKeyB( wcKey ),
                                          bcHandle, palette2.getKeyB( bcKey ),
                                          wrHandle, palette2.getKeyB( wrKey ),
                                          false );
  }


  public void reset()
  {
    wlKey = wtKey = wcKey = wrKey = wbKey = -1;
    blKey = btKey = bcKey = -1;
    wlHandle = wtHandle = wcHandle = wrHandle = wbHandle = -1;
    blHandle = btHandle = bcHandle = -1;
  }

  public void read( DataInputStream dis ) throws IOException
  {
    // reset runs first so handles from an earlier read are dropped and re-resolved on the next
    // draw.
    reset();
    super.read( dis );
    wlKey = dis.readShort();
    wtKey = dis.readShort();
    wcKey = dis.readShort();
    wrKey = dis.readShort();
    wbKey = dis.readShort();
    blKey = dis.readShort();
    btKey = dis.readShort();
    bcKey = dis.readShort();
    palette2.readFrom( dis );
  }

  public void write( DataOutputStream dos ) throws IOException
  {
    super.write( dos );
    dos.writeShort( wlKey );
    dos.writeShort( wtKey );
    dos.writeShort( wcKey );
    dos.writeShort( wrKey );
    dos.writeShort( wbKey );
    dos.writeShort( blKey );
    dos.writeShort( btKey );
    dos.writeShort( bcKey );
    palette2.writeTo( dos );
  }
}
