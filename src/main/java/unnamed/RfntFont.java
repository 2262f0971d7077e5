/*
 * A bitmap font read from an RFNT header whose three data blocks live in the resource cache. The
 * constructor reads sizes and metrics, registers one cache handle per block and tries to load
 * them. isReady retries until all three load, and glyphIndex maps characters through the index
 * bytes. advance and draw use the glyph metrics and the glyph image fetched on first draw, and run
 * unregisters everything once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class RfntFont extends TextLayout
{
  ResourceCache cache;
  int dataSize, bitmapSize, indexSize;
  int dataHandle, bitmapHandle, indexHandle;

  GlyphData glyphData;
  byte[] indexBytes;
  Bitmap glyphSet;

  boolean released;
  boolean loaded;
  
  int fontId;

  public RfntFont( ResourceCache cache, byte[] data, int fontId, boolean isCached )
    throws IOException
  {
    this.dataHandle = this.bitmapHandle = this.indexHandle = -1;
    this.fontId = fontId;
    this.cache = cache;
    ByteArrayInputStream bis = new ByteArrayInputStream( data );
    DataInputStream dis = new DataInputStream( bis );
    int magic = dis.readInt();
    if( magic == 0x52464e54 ) // RFNT
    {
      dataSize = dis.readInt();
      bitmapSize = dis.readInt();
      indexSize = dis.readInt();

      baseline = dis.readUnsignedByte();
      ascent = dis.readUnsignedByte();
      descent = dis.readUnsignedByte();
      spaceWidth = dis.readUnsignedByte();
      spacing = 1 + dis.readByte();
      height = 1 + dis.readByte();
    }
    else
    {
      throw new IOException( "invalid rfnt file format" );
    }
    // 0x20 is added to each registration flag when the caller reports the entry as cached.
    int flags = isCached ? 0x20 : 0;
    bitmapHandle = this.cache.register( bitmapSize, 0, 0, 0, 0xc0 | flags );
    indexHandle = this.cache.register( indexSize, 0, 0, 0, 0x80 | flags );
    dataHandle = this.cache.register( dataSize, 0, 0, 0, 0x80 | flags );
    isReady();
  }


  private void loadGlyphSet()
  {
    Drawable drb = CacheEntryLoader.loadDrawable( cache, dataHandle, null );

    if( drb != null )
    {
      glyphSet = drb.getImage();
    }
  }


  /**
   * Once true, loaded stays set until run; before that each call retries all three loads and keeps
   * whatever arrived. The data block is only checked here, because its image is built lazily by
   * loadGlyphSet.
   */
  public boolean isReady()
  {
    if( loaded )
    {
      return true;
    }
    else
    {
      glyphData = CacheEntryLoader.loadGlyphs( cache, bitmapHandle );

      indexBytes = CacheEntryLoader.loadBytes( cache, indexHandle );

      byte[] dataBytes = CacheEntryLoader.loadBytes( cache, dataHandle );

      loaded = ( glyphData != null && indexBytes != null && dataBytes != null );
      return loaded;
    }
  }

  /**
   * A second call only logs an error, so the handles are never unregistered twice.
   */
  public void run()
  {
    if( released )
    {
      Log.println( " ERROR !!!!!!******** ALREADY RELEASE FONT  id=" + fontId + " height=" + baseline );
      return;
    }
    Log.println( " **** RELEASE FONT  id=" + fontId + " height=" + baseline );
    this.glyphSet = null;
    this.glyphData = null;
    this.indexBytes = null;
    cache.unregister( dataHandle );
    cache.unregister( indexHandle );
    cache.unregister( bitmapHandle );
    loaded = false;
    released = true;
  }

  public Object getResult()
  {
    return this;
  }

  /**
   * Two-level table: bytes 0-1 hold the last block number k2, bytes 2..2+k2 map each 128-character
   * block to a page or -1, and pages of 128 glyph bytes start at 3 + k2. E.g. 'A' is block 0, slot
   * 65; with k2 = 1 and page 0 it reads byte 69. Glyph bytes 254 and 255 mean no glyph.
   */
  public int glyphIndex( char ch )
  {
    int index = -1;
    if( indexBytes != null )
    {
      // table access
      int i2 = ch >>> 7;
      int k2 = ( indexBytes[0] << 8 ) + ( indexBytes[1] & 0xff );

      if( i2 <= k2 )
      {
        int j2 = ch & 0x7f;
        byte b = indexBytes[2 + i2];
        if( b == -1 )
          return -1;
        index = indexBytes[3 + k2 + (b << 7) + j2] & 0xff;
        if( index == 255 || index == 254 )
          index = -1;
      }
    }
    return index;
  }

  
  public final int advance( int i )
  {
     if( i != -1 )
     {
        return glyphData.advances[ i ];
     }
     return 0;
  }
    
  
  
  public final int draw( int i, Surface canvas, int x, int y )
  {
    int w = 0;
    if( i != -1 )
    {
      if( glyphSet == null )
      {
        loadGlyphSet();
      }
      w = glyphData.advances[i];
      canvas.drawImageRegion( glyphSet,
                              glyphData.leftBearings[i], glyphData.topBearings[i], w,
                              glyphData.ascentOffset,
                              x, y );
    }
    return w;
  }

}
