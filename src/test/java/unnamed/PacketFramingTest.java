/*
 * Checks how PacketQueue cuts packets into frames and how PacketReader reassembles them, feeding
 * each frame from nextBytes straight into decode. In each frame, the top two bits of the first
 * byte carry the channel. The first frame of a chunked packet adds a four-byte total after that
 * byte, and later chunks carry only the one header byte. The reader keeps a partial packet per
 * channel, so chunks from different channels may interleave, and it returns null until a packet is
 * complete.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class PacketFramingTest {

    /**
     * Builds a payload that repeats only after 256 bytes, so a reordered or lost chunk changes the
     * bytes and fails assertArrayEquals; the seed makes each test's payloads differ.
     */
    private static byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 31 + seed);
        }
        return data;
    }

    @Test
    public void aLongPacketIsChunkedAndPutTogetherOnItsChannel() {
        PacketQueue queue = new PacketQueue();
        byte[] data = bytes(600, 1);
        queue.enqueueHigh(new Packet(3, data));
        PacketReader reader = new PacketReader();
        // 600 bytes split at the default 252: 5+252 for the first frame (header and total), then
        // 1+252, then 1+96 for the remaining 96.
        int[] sizes = {5 + 252, 1 + 252, 1 + 96};
        Packet whole = null;
        for (int i = 0; i < sizes.length; i++) {
            byte[] frame = queue.nextBytes(0);
            assertEquals(sizes[i], frame.length);
            assertEquals(1, (frame[0] & 0xFF) >>> 6);
            // Checked before decode, so a packet that completes before its last frame fails here.
            assertNull(whole);
            whole = reader.decode(frame);
        }
        assertNull(queue.nextBytes(0));
        assertEquals(3, whole.getId());
        assertArrayEquals(data, whole.getData());
    }

    @Test
    public void chunksOfTwoChannelsInterleave() {
        PacketQueue queue = new PacketQueue();
        byte[] high = bytes(400, 2);
        byte[] urgent = bytes(300, 3);
        queue.setMaxChunk(100);
        queue.enqueueHigh(new Packet(4, high));
        PacketReader reader = new PacketReader();
        // Only the first 100-byte chunk of the high packet is out, so the reader still holds it as
        // partial.
        assertNull(reader.decode(queue.nextBytes(0)));
        // An urgent packet cuts in before the high one has finished.
        queue.enqueueUrgent(new Packet(1, urgent));
        Packet first = null;
        while (first == null) {
            first = reader.decode(queue.nextBytes(0));
        }
        assertEquals(1, first.getId());
        assertArrayEquals(urgent, first.getData());
        Packet second = null;
        while (second == null) {
            second = reader.decode(queue.nextBytes(0));
        }
        assertEquals(4, second.getId());
        assertArrayEquals(high, second.getData());
    }

    @Test
    public void aShortPacketGoesWholeOnChannel3() {
        PacketQueue queue = new PacketQueue();
        byte[] data = bytes(10, 4);
        queue.enqueueUrgent(new Packet(1, data));
        byte[] frame = queue.nextBytes(0);
        // One header byte plus ten payload bytes: a packet sent whole has no total field.
        assertEquals(11, frame.length);
        // Top two bits 3 (channel 3), low six bits 1, matching the packet id.
        assertEquals(0xC1, frame[0] & 0xFF);
        Packet packet = new PacketReader().decode(frame);
        assertEquals(1, packet.getId());
        assertArrayEquals(data, packet.getData());
        assertEquals(0, queue.getCount());
    }

    @Test
    public void aChunkRunningPastItsTotalIsRefused() {
        PacketReader reader = new PacketReader();
        // 0x45 is channel 1 with low bits 5; bytes 0,0,0,6 declare a total of 6, and four payload
        // bytes follow.
        byte[] first = {(byte) 0x45, 0, 0, 0, 6, 1, 2, 3, 4};
        assertNull(reader.decode(first));
        // Three more bytes would bring the payload to 7 against the declared 6.
        byte[] tooLong = {(byte) 0x45, 5, 6, 7};
        try {
            reader.decode(tooLong);
            fail("a chunk past the declared total was taken");
        } catch (Exception expected) {
            assertEquals(IOException.class, expected.getClass());
        }
        // An all-ones total, which is -1 as a signed int.
        byte[] negative = {(byte) 0x05, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        try {
            new PacketReader().decode(negative);
            fail("a negative total was taken");
        } catch (Exception expected) {
            assertEquals(IOException.class, expected.getClass());
        }
    }

    @Test
    public void aFirstChunkWithoutPayloadStillStartsItsPacket() {
        PacketReader reader = new PacketReader();
        // A declared total of 3 with no payload yet, so the packet stays open until the next
        // chunk.
        assertNull(reader.decode(new byte[] {(byte) 0x45, 0, 0, 0, 3}));
        Packet packet = reader.decode(new byte[] {(byte) 0x45, 7, 8, 9});
        assertEquals(5, packet.getId());
        assertArrayEquals(new byte[] {7, 8, 9}, packet.getData());
    }
}
