package unnamed;

/**
 * Global mutable switches. enabledA gates slide transitions in SceneRenderer on the next transfer
 * or register.
 */
public class Flags {

    public static boolean enabledA = true;
    public static boolean enabledB = true;
    public static boolean enabledC = true;
    public static boolean enabledD = true;
    
} // end of class
