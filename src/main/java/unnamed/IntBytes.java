/*
 * Reads and writes a 32-bit int as four big-endian bytes at an offset in a caller's array, readInt
 * reversing writeInt.
 */
package unnamed;

public class IntBytes {
	
	public static int readInt(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) << 24
				| (bytes[offset + 1] & 0xff) << 16
				| (bytes[offset + 2] & 0xff) << 8
				| bytes[offset + 3] & 0xff;
	}
	
	public static void writeInt(int value, byte[] bytes, int offset) {
		bytes[offset] = (byte) (value >>> 24);
		bytes[offset + 1] = (byte) (value >>> 16);
		bytes[offset + 2] = (byte) (value >>> 8);
		bytes[offset + 3] = (byte) value;
	}
	
}
