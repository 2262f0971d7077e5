package unnamed;

public class ScaleUtils {
	
	public static boolean isFlagSet(int flag) { return (flag & 1) != 0; }
	
	// Bits above 5 hold the amount; with the low bit set it is a percentage of value
	public static int scaleByFlag(int flag, int value) {
		// For example, flag 0x641 on 200 gives 100, and flag 0x640 gives 50.
		return isFlagSet(flag) ? ((value * (flag >> 5)) / 100) : (flag >> 5);
	}
	
}
