/*
 * Keeps a bank of FontEntry objects together with a shared font count, face names and a current
 * index, and serializes them. read clears everything first. It then takes an unsigned font count,
 * that many face names, a signed current index, an unsigned entry count and each entry in turn.
 * write emits the same fields in the same order, so a written bank reads back unchanged. Entries
 * reach the owning StyleDefinition through getOwner.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class FontBank
{
  private StyleDefinition owner;
  private int version;
  private String[] fontNames;
  private int[] fontIndices;
  private int fontCount;
  private String[] faceNames;
  private int currentIndex;
  private final Vector entries = new Vector();

  public FontBank( StyleDefinition style )
  {
    this.owner = style;
  }

  public StyleDefinition getOwner()
  {
    return this.owner;
  }

  public int getFontCount()
  {
    return this.fontCount;
  }

  public int size()
  {
    return entries.size();
  }

  public void setCurrentIndex( int index )
  {
    currentIndex = index;
  }

  public int indexOfEntry( FontEntry entry )
  {
    return entries.indexOf( entry );
  }

  public int indexOfName( String name )
  {
    return findName( name, -1 );
  }

  /**
   * Tries startIndex first as a hint, then scans from the end, so with duplicate names the last
   * match wins; it returns -1 when absent, and indexOfName passes -1 to skip the hint.
   */
  public int findName( String name, int startIndex )
  {
    if( startIndex >= 0 && startIndex < size() && getEntry( startIndex ).getName().equals( name ) )
    {
      return startIndex;
    }
    for( int i = size() - 1; i >= 0; --i )
    {
      if( getEntry( i ).getName().equals( name ) )
      {
        return i;
      }
    }
    return -1;
  }

  public FontEntry getEntry( int index )
  {
    return ( FontEntry )entries.elementAt( index );
  }

  public FontEntry getCurrent()
  {
    // An out-of-range index, including a -1 read from the stream, yields null rather than an
    // exception.
    return currentIndex >= 0 && currentIndex < size() ? getEntry( currentIndex ) : null;
  }

  public void clear()
  {
    version = 0;
    fontNames = null;
    fontIndices = null;
    fontCount = 0;
    faceNames = null;
    currentIndex = 0;
    entries.removeAllElements();
  }

  public void read( DataInputStream dis ) throws IOException
  {
    clear();
    fontCount = dis.readUnsignedShort();
    faceNames = DataUtils.readUTFs( dis, fontCount );
    int j = dis.readShort();
    currentIndex = j;
    int count = dis.readUnsignedShort();
    for( int i = 0; i < count; i++ )
    {
      FontEntry entry = new FontEntry( this );
      entry.read( dis );
      entries.addElement( entry );
    }

  }

  public void write( DataOutputStream dos ) throws IOException
  {
    dos.writeShort( fontCount );
    DataUtils.writeUTFs( dos, faceNames, fontCount );
    int n = size();
    // Written as a signed short and read back with readShort, so -1 survives the round trip.
    dos.writeShort( currentIndex );
    dos.writeShort( n );
    for( int i = 0; i < n; ++i )
    {
      getEntry( i ).write( dos );
    }
  }
}
