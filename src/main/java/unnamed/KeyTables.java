/*
 * Holds a table of key name strings and a flat table of int key codes.
 */
package unnamed;

public class KeyTables {
    public static String[] keyNames = new String[]{"", "up", "down", "left", "right", "select", "f1", "f2", "del", "back"};
    public static int[] keyCodes = new int[]{-1, 2, 1, -2, 4, 2, -3, 8, 3, -4, 16, 4, -5, 32, 5, -6, 64, 6, -7, 128, 7, -8, 256, 8, -11, 512, 9};
}
