package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Named palette of a style: its colour values, one per style colour index.
 */
public class ListEntry
{
  private String name;
  private int[] values;

  public String getName()
  {
    return this.name;
  }

  public int[] getValues()
  {
    return this.values;
  }

  public void read( DataInputStream dis ) throws IOException
  {
    // The read order must match write: name, values.
    this.name = dis.readUTF();
    this.values = DataUtils.readShortCountedInts( dis );
  }

  public void write( DataOutputStream dos ) throws IOException
  {
    dos.writeUTF( name );
    DataUtils.writeShortCountedInts( dos, values );
  }
}
