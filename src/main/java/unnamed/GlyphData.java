/*
 * Parses a glyph metrics block from a stream: per-glyph bearings and advances, then three signed
 * bytes adjusted into vertical offsets; the object serves as its own Callback result.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class GlyphData implements Callback
{
  public GlyphData( DataInputStream dis ) throws IOException
  {
    glyphCount = dis.readUnsignedShort();
    int offset = 3 + (glyphCount * 3);
    // The byte layout needs exactly 3 * glyphCount + 3 bytes after the count, so any more than
    // that means 16-bit bearings; e.g. 10 glyphs with 40 bytes left are read as shorts.
    if ((dis.available() > offset))
    {
      leftBearings = DataUtils.readShorts(dis, glyphCount );
      topBearings = DataUtils.readShorts(dis, glyphCount );
    }
    else
    {
      leftBearings = new short[glyphCount];
      topBearings = new short[glyphCount];
      byte[] tempLeftBearings = DataUtils.readBytes(dis, glyphCount );
      byte[] tempTopBearings = DataUtils.readBytes(dis, glyphCount );
      for( int idx = 0; idx < glyphCount; idx++ )
      {
        this.leftBearings[idx] = ( short )(tempLeftBearings[idx] & 0xff);
        this.topBearings[idx] = ( short )(tempTopBearings[idx] & 0xff);
      }
    }

    advances = DataUtils.readBytes(dis, glyphCount );
    ascentOffset = dis.readByte();
    descentOffset = dis.readByte();
    lineSpacing = dis.readByte();
    padding = 0;
    // E.g. bytes 5 and 2 give descentOffset 3 and minOffset 2, while a negative lineSpacing leaves
    // minOffset 0.
    descentOffset -= lineSpacing;
    minOffset = Math.max( 0, lineSpacing );
  }


  public Object getResult()
  {
    return this;
  }

  public void run()
  {
  }


  public int glyphCount;
  public short[] leftBearings;
  public short[] topBearings;
  public byte[] advances;
  public int ascentOffset;
  public int descentOffset;
  public int lineSpacing;
  public int padding;
  public int minOffset;
}
