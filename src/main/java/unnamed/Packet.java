/*
 * Carries a packet id, a payload and a channel number, and can render itself as one frame whose
 * first byte packs a two-bit code above the id.
 */
package unnamed;

public class Packet {
  int channel = 1;
  int id = 0;
  byte[] data = null;
  

  public Packet(int id, byte[] data) {
    this.id = id;
    // Copies the caller's array, so later changes to it do not reach this packet; a zero-length
    // input gives an empty, non-null array.
    this.data = new byte[data.length];
    if(data.length > 0)
    System.arraycopy(data, 0, this.data, 0, data.length);
  }

  public Packet(int id, byte[] data, int offset, int length) {
    this.id = id;
    // Unlike the other constructor, a zero length leaves data null, which toFrame and
    // PacketQueue.nextBytes both treat as no payload.
    this.data = length == 0 ? null : new byte[length];
    if(length > 0) {
      System.arraycopy(data, offset, this.data, 0, length);
    }
  }

  public void setChannel(int channel) {
    this.channel = channel;
  }

  public int getId() {
    return this.id;
  }

  public byte[] getData() {
    return this.data;
  }

  // Header byte: code in the top two bits, packet id in the low six.
  public byte[] toFrame(int code) {
    byte[] header = new byte[1+(this.data == null ? 0 : this.data.length)];
    if(header.length > 1)
      System.arraycopy(this.data, 0, header, 1, header.length - 1);
    // Example: id 5 with code 3 gives 5 | 3 << 6 = 0xC5; ids above 63 lose their upper bits.
    header[0] = (byte) (this.id & 0x3F | code << 6);
    return header;
  }
}
