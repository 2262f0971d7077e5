package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * List of ListEntry palettes of a style. selectedIndex selects the current entry. The byte format
 * follows FontBank's: selectedIndex, entry count, entries.
 */
public class EntryList
{
  private int selectedIndex;
  private final Vector entries = new Vector();

  public int size()
  {
    return entries.size();
  }

  public void setSelectedIndex( int index )
  {
    selectedIndex = index;
  }

  public int indexOfEntry( ListEntry entry )
  {
    return entries.indexOf( entry );
  }

  public int indexOfName( String name )
  {
    // The last entry with a duplicate name wins, as in FontBank.
    for( int i = size() - 1; i >= 0; --i )
    {
      if( getEntryOrNull( i ).getName().equals( name ) )
      {
        return i;
      }
    }
    return -1;
  }

  public ListEntry getEntryOrNull( int index )
  {
    return index >= 0 && index < size() ? ( ListEntry )entries.elementAt( index ) : null;
  }

  public ListEntry getSelected()
  {
    return getEntryOrNull( selectedIndex );
  }

  /**
   * The colour values of the selected palette, or null without one.
   */
  public int[] getSelectedValues()
  {
    ListEntry entry = getSelected();
    return entry == null ? null : entry.getValues();
  }

  public void clear()
  {
    selectedIndex = 0;
    entries.removeAllElements();
  }

  public void read( DataInputStream dis ) throws IOException
  {
    // The read order must match write: selectedIndex, entry count, entries.
    clear();
    selectedIndex = dis.readShort();
    int count = dis.readUnsignedShort();
    for( int i = 0; i < count; i++ )
    {
      ListEntry entry = new ListEntry();
      entry.read( dis );
      entries.addElement( entry );
    }
  }

  public void write( DataOutputStream dos ) throws IOException
  {
    int n = size();
    dos.writeShort( selectedIndex );
    dos.writeShort( n );
    for( int i = 0; i < n; ++i )
    {
      getEntryOrNull( i ).write( dos );
    }
  }
}
