/*
 * Decompresses data read from the wrapped source with a ZStream inflater. Compressed bytes are
 * read into a 512-byte buffer that stays bound as the inflater's input. Each read points the
 * output window at the caller's array and loops, refilling the buffer only when the inflater has
 * used it all, until bytes come out or the data ends. Once the source returns -1, endOfInput is
 * set and the source is not read again. close, available and mark go straight to the source.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class InflateInputStream extends InputStream
{

  protected ZStream zStream = new ZStream();
  protected int bufferSize = 512;
  /**
   * Passed as the flush mode to every inflate call.
   */
  protected int pending = 0;
  protected byte[] buffer = new byte[bufferSize];
  protected byte[] singleByte = new byte[1];
  protected boolean deflating;

  protected InputStream source = null;
  private boolean endOfInput = false;

  public InflateInputStream(InputStream source)
  {
    this(source, false);
  }


  public InflateInputStream (InputStream source, boolean noWrap)
  {
    this.source = source;
    zStream.initInflate(noWrap);
    deflating = false;
    // The input window is bound to buffer once here; read refills it from index 0.
    zStream.inBuf = buffer;
    zStream.nextIn = 0;
    zStream.availIn = 0;
  }

  
  public int read () throws IOException
  {
    if (read (singleByte, 0, 1) == -1) return -1;
    // The mask turns the signed byte into 0 to 255, so byte -1 gives 255.
    return singleByte[0] & 0xff;
  }
  
  
  public int read (byte[] buf, int offset, int length)
       throws IOException
  {
    // Returns 0 without touching the source or the inflater.
    if (length == 0) return 0;
    zStream.outBuf = buf;
    zStream.nextOut = offset;
    zStream.availOut = length;
    while (true)
    {
      
      if (zStream.availIn == 0 && !endOfInput)
      {
	zStream.nextIn = 0;
	zStream.availIn = source.read (buffer, 0, bufferSize);
	// A -1 from the source becomes availIn 0 plus endOfInput. A source that returns 0 leaves
	// availIn at 0, so the next pass reads again.
	if (zStream.availIn == -1)
	{
	  zStream.availIn = 0;
	  endOfInput = true;
	}
      }
      int result;
      if (deflating) result = zStream.deflate (pending);
      else result = zStream.inflate (pending);
      // -5: no progress possible with the remaining input
      if (endOfInput && result == -5)
      {
	return -1;
      }
      // 0: ok, 1: end of stream
      if (result != 0 && result != 1)
      {
	throw new IOException ((deflating?"de":"in")+"flating: "+zStream.msg);
      }
      // The end has been reached and nothing was produced in this call.
      if ((endOfInput || result == 1) &&
	  zStream.availOut == length)
      {
	return -1;
      }
      // Returns the count produced: with length 100 and availOut 40 left, 60 is returned.
      if (zStream.availOut != length || result != 0)
      {
	return length-zStream.availOut;
      }
    }
    

  }

    /**
     * Consumes at most 512 decompressed bytes per call and returns how many; 0 at the end of the
     * data.
     */
    public long skip(long n) throws IOException {
        // n of 0 reads into an empty array, so read returns 0 and so does skip.
        int noOfBytes = 512;        
        if(n < noOfBytes) {
            noOfBytes = (int) (n);
        }
        
        int i = read(new byte[noOfBytes]);
        return i == -1 ? 0 : i;
    }
    
    public void close() throws IOException {
        source.close();
    }
    
    public int read(byte[] bb) throws IOException {
        return read(bb, 0, bb.length);
    }

    public int available() throws IOException {
        // Counts compressed bytes still in the source, not decompressed ones.
        return source.available();
    }

    public synchronized void mark(int readLimit) {
        // The mark only reaches the source.
        source.mark(readLimit);
    }

    /**
     * The inflater's state cannot be marked, so a reset of the source alone would give corrupt
     * data: reset is not supported, whatever the source supports.
     */
    public synchronized void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }

    public boolean markSupported() {
        return false;
    }

}
