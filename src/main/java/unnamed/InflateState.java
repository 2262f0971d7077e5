package unnamed;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The inflate engine behind ZStream. The work is handed on to java.util.zip.Inflater; this class
 * moves ZStream's input and output windows and totals, and answers in zlib's return codes:
 * 0 progress, 1 end of stream, -3 bad data, -5 no progress possible.
 */
final class InflateState
{

  private Inflater inflater;

  int init(ZStream z, int windowBits)
  {
    // A negative window means raw deflate data without the zlib header and checksum.
    inflater = new Inflater(windowBits < 0);
    z.msg = null;
    z.adler = 1;
    return 0;
  }

  int inflate(ZStream z, int flush)
  {
    if (inflater.finished()) return 1;
    inflater.setInput(z.inBuf, z.nextIn, z.availIn);
    int produced = 0;
    try
    {
      while (z.availOut > 0 && !inflater.finished())
      {
        int n = inflater.inflate(z.outBuf, z.nextOut, z.availOut);
        if (n == 0) break;
        z.nextOut += n;
        z.availOut -= n;
        z.totalOut += n;
        produced += n;
      }
    }
    catch (DataFormatException e)
    {
      z.msg = e.getMessage();
      return -3;
    }
    int consumed = z.availIn - inflater.getRemaining();
    z.nextIn += consumed;
    z.availIn -= consumed;
    z.totalIn += consumed;
    z.adler = inflater.getAdler();
    if (inflater.finished()) return 1;
    if (inflater.needsDictionary())
    {
      z.msg = "need dictionary";
      return -3;
    }
    return (consumed == 0 && produced == 0) ? -5 : 0;
  }

  int end(ZStream z)
  {
    inflater.end();
    return 0;
  }
}
