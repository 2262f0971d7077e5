/*
 * Holds outgoing packets in three priority queues and returns one frame per nextBytes call. A
 * packet that fits one chunk goes out whole with code 3; a larger one is split across calls. Each
 * channel's progress is kept in sentOffsets, so a partly sent packet resumes where it stopped even
 * when a more urgent packet's frames come between its chunks. The enqueue methods stamp the
 * channel and raise totalCount, and nextBytes removes the head packet and lowers the count once
 * its last byte is framed.
 */
package unnamed;

import java.util.Vector;

/**
 * Produces frames in the layout PacketReader decodes, taking urgent before high before low. The
 * queues and their count change under the queue's own lock, which its callers also take.
 */
public class PacketQueue {
  private final Vector lowQueue = new Vector();
  private final Vector highQueue = new Vector();
  private final Vector urgentQueue = new Vector();
  /**
   * Number of packets across all three queues; nextBytes returns null at once when it is zero.
   */
  private int totalCount = 0;
  /**
   * Bytes of each channel's head packet already framed, indexed 0 low, 1 high, 2 urgent; zero
   * means that packet has not started.
   */
  private final int[] sentOffsets = new int[] {0, 0, 0};
  /**
   * Largest payload per frame; a positive limit passed to nextBytes can lower it for one call.
   */
  private int maxChunk = 252;

  public void setMaxChunk(int maxChunk) {
    // 0 would frame no payload bytes, so the packet would never leave its queue.
    if (maxChunk > 0) {
      this.maxChunk = maxChunk;
    }
  }

  public synchronized void enqueueLow(Packet packet) {
    packet.setChannel(0);
    synchronized (this.lowQueue) {
      this.lowQueue.addElement(packet);
      ++this.totalCount;
    }
  }

  public synchronized void enqueueHigh(Packet packet) {
    packet.setChannel(1);
    synchronized (this.highQueue) {
      this.highQueue.addElement(packet);
      ++this.totalCount;
    }
  }

  public synchronized void enqueueUrgent(Packet packet) {
    packet.setChannel(2);
    synchronized (this.urgentQueue) {
      this.urgentQueue.addElement(packet);
      ++this.totalCount;
    }
  }

  /**
   * Example with maxChunk 252 and a 600-byte high packet: three calls return frames of 5+252,
   * 1+252 and 1+96 bytes, the offset going 252, 504 and then back to 0 as the packet is removed.
   */
  public synchronized byte[] nextBytes(int limit) {
    if (this.totalCount == 0) {
      return null;
    }
    Vector queue;
    int channel;
    Packet packet;
    if (this.urgentQueue.size() > 0) {
      queue = this.urgentQueue;
      channel = 2;
    } else if (this.highQueue.size() > 0) {
      queue = this.highQueue;
      channel = 1;
    } else if (this.lowQueue.size() > 0) {
      queue = this.lowQueue;
      channel = 0;
    } else {
      return null;
    }
    packet = (Packet)queue.firstElement();
    byte[] packetBytes = packet.getData();
    int sent = this.sentOffsets[channel];
    int packetLength = packetBytes == null ? 0 : packetBytes.length;
    int remaining = packetLength - sent;
    int maxChunk = this.maxChunk;
    // A limit of zero or below leaves maxChunk as is; a positive limit can only lower it.
    if (limit > 0 && maxChunk > limit) {
      maxChunk = limit;
    }
    byte[] frame;
    int payload = 0;
    // An unstarted packet that fits one chunk, including an empty one, goes out as a single code-3
    // frame that PacketReader turns straight back into a packet.
    if (sent == 0 && packetLength <= maxChunk) {
      payload = packetLength;
      frame = packet.toFrame(3);
    } else {
      payload = remaining <= maxChunk ? remaining : maxChunk;
      // The first chunk also carries the total length after the header byte.
      int headerSize = 1;
      if(sent == 0)
      headerSize += 4;
      byte[] chunk = new byte[headerSize + payload];
      // Chunks carry the channel in the top two bits instead of code 3, which is how the reader
      // tells a chunk from a whole packet.
      chunk[0] = (byte) (channel << 6 | packet.getId() & 0x3F);
      if (sent == 0) {
        DataUtils.writeIntToBytes(packetLength, chunk, 1);
      }
      System.arraycopy(packetBytes, sent, chunk, headerSize, payload);
      frame = chunk;
      this.sentOffsets[channel] += payload;
    }
    // Whole frames reach this too, since sent is then zero and payload is the full length, so both
    // paths reset the offset and dequeue here.
    if (sent + payload == packetLength) {
      this.sentOffsets[channel] = 0;
      synchronized (queue) {
        queue.removeElementAt(0);
        --this.totalCount;
      }
    }
    return frame;
  }

  public int getCount() {
    return this.totalCount;
  }

  /**
   * Unlike clear, this leaves queued packets in place, so each head packet would next go out from
   * its start, with its length header again.
   */
  public void resetOffsets() {
    this.sentOffsets[0] = 0;
    this.sentOffsets[1] = 0;
    this.sentOffsets[2] = 0;
  }

  public synchronized void clear() {
    this.resetOffsets();
    this.lowQueue.removeAllElements();
    this.highQueue.removeAllElements();
    this.urgentQueue.removeAllElements();
    this.totalCount = 0;
  }
}
