/*
 * Runs the client against a loopback ServerSocket that the test plays as the server. Each frame on
 * the socket is an unsigned-short length followed by its bytes, and PacketReader decodes frames
 * into packets. Each test follows the same order: start() clears every record store and opens the
 * server; launch() rewrites the emulator's JAD through reflection so server-url names the loopback
 * port, then builds the host objects; a client action opens the session and accept() takes it;
 * stop() clears the JAD, stops the host and closes both sockets. The tests cover the hello and
 * packet 2 ids, chunking, reconnecting, the resource cache's queries and store, the version reply,
 * and CountingOutputStream.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client as AppMidlet wires it (AppHost, AppCanvas, ScreenCanvas; the JAD of src/main/resources
 * with server-url pointed at this test) talking through MicroEmulator's socket Connector to a
 * loopback server played by the test.
 */
public class SocketSessionTest {

    /**
     * Bound to loopback on a free port; accept times out after 5 s, so a client that never
     * connects fails the test instead of hanging it.
     */
    ServerSocket server;
    Socket socket;
    DataInputStream in;
    DataOutputStream out;
    /**
     * A fresh reader for each connection, so chunks from a dropped connection don't carry over.
     */
    PacketReader reader;
    /** The frames of the packet read last. */
    final List<byte[]> frames = new ArrayList<byte[]>();
    /**
     * Set by launch; stop() checks it for null.
     */
    AppHost host;

    @Before
    public void start() throws Exception {
        Phone.setUp();
        // listRecordStores may return null when no store exists. Deleting every store gives each
        // test empty storage, so ids and files from earlier tests don't leak in.
        for (String name : RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()) {
            RecordStore.deleteRecordStore(name);
        }
        // Port 0 picks any free port; the backlog is 5.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
    }

    /** The JAD the MIDlet reads, with these properties set over it; then the objects startApp makes. */
    void launch(String... props) throws Exception {
        // The MIDlet reads its properties from the emulator's private jad field, so the test
        // rewrites that field through reflection.
        org.microemu.util.JadProperties jad = jad();
        // Cleared before reading, so properties set by an earlier launch don't remain.
        jad.clear();
        jad.read(getClass().getResourceAsStream("/app.jad"));
        jad.getMainAttributes().putValue("server-url", url());
        // props alternates names and values; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < props.length; i += 2) {
            jad.getMainAttributes().putValue(props[i], props[i + 1]);
        }
        // The same three objects startApp makes, wired by assigning the host's fields directly.
        host = new AppHost(new AppMidlet());
        host.app = new AppCanvas(host);
        host.canvas = new ScreenCanvas(host);
    }

    static org.microemu.util.JadProperties jad() throws Exception {
        java.lang.reflect.Field f = org.microemu.app.Common.class.getDeclaredField("jad");
        f.setAccessible(true);
        return (org.microemu.util.JadProperties) f.get(org.microemu.MIDletBridge.getMicroEmulator());
    }

    @After
    public void stop() throws Exception {
        // Clearing leaves no test's properties behind for the next one.
        jad().clear();
        if (host != null) {
            // Stops the host and closes the client's session before the server side closes.
            host.running = false;
            host.app.closeSession();
        }
        if (socket != null) {
            socket.close();
        }
        server.close();
    }

    String url() {
        // The hello must carry back exactly this URL.
        return "socket://127.0.0.1:" + server.getLocalPort();
    }

    void accept() throws IOException {
        socket = server.accept();
        // Reads time out after 5 s, so a packet that never arrives fails with an exception.
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        reader = new PacketReader();
    }

    Packet read() throws IOException {
        frames.clear();
        Packet packet = null;
        while (packet == null) {
            // A zero length gives an empty frame passed to decode. The reader returns null until a
            // packet's last frame arrives, so this loop collects every frame of one packet; the
            // chunked page request below takes three.
            byte[] frame = new byte[in.readUnsignedShort()];
            in.readFully(frame);
            frames.add(frame);
            packet = reader.decode(frame);
        }
        return packet;
    }

    void send(int id, byte[] data) throws IOException {
        // Sends the whole packet as one frame.
        frame(new Packet(id, data).toFrame(3));
    }

    void frame(byte[] frame) throws IOException {
        // writeShort keeps only the low 16 bits of the length.
        out.writeShort(frame.length);
        out.write(frame);
        out.flush();
    }

    /** Bytes written with DataOutputStream: Integer as int, Short as short, Byte, Long, String as UTF, byte[]. */
    static byte[] bytes(Object... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        for (Object v : values) {
            // The boxed type picks the write. Boolean is handled too, and anything else is cast to
            // byte[].
            if (v instanceof Integer) d.writeInt((Integer) v);
            else if (v instanceof Short) d.writeShort((Short) v);
            else if (v instanceof Byte) d.writeByte((Byte) v);
            else if (v instanceof Long) d.writeLong((Long) v);
            else if (v instanceof Boolean) d.writeBoolean((Boolean) v);
            else if (v instanceof String) d.writeUTF((String) v);
            else d.write((byte[]) v);
        }
        return bytes.toByteArray();
    }

    /** Packet 8: the answer to one query record. */
    static byte[] file(int id, int slot, int version, int w, int h, int flags, byte[] data) throws IOException {
        // Layout: id int, slot short, version int, width and height shorts, flags byte, data
        // length int, then the data.
        return bytes(id, (short) slot, version, (short) w, (short) h, (byte) flags, data.length, data);
    }

    static DataInputStream data(Packet packet) {
        return new DataInputStream(new ByteArrayInputStream(packet.getData()));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition before each 10 ms sleep and fails with "timed out" after 5 s.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static long[] longs(byte[] bytes) throws IOException {
        assertNotNull(bytes);
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(bytes));
        // Trailing bytes short of 8 are ignored; 24 bytes give 3 longs.
        long[] values = new long[bytes.length / 8];
        for (int i = 0; i < values.length; i++) {
            values[i] = d.readLong();
        }
        return values;
    }

    /** Checks the hello up to its ids, puts the six ids (ds0-2, cs0-2) in ids, returns the rest. */
    DataInputStream hello(Packet packet, long[] ids) throws IOException {
        // Packet 1 is the hello: a fixed int, the int 1 and the version string "1.0.0" lead it.
        assertEquals(1, packet.getId());
        DataInputStream d = data(packet);
        assertEquals(0xE467E1CE, d.readInt());
        assertEquals(1, d.readInt());
        assertEquals("1.0.0", d.readUTF());
        // Skips one field prefixed by a length byte; the next must be the server URL.
        d.skipBytes(d.readUnsignedByte());
        byte[] sent = new byte[d.readUnsignedByte()];
        d.readFully(sent);
        assertEquals(url(), new String(sent));
        // Seven more length-prefixed fields; a length of 255 means no bytes follow, so 0 are
        // skipped.
        for (int i = 0; i < 7; i++) {
            int n = d.readUnsignedByte();
            d.skipBytes(n == 255 ? 0 : n);
        }
        // Screen width and height as shorts, then 24 bytes the test does not check, then the six
        // ids.
        assertEquals(host.getWidth(), d.readShort());
        assertEquals(host.getHeight(), d.readShort());
        d.skipBytes(24);
        for (int i = 0; i < 6; i++) {
            ids[i] = d.readLong();
        }
        return d;
    }

    static byte[] syncParams(int maxChunk, long... ids) throws IOException {
        // Packet 2's payload: the six ids, then the maximum chunk size as a short.
        return bytes(ids[0], ids[1], ids[2], ids[3], ids[4], ids[5], (short) maxChunk);
    }

    /** The home page request: the session opens, hello and the request are read. */
    void connect() throws Exception {
        // With no session open, the home page request opens one, so hello (1) comes first and the
        // request (3) after it.
        host.app.loadOffline();
        accept();
        assertEquals(1, read().getId());
        assertEquals(3, read().getId());
    }

    /** Packet 2 goes to the reader thread after what was sent before it: once it is applied, they are. */
    void sync() throws Exception {
        // Chunk limit 252 and ids 1 to 6.
        send(2, syncParams(252, 1, 2, 3, 4, 5, 6));
        // The local address appears once packet 2 is applied. Packets are handled in order, so
        // everything sent earlier has been applied by then too.
        waitFor(() -> host.app.getLocalAddress() != null);
    }

    @Test
    public void helloFirstThenPacket2SetsTheIdsAndChunkSizeAndADropReconnects() throws Exception {
        // q-export-props names two properties, and no-such-prop is not in the JAD.
        launch("q-export-props", "app-name,no-such-prop");
        final AppCanvas app = host.app;
        // The home page request (3) is the first send: it opens the session.
        app.loadOffline();
        accept();
        long[] ids = new long[6];
        DataInputStream props = hello(read(), ids);
        // With empty storage all six ids are zero.
        assertArrayEquals(new long[6], ids);
        // q-export-props, last name first; a name without a value goes with an empty one.
        assertEquals(2, props.readUnsignedShort());
        assertEquals("no-such-prop", props.readUTF());
        assertEquals("", props.readUTF());
        assertEquals("app-name", props.readUTF());
        assertEquals("app", props.readUTF());
        Packet request = read();
        assertEquals(3, request.getId());
        // Before packet 2 there is no chunk limit, so the request fits in one frame.
        assertEquals(1, frames.size());
        DataInputStream page = data(request);
        assertEquals("app", page.readUTF());
        // Fields the test doesn't check are skipped; "home" is the page name.
        page.skipBytes(4);
        assertEquals("", page.readUTF());
        page.skipBytes(8);
        assertEquals("home", page.readUTF());

        // A keepalive, then packet 2: ids and a payload limit smaller than the page request.
        out.writeShort(0);
        send(2, syncParams(10, 11, 12, 13, 21, 22, 23));
        waitFor(() -> app.getLocalAddress() != null);
        // Ids 11-13 are stored under both sd_dsl and sd_dse, and 21-23 under sd_cs; the first of
        // each group becomes dsId and csId.
        assertArrayEquals(new long[] {11, 12, 13}, longs(host.getStore().load("sd_dsl")));
        assertArrayEquals(new long[] {11, 12, 13}, longs(host.getStore().load("sd_dse")));
        assertArrayEquals(new long[] {21, 22, 23}, longs(host.getStore().load("sd_cs")));
        assertEquals(21, app.getCsId());
        assertEquals(11, app.getDsId());
        app.loadOffline();
        Packet chunked = read();
        assertEquals(3, chunked.getId());
        assertArrayEquals(request.getData(), chunked.getData());
        // Under the 10-byte limit the same request takes three frames. Each must be at most 15
        // bytes and have 01 as the top two bits of its first byte.
        assertEquals(3, frames.size());
        for (byte[] frame : frames) {
            assertEquals(1, (frame[0] & 0xFF) >>> 6);
            assertTrue(frame.length <= 10 + 5);
        }

        // The server drops the connection; the next send connects again and says hello with the ids.
        socket.close();
        // Closing the server side ends the client's session.
        waitFor(() -> !app.hasSession());
        // open is cleared first; the rest of the reset (the old queues) follows at once.
        Thread.sleep(100);
        app.loadOffline();
        accept();
        hello(read(), ids);
        // The reconnect's hello carries the ids packet 2 set.
        assertArrayEquals(new long[] {11, 12, 13, 21, 22, 23}, ids);
        assertEquals(3, read().getId());
    }

    @Test
    public void aFileIsQueriedKeptInTheStoreAndFoundThereAfterARestart() throws Exception {
        launch();
        final ResourceCache cache = host.app.getCache();
        // Registers file 4242 at version 3. Touching it in a new generation queues a query, and
        // sendQueuedQueries sends it, which opens the session.
        int slot = cache.register(4242, 3, -1, -1, 0x20);
        cache.generation++;
        cache.touch(slot);
        cache.sendQueuedQueries();
        accept();
        assertEquals(1, read().getId());
        Packet query = read();
        assertEquals(5, query.getId());
        DataInputStream q = data(query);
        assertEquals(4242, q.readInt());
        assertEquals(slot, q.readShort());
        assertEquals(-1, q.readShort());
        assertEquals(-1, q.readShort());
        assertEquals(0x20, q.readUnsignedByte());
        // The query record: id, slot, two shorts of -1, flags, then a closing int of -1.
        assertEquals(-1, q.readInt());
        assertTrue(cache.hasPending());

        byte[] file = "file bytes".getBytes();
        // The answer gives version 3, a 16 by 8 size and the bytes; the client stores them as
        // f_4242.f.
        send(8, file(4242, slot, 3, 16, 8, 0x20, file));
        waitFor(() -> host.getStore().load("f_4242.f") != null);
        // Locks the cache because the client's reader thread fills the entry.
        synchronized (cache) {
            assertArrayEquals(file, cache.getEntry(slot).data);
            assertEquals(16, cache.getEntry(slot).width);
            assertFalse(cache.hasPending());
        }

        // A new cache on the same store finds the file without asking.
        ResourceCache again = new ResourceCache(host, host.app);
        CacheEntry entry = again.getEntry(again.register(4242, 3, -1, -1, 0x20));
        assertArrayEquals(file, entry.data);
        assertEquals(16, entry.width);
        assertEquals(8, entry.height);
    }

    @Test
    public void aListedFileIsAskedCountedUntilItsAnswerAndKeptWhileAStoredOneIsNot() throws Exception {
        launch();
        final ResourceCache cache = host.app.getCache();
        // Files 8 and 9 are stored beforehand with meta: version 2, size 4 by 4.
        host.getStore().storeWithMeta("f_8.f", "eight".getBytes(), bytes(2, (short) 4, (short) 4));
        host.getStore().storeWithMeta("f_9.f", "nine".getBytes(), bytes(2, (short) 4, (short) 4));
        connect();
        // Packet 10: files 7, 8 (stored at its version) and 9 (stored older), by column; no styles.
        send(10, bytes((short) 3, 7, 8, 9, 1, 2, 3, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1,
                (byte) 0x20, (byte) 0x20, (byte) 0x20, (short) 0, 0L));
        Packet query = read();
        assertEquals(5, query.getId());
        // Only 7 and 9 are asked for: 8 is stored at the version wanted, while 9 is stored at 2
        // and 3 is wanted. The list ends with an int of -1.
        assertArrayEquals(bytes(7, (short) -1, (short) -1, (short) -1, (byte) 0x20, 9, (short) -1, (short) -1, (short) -1,
                (byte) 0x20, -1), query.getData());
        // Makes sure packet 10 has been applied before pending is checked.
        sync();
        assertTrue("file 7 is still on its way", cache.hasPending());
        send(8, file(7, -1, 1, 3, 3, 0x20, "seven".getBytes()));
        send(8, file(9, -1, 3, 3, 3, 0x20, "new nine".getBytes()));
        // Waits until the 8 bytes of "new nine" replace the 4 stored bytes of "nine".
        waitFor(() -> host.getStore().load("f_9.f").length == 8);
        synchronized (cache) {
            assertFalse(cache.hasPending());
        }
        assertArrayEquals("seven".getBytes(), cache.getEntry(cache.register(7, 1, -1, -1, 0)).data);
        assertArrayEquals("new nine".getBytes(), cache.getEntry(cache.register(9, 3, -1, -1, 0)).data);
    }

    @Test
    public void theHelloReplyKeepsTheVersionsAndOnlyItsFlagAsksForAnUpdate() throws Exception {
        launch();
        final AppCanvas app = host.app;
        connect();
        // The hello reply: update flag false, then the minimum version, the last version and the
        // update URL.
        send(1, bytes(false, "1.0", "1.2", "http://update"));
        waitFor(() -> "http://update".equals(host.getClientUrl()));
        assertEquals("1.0", host.getClientVersionMin());
        assertEquals("1.2", host.getClientVersionLast());
        sync();
        assertTrue(app.hasSession());
        // With the flag true the client closes the session, and the server's read sees end of
        // stream.
        send(1, bytes(true, "1.3", "1.3", "http://update"));
        waitFor(() -> !app.hasSession());
        assertEquals(-1, in.read());
    }

    @Test
    public void aChunkedPacketShowsItsProgressAndABadChunkDropsTheConnection() throws Exception {
        launch();
        connect();
        final ServerConnection session = host.app.getSession();
        byte[] params = syncParams(100, 1, 2, 3, 4, 5, 6);
        // The 0x42 first byte, the packet's total length as an int, then its first 20 bytes. The
        // payload is 6 longs plus a short, 50 bytes, so progress reads 20 of 50.
        frame(bytes((byte) 0x42, params.length, java.util.Arrays.copyOf(params, 20)));
        waitFor(() -> session.getReceived(1) == 20);
        assertEquals(params.length, session.getPacketLength(1));
        // The remaining 30 bytes, with no total; the packet completes and is applied, and its
        // length reads 0 again.
        frame(bytes((byte) 0x42, java.util.Arrays.copyOfRange(params, 20, params.length)));
        waitFor(() -> host.app.getLocalAddress() != null);
        assertEquals(0, session.getPacketLength(1));
        // A chunk past the total it declared.
        frame(bytes((byte) 0x42, 2, new byte[3]));
        // The client drops the session, and the server then reads end of stream.
        waitFor(() -> !host.app.hasSession());
        assertEquals(-1, in.read());
    }

    @Test
    public void theLocalIdStoreAloneStillGivesTheIds() throws Exception {
        launch();
        // Only sd_dsl is stored: the hello carries its three ids with zeros for the rest, and
        // sd_dse is written from it.
        host.getStore().store("sd_dsl", bytes(5L, 6L, 7L));
        host.app.loadOffline();
        accept();
        long[] ids = new long[6];
        hello(read(), ids);
        assertArrayEquals(new long[] {5, 6, 7, 0, 0, 0}, ids);
        assertArrayEquals(new long[] {5, 6, 7}, longs(host.getStore().load("sd_dse")));
    }

    @Test
    public void aBundledFileIsTakenWithoutAskingUnlessANewerVersionIsWanted() throws Exception {
        launch();
        ResourceCache cache = host.app.getCache();
        // src/test/resources/f_7331.f: version 1, "bundled".
        int slot = cache.register(7331, 1, 5, 5, 0);
        // The bundled file is taken at once, with no session.
        assertArrayEquals("bundled".getBytes(), cache.getEntry(slot).data);
        assertEquals(5, cache.getEntry(slot).width);
        // Asking for version 2 of the same file makes the next touch query the server, since the
        // bundled copy is version 1.
        cache.register(7331, 2, 5, 5, 0);
        cache.generation++;
        cache.touch(slot);
        cache.sendQueuedQueries();
        accept();
        assertEquals(1, read().getId());
        // That query asks for file 7331.
        assertEquals(7331, data(read()).readInt());
    }

    @Test
    public void anAnsweredFileIsAskedAgainOnceItsBytesAreFreed() throws Exception {
        launch();
        final ResourceCache cache = host.app.getCache();
        final int slot = cache.register(4343, 1, -1, -1, 0);
        cache.generation++;
        cache.touch(slot);
        cache.sendQueuedQueries();
        accept();
        assertEquals(1, read().getId());
        assertEquals(5, read().getId());
        send(8, file(4343, slot, 1, 4, 4, 0, "four".getBytes()));
        waitFor(() -> cache.getEntry(slot).data != null);
        // Not touched in the next generation: the bytes are freed, and the next touch asks again.
        cache.generation++;
        cache.freeUnusedContent();
        cache.touch(slot);
        cache.sendQueuedQueries();
        assertEquals(4343, data(read()).readInt());
    }

    @Test
    public void theCountingStreamFlushesAndClosesTheStreamItWraps() throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // The inner stream is buffered, so bytes reach raw only when flushed.
        CountingOutputStream counting = new CountingOutputStream(new BufferedOutputStream(raw));
        counting.write(7);
        counting.flush();
        // flush passed the buffered byte through; close must likewise flush 8 before closing.
        assertEquals(1, raw.size());
        counting.write(8);
        counting.close();
        assertEquals(2, raw.size());
    }
}
