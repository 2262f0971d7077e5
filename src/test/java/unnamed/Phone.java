package unnamed;

/**
 * Sets up MicroEmulator's device in the test's JVM the way its Headless launcher does, so that
 * lcdui images and the (in-memory) record store work without a running MIDlet.
 */
final class Phone {
    private static boolean ready;

    static synchronized void setUp() {
        if (!ready) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[0]);
            ready = true;
        }
    }
}
