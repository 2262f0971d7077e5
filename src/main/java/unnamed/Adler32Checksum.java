package unnamed;

final class Adler32Checksum {
    /**
     * This is Adler-32 with modulus 65521, the largest prime below 65536. A null buffer returns 1,
     * the initial value. For example, update(1, "a") returns 0x00620062.
     */
    static long update(long adler, byte[] buf, int offset, int length) {
        if (buf == null) {
            return 1L;
        } else {
            long low = adler & 65535L;
            long high = adler >> 16 & 65535L;

            while (length > 0) {
                // 5552 is the most bytes that can be summed before high could exceed 32 bits, so
                // the modulo runs once per chunk instead of per byte.
                int chunk = length < 5552 ? length : 5552;

                for (length -= chunk; chunk >= 16; chunk -= 16) {
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                    low += buf[offset++] & 255;
                    high += low;
                }

                if (chunk != 0) {
                    do {
                        low += buf[offset++] & 255;
                        high += low;
                    } while (--chunk != 0);
                }

                low %= 65521L;
                high %= 65521L;
            }

            return high << 16 | low;
        }
    }
}
