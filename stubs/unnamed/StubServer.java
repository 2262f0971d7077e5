package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Stand-in for the client's server (the real server can't be had). Not part of the MIDlet.
 *
 * Start: java -cp <classes> unnamed.StubServer <port> [pauseMs]
 * It listens on the loopback address only. The client's socket URL is then
 * socket://127.0.0.1:<port>. pauseMs (default 0) is slept after each chunk it sends, so the
 * client's download progress bar can be watched.
 *
 * Both directions use the client's framing (Packet, PacketQueue, PacketReader): u16-length
 * records, zero-length records as keepalives, one-frame packets on channel 3, larger ones chunked
 * on channels 0-2 with the total length in the first chunk. Each connection is one StubServer:
 * its own thread reads and answers the requests, a second one writes the queued frames.
 * - hello (1): packet 1 (update needed only when the client's version is older than
 *   -Dstub.min-version, default 1.0; minimum and latest version; update URL) and packet 2 (device
 *   and client ids, the client's chunk size);
 * - page request (3): packet 10 (files and styles of the page) and packet 5 (the page), built by
 *   StubPages.buildPage; a pair "server_error" (message) gets packet 4 instead of the page (the
 *   home page keeps it), a pair "server_var" ("name=value") adds packet 9;
 * - style query (4): packet 6 from StubPages.buildStyle;
 * - file query (5): one packet 8 per file, made by StubFiles (a url's id is mapped by
 *   StubPages.fileId).
 */
public class StubServer implements Runnable {
  static final int HELLO_TAG = 0xE467E1CE;
  /** Clients older than this are told to update (system property stub.min-version). */
  static final String MIN_VERSION = System.getProperty("stub.min-version", "1.0");
  /** Largest payload per frame the client may send, given to it in packet 2. */
  static final int CLIENT_CHUNK = 1024;
  /** Largest payload per frame this server sends; bigger packets go in chunks. */
  static final int SERVER_CHUNK = 2048;
  /** Idle time after which a keepalive is written. */
  static final int KEEPALIVE_MS = 10000;

  static long lastId = System.currentTimeMillis();

  final Socket socket;
  final int port;
  final int pause;
  final PacketQueue queue = new PacketQueue();
  final PacketReader reader = new PacketReader();
  DataOutputStream out;
  volatile boolean open = true;

  StubServer(Socket socket, int port, int pause) {
    this.socket = socket;
    this.port = port;
    this.pause = pause;
    queue.setMaxChunk(SERVER_CHUNK);
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.err.println("usage: java unnamed.StubServer <port> [pauseMs]");
      System.exit(2);
    }
    ServerSocket server = start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
    log("listening on " + server.getLocalSocketAddress());
  }

  /**
   * Listens on the loopback address (port 0 picks a free one) and serves every connection on its
   * own threads; closing the returned socket stops accepting.
   */
  public static ServerSocket start(int port, final int pause) throws IOException {
    final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread acceptor = new Thread("stub-accept") {
      public void run() {
        try {
          while (true) {
            Socket socket = server.accept();
            log("connection from " + socket.getRemoteSocketAddress());
            new Thread(new StubServer(socket, server.getLocalPort(), pause), "stub-read").start();
          }
        } catch (IOException e) {
          log("stopped accepting: " + e);
        }
      }
    };
    acceptor.start();
    return server;
  }

  static synchronized long nextId() {
    return ++lastId;
  }

  static void log(String text) {
    System.out.println("[stub] " + text);
  }

  // ---------------------------------------------------------------- framing

  /** Reads records, reassembles packets and answers them; on any error the connection ends. */
  public void run() {
    try {
      socket.setTcpNoDelay(true);
      out = new DataOutputStream(socket.getOutputStream());
      DataInputStream in = new DataInputStream(socket.getInputStream());
      new Thread("stub-write") {
        public void run() {
          write();
        }
      }.start();
      while (true) {
        int length = in.readUnsignedShort();
        if (length == 0) {
          continue;
        }
        byte[] frame = new byte[length];
        in.readFully(frame);
        Packet packet = reader.decode(frame);
        if (packet != null) {
          // A request this server misreads is logged and skipped; a framing error ends the
          // connection, as it does on the client.
          try {
            handle(packet.getId(), packet.getData() == null ? new byte[0] : packet.getData());
          } catch (IOException e) {
            log("bad packet " + packet.getId() + ": " + e);
          }
        }
      }
    } catch (Throwable e) {
      log("connection closed: " + e);
    } finally {
      close();
    }
  }

  /** Writes queued frames as u16-length records, and a keepalive after KEEPALIVE_MS idle. */
  void write() {
    try {
      while (open) {
        byte[] frame;
        synchronized (queue) {
          if (queue.getCount() == 0) {
            queue.wait(KEEPALIVE_MS);
          }
          frame = queue.nextBytes(0);
        }
        if (!open) {
          break;
        }
        if (frame == null) {
          out.writeShort(0);
        } else {
          out.writeShort(frame.length);
          out.write(frame);
        }
        out.flush();
        // Channels 0-2 carry chunks of a large packet.
        if (frame != null && pause > 0 && (frame[0] & 0xC0) != 0xC0) {
          Thread.sleep(pause);
        }
      }
    } catch (Throwable e) {
      log("writer stopped: " + e);
      close();
    }
  }

  void close() {
    synchronized (queue) {
      open = false;
      queue.clear();
      queue.notifyAll();
    }
    try {
      socket.close();
    } catch (IOException e) {
    }
  }

  /** Queues a packet: urgent ones go first (channel 2), the rest on channel 1. */
  void send(int id, byte[] payload, boolean urgent) {
    if (payload == null) {
      log("nothing to send for packet " + id);
      return;
    }
    Packet packet = new Packet(id, payload);
    synchronized (queue) {
      if (urgent) {
        queue.enqueueUrgent(packet);
      } else {
        queue.enqueueHigh(packet);
      }
      queue.notifyAll();
    }
  }

  // ---------------------------------------------------------------- requests

  void handle(int id, byte[] data) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    switch (id) {
    case 1:
      onHello(in);
      break;
    case 3:
      onPageRequest(in);
      break;
    case 4:
      int styleId = in.readInt();
      log("style query " + styleId);
      send(6, StubPages.buildStyle(styleId), false);
      break;
    case 5:
      onFileQuery(in);
      break;
    case 7:
      // upload_image: UTF app, UTF url, i32 length, the picture; no answer
      String from = in.readUTF() + " " + in.readUTF();
      byte[] picture = new byte[in.readInt()];
      in.readFully(picture);
      java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new ByteArrayInputStream(picture));
      log("upload " + from + ": " + picture.length + " bytes, " + (image == null ? "no picture" : image.getWidth() + "x" + image.getHeight()));
      break;
    default:
      log("ignored packet " + id + " (" + data.length + " bytes)");
    }
  }

  /**
   * Hello (AppCanvas.sendStatus): tag, format, client version, nine one-byte-counted strings
   * (locale, socket URL, OS, catalog, device, realm, description, message, path), screen size,
   * free/total memory, free store, device ids ds0..2, client ids cs0..2, exported properties.
   */
  void onHello(DataInputStream in) throws IOException {
    if (in.readInt() != HELLO_TAG) {
      throw new IOException("not a hello");
    }
    in.readInt();
    String version = in.readUTF();
    String[] info = new String[9];
    for (int i = 0; i < info.length; i++) {
      info[i] = readString(in);
    }
    int width = in.readShort();
    int height = in.readShort();
    in.readLong();
    in.readLong();
    in.readLong();
    long[] ids = new long[6];
    for (int i = 0; i < 6; i++) {
      ids[i] = in.readLong();
    }
    int count = in.readUnsignedShort();
    StringBuffer props = new StringBuffer();
    for (int i = 0; i < count; i++) {
      props.append(in.readUTF()).append('=').append(in.readUTF()).append(' ');
    }
    log("hello: client " + version + ", device " + info[4] + ", os " + info[2] + ", locale " + info[0]
        + ", screen " + width + "x" + height + ", device id " + ids[0] + ", " + props);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream reply = new DataOutputStream(bytes);
    // The latest version is the newer of the client's and the minimum.
    boolean old = compareVersions(version, MIN_VERSION) < 0;
    reply.writeBoolean(old);
    reply.writeUTF(MIN_VERSION);
    reply.writeUTF(old ? MIN_VERSION : version);
    reply.writeUTF("http://localhost:" + port + "/client.jad");
    send(1, bytes.toByteArray(), true);

    // A device keeps the ids it was given (ds0 id, ds1 first seen, ds2 last seen); each
    // connection gets a new client id (cs0 id, cs1 start time, cs2 the device id it belongs to).
    long now = System.currentTimeMillis();
    long device = ids[0] != 0 ? ids[0] : nextId();
    bytes.reset();
    reply.writeLong(device);
    reply.writeLong(ids[1] != 0 ? ids[1] : now);
    reply.writeLong(now);
    reply.writeLong(nextId());
    reply.writeLong(now);
    reply.writeLong(device);
    reply.writeShort(CLIENT_CHUNK);
    send(2, bytes.toByteArray(), true);
  }

  /**
   * Page request: app, screen size, source page, its x, y, width, height, the page asked for, then
   * a u16 count of name/value pairs (UTF each). Answered with packet 10 then packet 5.
   */
  void onPageRequest(DataInputStream in) throws IOException {
    String app = in.readUTF();
    in.readShort();
    in.readShort();
    String from = in.readUTF();
    for (int i = 0; i < 4; i++) {
      in.readShort();
    }
    String page = in.readUTF();
    int count = in.available() >= 2 ? in.readUnsignedShort() : 0;
    String[] keys = new String[count];
    String[] values = new String[count];
    for (int i = 0; i < count; i++) {
      keys[i] = in.readUTF();
      values[i] = in.readUTF();
    }
    log("page request: app " + app + ", page " + page + " from '" + from + "', " + count + " pairs");

    EntryList2 resources = new EntryList2();
    Vector styles = new Vector();
    byte[] content = StubPages.buildPage(app, page, keys, values, resources, styles);
    if (content != null) {
      send(10, resourceList(resources, styles), false);
      send(5, content, false);
    }
    for (int i = 0; i < count; i++) {
      if (keys[i].equals("server_error")) {
        send(4, StubPages.buildError(values[i]), true);
      } else if (keys[i].equals("server_var")) {
        int eq = values[i].indexOf('=');
        send(9, StubPages.buildVariable(values[i].substring(0, eq < 0 ? values[i].length() : eq), eq < 0 ? "" : values[i].substring(eq + 1)), false);
      }
    }
  }

  /**
   * Packet 10 as AppCanvas.readStyles reads it: the file list (EntryList2.write), then a short
   * count of styles, their id/version pairs and a long that is not read. The trailer is always
   * written, since the client counts one completion for it.
   */
  static byte[] resourceList(EntryList2 resources, Vector styles) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    resources.write(out);
    out.writeShort(styles.size());
    for (int i = 0; i < styles.size(); i++) {
      out.writeInt(((Integer) styles.elementAt(i)).intValue());
      out.writeInt(StubFiles.VERSION);
    }
    out.writeLong(0);
    return bytes.toByteArray();
  }

  /**
   * File query (ResourceCache.sendQueuedQueries/requestBatch): records of i32 id, i16 slot, i16
   * width, i16 height, u8 flags, ended by id -1. Each gets its own packet 8.
   */
  void onFileQuery(DataInputStream in) throws IOException {
    while (true) {
      int id = in.readInt();
      if (id == -1) {
        break;
      }
      int slot = in.readShort();
      int width = in.readShort();
      int height = in.readShort();
      int flags = in.readUnsignedByte();
      // Pictures report the size they were made at; other files keep the size asked for.
      int[] size = {width, height};
      byte[] content = StubFiles.build(StubPages.fileId(id), width, height, size);
      log("file " + id + " slot " + slot + ": " + (content == null ? "unknown" : content.length + " bytes"));
      send(8, fileAnswer(id, slot, size[0], size[1], flags, content), false);
    }
  }

  /**
   * Packet 8: i32 id, i16 slot, i32 version, i16 width, i16 height, u8 flags, i32 length (-1: no
   * such file), the bytes. This mirrors the query record (net.md 1.4); the reader is
   * UiController.onFileReceived, which ends in ResourceCache.replaceEntry(slot, new
   * CacheEntry(id, version, width, height, bytes, flags)), or completeEntry(slot, id) for -1.
   */
  static byte[] fileAnswer(int id, int slot, int width, int height, int flags, byte[] content) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(id);
    out.writeShort(slot);
    out.writeInt(StubFiles.VERSION);
    out.writeShort(width);
    out.writeShort(height);
    out.writeByte(flags);
    if (content == null) {
      out.writeInt(-1);
    } else {
      out.writeInt(content.length);
      out.write(content);
    }
    return bytes.toByteArray();
  }

  /** Compares dotted version numbers part by part ("1.0" equals "1.0.0", "1.10" is after "1.9"). */
  static int compareVersions(String a, String b) {
    String[] x = StringUtil.split(a, '.');
    String[] y = StringUtil.split(b, '.');
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int d = number(x, i) - number(y, i);
      if (d != 0) {
        return d;
      }
    }
    return 0;
  }

  static int number(String[] parts, int i) {
    try {
      return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** A string of DataUtils.writeString: u8 length (0xFF null), then that many bytes. */
  static String readString(DataInputStream in) throws IOException {
    int length = in.readUnsignedByte();
    if (length == 0xFF) {
      return null;
    }
    byte[] bytes = new byte[length];
    in.readFully(bytes);
    return new String(bytes);
  }
}
