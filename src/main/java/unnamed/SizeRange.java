/*
 * Holds a minimum and maximum size in the DimensionUtil encoding; a bound that resolves to zero or
 * less sets no limit, and a range of 0 and 0 passes every value through.
 */
package unnamed;

public class SizeRange {
    public int minSize;
    public int maxSize;

    public void setRange(int minSize, int maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    public void reset() {
        this.setRange(0, 0);
    }

    /**
     * Resolves percent bounds against the value itself, so a 50% maximum (encoded 101) caps 80 at
     * 40.
     */
    public int clamp(int value) {
        return this.clampResolved(value, value);
    }

    /**
     * Ignores percent bounds and applies only pixel ones; with minSize 40 (20 pixels) a value of
     * 15 becomes 20.
     */
    public int clampSafe(int value, int base) {
        if (this.minSize == 0 && this.maxSize == 0) {
            return value;
        } else {
            int bound;
            if (DimensionUtil.isFixed(this.minSize)) {
                bound = DimensionUtil.resolve(this.minSize, base);
                if (bound > 0 && value < bound) {
                    value = bound;
                }
            }

            if (DimensionUtil.isFixed(this.maxSize)) {
                bound = DimensionUtil.resolve(this.maxSize, base);
                if (bound > 0 && value > bound) {
                    value = bound;
                }
            }

            return value;
        }
    }

    public int clampResolved(int value, int base) {
        if (this.minSize == 0 && this.maxSize == 0) {
            return value;
        } else {
            int bound = DimensionUtil.resolve(this.minSize, base);
            if (bound > 0 && value < bound) {
                value = bound;
            }

            bound = DimensionUtil.resolve(this.maxSize, base);
            if (bound > 0 && value > bound) {
                value = bound;
            }

            return value;
        }
    }
}
