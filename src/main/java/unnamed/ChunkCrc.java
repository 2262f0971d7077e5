package unnamed;

import java.util.zip.CRC32;

/**
 * PNG chunk CRC (CRC-32 over the chunk type and data), as the PNG palette patch writes back.
 */
public class ChunkCrc {
	
	public static int compute(byte[] bytes, int offset, int length) {
		CRC32 crc = new CRC32();
		crc.update(bytes, offset, length);
		return (int) crc.getValue();
	}
	
}
