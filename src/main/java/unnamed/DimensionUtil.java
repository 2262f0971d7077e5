package unnamed;

/**
 * Dimension values keep a percent flag in the lowest bit and the magnitude in the remaining bits.
 */
public class DimensionUtil {
    public static boolean hasLimit(SizeRange range) {
        return isPositivePixel(range.minSize) || isPositivePixel(range.maxSize);
    }

    public static boolean isFixed(int value) {
        return !isPercent(value);
    }

    public static boolean isPercent(int value) {
        return (value & 1) != 0;
    }

    public static int resolve(int value, int base) {
        // 101 has the percent flag and magnitude 50, so a base of 200 resolves to 100, while 40 is
        // a fixed 20. The multiply runs before the divide.
        return isPercent(value) ? base * (value >> 1) / 100 : value >> 1;
    }

    public static int toPixels(int value) {
        return value >> 1;
    }

    /**
     * Tests the raw value, so any fixed magnitude of 1 or more counts; percent values never do.
     */
    public static boolean isPositivePixel(int value) {
        return !isPercent(value) && value > 0;
    }
}
