/*
 * Static console logger whose output depends only on level: at 1 or more messages go to standard
 * output, and at 2 or more println and print also append them to logHistory. info and error add a
 * tag and go through println.
 */
package unnamed;

public class Log {

	public static StringBuffer logHistory = new StringBuffer();
	public static StringBuffer printBuffer = new StringBuffer();
	public static boolean infoEnabled = true;
	public static boolean debugEnabled = false;
	public static boolean errorEnabled = true;
	public static int level = 0;

	public static void info(String message) {
		if (level >= 1) {
			println("[INFO] " + message);
		}
	}

	public static void print(String message) {
		if (level >= 1) {
			System.out.print(message);
		}
		if (level >= 2) {
			logHistory.append(message);
		}
	}

	public static void println(String message) {
		if (level >= 1) {
			System.out.println(message);
		}
		if (level >= 2) {
			logHistory.append(message + "\n");
		}
	}

	public static void error(String message) {
		if (level >= 1) {
			println("[ERROR] " + message);
		}
	}
}
