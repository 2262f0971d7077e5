/*
 * Draws non-negative integers below a bound from one shared Random instance.
 */
package unnamed;

import java.util.Random;

public class RandomUtil {
    private static final Random random = new Random();

    public static int nextBounded(int bound) {
        return (random.nextInt() & Integer.MAX_VALUE) % bound;
    }
}
