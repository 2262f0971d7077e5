package unnamed;

/**
 * Input and output windows shared between the caller and the inflate or deflate state, with
 * running totals.
 */
public final class ZStream
{

  public byte[] inBuf;      // next input byte
  public int nextIn;        // next input byte index
  public int availIn;       // number of bytes available at next_in
  public long totalIn;      // total nb of bytes read so far
  
  public byte[] outBuf;     // next output byte should be put there
  public int nextOut;       // next output byte index
  public int availOut;      // remaining free space at next_out
  public long totalOut;     // total nb of bytes output so far
  
  public String msg;        // last error message, NULL if no error
  
  DeflateState deflateState;
  InflateState inflateState;
  
  int status;
  public long adler;        // Adler 32 checksum

  public int initInflate(boolean noWrap)
  {
    // Window of 15 bits; noWrap is passed on as a negative window size.
    return initInflateWindow(15, noWrap);
  }

  public int initInflateWindow(int window, boolean noWrap)
  {
    inflateState = new InflateState();
    return inflateState.init(this, (noWrap)?-window:window);
  }

  /**
   * -2 means the inflate state was never set up or has been ended.
   */
  public int inflate(int flush) {
    if(inflateState == null) {
      return -2;
    }
    return inflateState.inflate(this, flush);
  }

  public int inflateEnd() {
    int ret;
    if(inflateState == null) return -2;
    ret = inflateState.end(this);
    // After ending, later inflate and inflateEnd calls return -2.
    inflateState = null;
    return ret;
  }

  public int initDeflate(int level, boolean noWrap)
  {
    return initDeflateLevel(level, 15, noWrap);
  }

  public int initDeflateLevel(int level, int windowBits, boolean noWrap)
  {
    deflateState = new DeflateState();
    return deflateState.init(this,
			     level,
        (noWrap)?-windowBits : windowBits);
  }

  public int deflate(int flush)
  {
    if (deflateState == null) return -2;
    return deflateState.deflate(this, flush);
  }

  public int deflateEnd()
  {
    if (deflateState == null) return -2;
    int ret = deflateState.end();
    deflateState = null;
    return ret;
  }

  // <helpers>

  void flushOutput()
  {
    // Copies min(pendingLen, availOut) bytes. Example: 700 pending and 512 free copies 512,
    // leaving 188 at the advanced pendingPos.
    int pending = deflateState.pendingLen;

    if (pending > availOut)
    {
      pending = availOut;
    }
    if(pending == 0) return;

    // These checks only print the indices; the copy below runs either way.
    if (deflateState.pendingBuf.length <= deflateState.pendingPos ||
	outBuf.length <= nextOut ||
	deflateState.pendingBuf.length < (deflateState.pendingPos+pending) ||
	outBuf.length<(nextOut+pending)) {
      System.out.println(deflateState.pendingBuf.length+", "+deflateState.pendingPos+", "+
			 outBuf.length+", "+nextOut+", "+pending);
      System.out.println("avail_out="+availOut);
    }

    System.arraycopy(deflateState.pendingBuf, deflateState.pendingPos,
		     outBuf, nextOut,
		     pending);

    nextOut += pending;
    deflateState.pendingPos += pending;
    totalOut += pending;
    availOut -= pending;
    deflateState.pendingLen -= pending;
    if (deflateState.pendingLen == 0)
    {
      // pendingPos returns to 0 once pending output is drained, so new output starts at the front.
      deflateState.pendingPos = 0;
    }
  }
  
  /**
   * Copies at most size bytes of input into buf and advances the input window. Requires
   * inBuf, nextIn and availIn set by the caller.
   */
  int readInput(byte[] buf, int start, int size)
  {
    int len = availIn;

    if (len > size)
    {
      len = size;
    }
    if (len == 0) return 0;

    availIn -= len;

    System.arraycopy(inBuf, nextIn, buf, start, len);
    nextIn += len;
    totalIn += len;
    return len;
  }

    /**
     * Drops references to the caller's arrays and the message; both windows must be set again
     * before further use.
     */
    public void clearBuffers() {
        inBuf = null;
        outBuf = null;
        msg = null;
    }
    
}
