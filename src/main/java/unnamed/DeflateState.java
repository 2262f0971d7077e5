package unnamed;

import java.util.zip.Deflater;

/**
 * The deflate engine behind ZStream. The work is handed on to java.util.zip.Deflater: input is
 * taken through ZStream.readInput, compressed into pendingBuf and drained by ZStream.flushOutput.
 * Returns 0 while progressing and 1 once a finish (flush 4) has written everything.
 */
final class DeflateState
{

  byte[] pendingBuf = new byte[512];
  int pendingPos;
  int pendingLen;

  private Deflater deflater;
  private final byte[] input = new byte[512];

  int init(ZStream z, int level, int windowBits)
  {
    deflater = new Deflater(level, windowBits < 0);
    z.msg = null;
    z.adler = 1;
    return 0;
  }

  int deflate(ZStream z, int flush)
  {
    while (true)
    {
      if (pendingLen > 0)
      {
        z.flushOutput();
        if (pendingLen > 0) return 0;
      }
      if (deflater.finished()) return 1;
      if (deflater.needsInput())
      {
        if (z.availIn > 0)
        {
          int n = z.readInput(input, 0, input.length);
          deflater.setInput(input, 0, n);
        }
        else if (flush == 4)
        {
          deflater.finish();
        }
        else
        {
          return 0;
        }
      }
      pendingLen = deflater.deflate(pendingBuf, 0, pendingBuf.length);
      pendingPos = 0;
      // The Adler-32 checksum of the input taken so far; raw deflate data keeps 1.
      z.adler = deflater.getAdler();
    }
  }

  int end()
  {
    deflater.end();
    return 0;
  }
}
