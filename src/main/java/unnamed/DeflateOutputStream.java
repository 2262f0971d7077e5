/*
 * Compresses bytes written to it with a ZStream deflater and passes the compressed output on to
 * the wrapped stream, in chunks of at most 512 bytes. write hands the caller's array to the
 * deflater as input. It then drains output until the input is used up and a pass left spare room
 * in the buffer. finishStream repeats this with flush mode 4 and then flushes. close calls
 * finishStream, then endStream releases the deflater state and drops the ZStream, and then out is
 * closed. Both constructors set deflating to true.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class DeflateOutputStream extends OutputStream
{

  protected ZStream zStream = new ZStream();
  protected int bufferSize = 512;
  /**
   * Passed as the flush mode to every deflate call in write. The constructor's level argument goes
   * only to initDeflate, so this field stays 0.
   */
  protected int level = 0;
  /**
   * availOut is set from bufferSize on every pass, so this array must keep exactly bufferSize
   * bytes.
   */
  protected byte[] buffer = new byte[bufferSize];
  /**
   * Reused by every write(int) call, so no array is allocated per byte.
   */
  protected byte[] singleByte = new byte[1];
  protected boolean deflating;

  protected OutputStream out;

  public DeflateOutputStream(OutputStream out, int level)
  {
    this(out, level, false);
  }
  
  public DeflateOutputStream(OutputStream out, int level, boolean noWrap)
  {
    this.out = out;
    // noWrap is passed to the deflater as a window size of -15 instead of 15.
    zStream.initDeflate (level, noWrap);
    deflating = true;
  }

  public void write (int b) throws IOException
  {
    singleByte[0] = (byte)b;
    write (singleByte, 0, 1);
  }

  public void write (byte[] buf, int offset, int length) throws IOException
  {
    // An empty write returns before any deflate call, so nothing reaches out.
    if (length == 0) return;
    zStream.inBuf = buf;
    zStream.nextIn = offset;
    zStream.availIn = length;
    while (true)
    {
      // The output window is reset on each pass, so each pass writes at most 512 bytes to out.
      zStream.outBuf = buffer;
      zStream.nextOut = 0;
      zStream.availOut = bufferSize;

      int res;
      if (deflating)
      {
	res = zStream.deflate (level);
      }
      else
      {
	res = zStream.inflate (level);
      }
      // Any nonzero result, including 1, becomes an IOException that carries the deflater's msg.
      if (res != 0) 
      {
	throw new IOException ((deflating?"de":"in")+"flating: "+zStream.msg);
      }
      // Bytes produced this pass: with 512 free before and 300 left after, 212 bytes are written.
      // This may be 0.
      out.write (buffer, 0, bufferSize - zStream.availOut);
      // A full buffer (availOut 0) means the deflater may still hold output, so another pass runs
      // even when no input is left.
      if (zStream.availIn <= 0 && zStream.availOut != 0) return;
    }

  }

    public void finishStream() {
        try {
            while (true)
            {
                zStream.outBuf = buffer;
                zStream.nextOut = 0;
                zStream.availOut = bufferSize;
                int res;
                // 4: finish the stream
                if (deflating)
                {
                    res = zStream.deflate (4);
                }
                else
                {
                    res = zStream.inflate (4);
                }
                // Both 0 and 1 count as success here, unlike in write.
                if (res != 1 && res != 0) 
                {
                    throw new Throwable ((deflating?"de":"in")+"flating: "+zStream.msg);
                }
                if (bufferSize - zStream.availOut > 0)
                {
                    out.write (buffer, 0, bufferSize - zStream.availOut);
                }
                // Keeps draining while input remains or the last pass filled the buffer.
                if (zStream.availIn > 0 || zStream.availOut == 0)
                {
                    continue;
                }
                break;
            }
            flush();
        } catch (Throwable ex) {
            // Passes on an IOException from out.write as it stands, although this method declares
            // no exception.
            throw rethrow(ex);
        }
    }
    
    public void endStream() {
        // A second call returns here, because the first one set zStream to null.
        if(zStream == null) {
            return;
        }
        if(deflating) {
            zStream.deflateEnd();
        } else {
            zStream.inflateEnd();
        }
        zStream.clearBuffers();        
        zStream = null;
    }

    /**
     * A finish failure is thrown after the deflate state is released and out is closed and
     * dropped. Once out is dropped, a further close does nothing.
     */
    public void close() throws IOException {
        if (out == null) {
            return;
        }
        try {
            finishStream();
        } finally {
            endStream();
            out.close();
            out = null;
        }
    }
    
    public void flush() throws IOException {
        out.flush();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
