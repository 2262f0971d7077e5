/*
 * Rebuilds packets from the frames PacketQueue emits, one frame per decode call. The header byte's
 * top two bits choose the path: 3 means the rest of the frame is one whole packet, while 0 to 2
 * name a channel whose chunks are gathered in received, buffers and totals until the declared
 * length is met. decode returns the finished packet, or null while a chunked packet is still
 * incomplete. Each channel's chunks must arrive in order, though channels may interleave, and
 * reset drops every partial packet.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class PacketReader {
  /**
   * Payload bytes gathered so far for each channel's packet in progress.
   */
  private int[] received = new int[] {0, 0, 0};
  /**
   * Partial payload per channel, null while no chunked packet is in progress there.
   */
  private byte[][] buffers = new byte[3][];
  /**
   * Total payload length declared by each channel's first chunk.
   */
  private int[] totals = new int[] {0, 0, 0};

  public Packet decode(byte[] bytes) {
    try {
      DataInputStream chunkStream = new DataInputStream(new ByteArrayInputStream(bytes));
      int header = chunkStream.readUnsignedByte();
      int channel = header >>> 6 & 3;
      int packetId = header & 0x3F;
      switch (channel) {
      case 0: 
      case 1: 
      case 2: {
        // The header byte is already consumed, so length counts only the bytes after it.
        return readPart(chunkStream, channel, packetId, bytes.length - 1);
      }
      case 3: {
        // An empty body gives a packet with null data, through the offset constructor's
        // zero-length case.
        return new Packet(packetId, bytes, 1, bytes.length-1);
      }
      }
      throw new Exception("onReceivedBytes : unknown command");
    } catch (Throwable thrown) {
      // Any failure, such as an EOFException from a frame too short for its length field, leaves
      // decode unchecked.
      throw rethrow(thrown);
    }
  }

  /**
   * Appends one chunk's payload to its channel's buffer and returns the packet once the received
   * count equals the declared total, otherwise null.
   */
  private Packet readPart(DataInputStream stream, int channel, int packetId, int length) throws IOException {
    int got = this.received[channel];
    int total;
    // A packet is in progress while its buffer is set, even before any payload byte has come.
    if (this.buffers[channel] == null) {
      // The first chunk starts with the total length as a four-byte int.
      int totalLengthWithoutHeader = stream.readInt();
      length -= 4;
      if (totalLengthWithoutHeader < 0) {
        throw new IOException("invalid packet length");
      }
      total = totalLengthWithoutHeader;
      this.totals[channel] = total;
      // The first buffer is capped at both the total and this chunk's payload, so a large declared
      // length is not allocated in full before its chunks arrive.
      this.buffers[channel] = new byte[Math.min(total, Math.max(length, 0))];
    } else {
      total = this.totals[channel];
    }
    // Rejects a chunk that would carry the received count past the declared total.
    if (length < 0 || length > total - got) {
      throw new IOException("packet chunk exceeds declared length");
    }
    byte[] buffer = this.buffers[channel];
    int needed = got + length;
    if (needed > buffer.length) {
      // Grows by at least doubling but never past the total, with long arithmetic so the doubling
      // cannot overflow. Example: total 600 and a 252-byte buffer, then a 252-byte chunk gives
      // min(600, max(504, 504)) = 504; the last 96 bytes give min(600, max(600, 1008)) = 600.
      int capacity = (int) Math.min((long) total, Math.max((long) needed, (long) buffer.length * 2));
      byte[] grown = new byte[capacity];
      System.arraycopy(buffer, 0, grown, 0, got);
      buffer = grown;
      this.buffers[channel] = grown;
    }
    stream.readFully(buffer, got, length);
    int newReceived = got+length;
    // Each growth is capped at the total, so when complete the buffer is exactly the payload;
    // clearing the buffer marks the channel free for a new first chunk.
    if (newReceived == total) {
      this.received[channel] = 0;
      this.buffers[channel] = null;
      Packet packet = new Packet(packetId, buffer);
      packet.setChannel(channel);
      return packet;
    }
    this.received[channel] = newReceived;
    Thread.yield();
    return null;
  }

  public void reset() {
    this.received[0] = 0;
    this.received[1] = 0;
    this.received[2] = 0;
    this.buffers[0] = null;
    this.buffers[1] = null;
    this.buffers[2] = null;
    this.totals[0] = 0;
    this.totals[1] = 0;
    this.totals[2] = 0;
  }

  public int getReceived(int channel) {
    return this.received[channel];
  }

  public int getBufferLength(int channel) {
    byte[] buffer = this.buffers[channel];
    // Reports the declared total rather than the buffer's current capacity, and 0 when no packet
    // is in progress.
    return buffer == null ? 0 : this.totals[channel];
  }

  // Rethrows any throwable unchecked, so decode needs no throws clause.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
