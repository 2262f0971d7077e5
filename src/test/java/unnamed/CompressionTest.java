/*
 * Round-trips bytes through DeflateWriter and the reader from DeflateWriter.wrapInput, then checks
 * the edges of both streams. The deflate helper writes through the writer's output and takes the
 * finished bytes. The inflate helper reads them back and demands an exact length. Other tests
 * check that plain zlib readers accept the output, that cut or damaged input throws, and how
 * close, mark, reset and skip behave.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import org.junit.Test;

public class CompressionTest {

    private static byte[] deflate(byte[] data) throws IOException {
        DeflateWriter writer = new DeflateWriter();
        writer.getOutput().write(data);
        return writer.finish();
    }

    /**
     * readFully needs exactly length bytes, so a short stream throws EOFException. The read after
     * it must then hit end of stream, so surplus output fails the test too.
     */
    private static byte[] inflate(byte[] compressed, int length) throws IOException {
        DataInputStream in = DeflateWriter.wrapInput(new ByteArrayInputStream(compressed));
        byte[] out = new byte[length];
        in.readFully(out);
        if (in.read() != -1) {
            fail("more bytes than were written");
        }
        return out;
    }

    @Test
    public void bytesComeBackWhole() throws IOException {
        byte[] small = "hello, page".getBytes("UTF-8");
        assertArrayEquals(small, inflate(deflate(small), small.length));
        assertArrayEquals(new byte[0], inflate(deflate(new byte[0]), 0));
        // Larger than the 512-byte buffers on both sides, and not very compressible.
        byte[] large = new byte[20000];
        new Random(7).nextBytes(large);
        // Every third byte from index 0 becomes 'a', which is 6667 of the 20000, mixing repeats
        // into the random data.
        for (int i = 0; i < large.length; i += 3) {
            large[i] = 'a';
        }
        assertArrayEquals(large, inflate(deflate(large), large.length));
    }

    @Test
    public void theOutputIsZlibData() throws Exception {
        byte[] data = "abcabcabcabcabc".getBytes("UTF-8");
        // Java's own Inflater reads the output with no project code in between, so the format must
        // be zlib.
        java.util.zip.Inflater inflater = new java.util.zip.Inflater();
        inflater.setInput(deflate(data));
        byte[] out = new byte[data.length];
        inflater.inflate(out);
        assertArrayEquals(data, out);
    }

    @Test
    public void aStreamCutShortFails() throws IOException {
        byte[] data = new byte[3000];
        new Random(3).nextBytes(data);
        byte[] compressed = deflate(data);
        // Only half the compressed bytes remain, so the input runs out before 3000 bytes are
        // inflated and readFully throws EOFException.
        byte[] cut = new byte[compressed.length / 2];
        System.arraycopy(compressed, 0, cut, 0, cut.length);
        try {
            inflate(cut, data.length);
            fail("a cut stream was read whole");
        } catch (EOFException expected) {
        }
    }

    @Test(expected = IOException.class)
    public void corruptDataFails() throws IOException {
        byte[] compressed = deflate("some text to compress".getBytes("UTF-8"));
        // Bytes from index 2 on become 0xFF, which keeps the two-byte zlib header, so the failure
        // comes from the damaged body; 21 is the length of the text.
        for (int i = 2; i < compressed.length; i++) {
            compressed[i] = (byte) 0xFF;
        }
        inflate(compressed, 21);
    }

    @Test
    public void aFailedFinishIsThrownAndASecondCloseDoesNothing() throws IOException {
        // The sink throws on every write, so close fails while finishing the stream; the second
        // close must then return without throwing.
        DeflateOutputStream deflater = new DeflateOutputStream(new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("no room");
            }
        }, 9);
        try {
            deflater.close();
            fail("an unwritten stream was closed as whole");
        } catch (IOException expected) {
        }
        deflater.close();
    }

    @Test
    public void skipEndsWithZeroAndResetIsRefused() throws IOException {
        InflateInputStream in = new InflateInputStream(new ByteArrayInputStream(deflate("abc".getBytes("UTF-8"))));
        assertFalse(in.markSupported());
        in.mark(10);
        assertEquals('a', in.read());
        try {
            in.reset();
            fail("reset without the inflater's state");
        } catch (IOException expected) {
        }
        // After 'a', only "bc" is left, so skip(10) gives 2; at the end it gives 0 rather than -1.
        assertEquals(2, in.skip(10));
        assertEquals(0, in.skip(10));
    }
}
