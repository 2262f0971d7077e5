/*
 * Describes one font, made of a name, a height, an index map and a list of metric triples, and
 * turns it into cache registrations and glyph objects. load registers one cache handle per metric
 * triple and sizes glyphs to the bank's font count. countUnloaded then polls the cache, opening
 * each font's glyph object through the index map, until nothing is pending. unload unregisters the
 * handles. openGlyph builds an RfntFont from cached bytes and stores it on the cache entry for
 * reuse.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FontEntry
{
  private FontBank bank;
  private String name;
  private int height;
  private short[] indexMap;
  private TripleList metrics = new TripleList();
  private boolean released;
  private TextLayout[] glyphs;
  private int[] handles;

  public FontEntry( FontBank bank )
  {
    this.bank = bank;
  }

  public String getName()
  {
    return this.name;
  }

  public int getFontCount()
  {
    return bank.getFontCount();
  }

  public int getHeight()
  {
    return height;
  }

  public TripleList getMetrics()
  {
    return metrics;
  }

  public void reset()
  {
    this.name = null;
    this.height = 0;
    this.indexMap = null;
    metrics.clear();
  }

  public void read( DataInputStream dis ) throws IOException
  {
    reset();
    this.name = dis.readUTF();
    this.height = dis.readUnsignedShort();
    this.indexMap = DataUtils.readShortArray( dis );
    metrics.readFrom( dis );
  }

  public void write( DataOutputStream dos ) throws IOException
  {
    dos.writeUTF( name );
    dos.writeShort( height );
    DataUtils.writeShortArray( dos, indexMap );
    metrics.writeTo( dos );
  }

  public TextLayout[] getGlyphs()
  {
    return glyphs;
  }

  public void load()
  {
    unload();
    int n = getFontCount();
    ResourceCache rc = bank.getOwner().getOwner();
    glyphs = new TextLayout[n];
    int n2 = metrics.getCount();
    handles = new int[n2];

    for( int i = 0; i < n2; i++ )
    {
      handles[i] = -1;
    }

    if( rc != null )
    {
      int m = 0;
      // indexMap is read from slot 0 onward, bounded by the font count, and marks which metric
      // entries get flags 0x63 instead of 0xA3. Only the next strictly greater map value becomes
      // the next target; e.g. map {0, 2, 2, 5} with six triples gives 0x63 to entries 0, 2 and 5,
      // after which next becomes -1.
      short next = indexMap[m];
      for( int i = 0; i < n2; i++ )
      {
        int first = metrics.getFirst( i );
        int second = metrics.getSecond( i );
        int third1 = metrics.getThirdHigh( i );
        int third2 = metrics.getThirdLow( i );

        int flags;
        // an entry referenced by the index map gets other flags;
        // then the next greater referenced entry is looked up
        findNext:
        {
          if( next == i )
          {
            flags = 0x63;
            while( ++m < n )
            {
              short candidate = indexMap[m];
              if( candidate > next )
              {
                next = candidate;
                break findNext;
              }
            }
            next = -1;
          }
          else
          {
            flags = 0xA3;
          }
        }
        handles[i] = rc.register( first, second, third1, third2, flags );
      }
    }
  }

  public void unload()
  {
    // Clearing released makes countUnloaded count again after a reload.
    released = false;
    ResourceCache cache = bank.getOwner().getOwner();
    if( cache != null )
    {
      if( handles != null )
      {
        for( int i = 0; i < handles.length; i++ )
        {
          cache.unregister( handles[i] );
        }
      }
      handles = null;
    }
  }

  /**
   * Returns how many handles lack loaded bytes plus how many fonts lack a ready glyph object, and
   * relies on load having filled handles and glyphs. Once the count reaches 0, released is
   * latched, so later calls return 0 without touching the cache.
   */
  public int countUnloaded()
  {
    if( released )
      return 0;
    ResourceCache res = bank.getOwner().getOwner();
    int n = getFontCount();
    int n2 = metrics.getCount();
    int result = n2;
    for( int i = n2 - 1; i >= 0; --i )
    {
      if( CacheEntryLoader.loadBytes( res, handles[i] ) != null )
        --result;
    }
    result += n;
    for( int i = n - 1; i >= 0; --i )
    {
      if( glyphs[i] == null )
      {
        // The map turns a font index into a metric slot, whose handle locates the glyph data; -1
        // means that font has none.
        int index = indexMap[i];
        if( index != -1 )
        {
          glyphs[i] = openGlyph( res, handles[index] );
        }
        else
        {
          glyphs[i] = null;
        }
      }
      TextLayout font = glyphs[i];
      if( font != null && font.isReady() )
        --result;
    }

    if( result == 0 )
    {
      released = true;
    }

    return result;
  }

  /**
   * Returns the TextLayout already stored as the entry's callback, or else builds an RfntFont from
   * the entry bytes and stores it there. An exception while building is printed and yields null,
   * as do handle -1 and an entry that is not loaded.
   */
  public static TextLayout openGlyph( ResourceCache cache, int handle )
  {
    TextLayout glyph = null;
    if( handle != -1 )
    {
      cache.touch( handle );
      CacheEntry e = cache.getLoadedEntry( handle );
      if( e != null )
      {
        if( e.callback != null )
        {
          glyph = ( TextLayout )e.callback;
        }
        else
        {
          byte[] data = e.data;
          if( data != null )
          {
            try
            {
              glyph = new RfntFont( cache, data, e.getValue(), e.isAccessed() );
            }
            catch( Throwable t )
            {
              t.printStackTrace();
            }
          }
          if( glyph != null )
          {
            e.callback = glyph;
          }
        }
      }
    }

    return glyph;
  }
}
