package unnamed;

/**
 * Global mutable switches of the animations: page slides in SceneRenderer, smooth scrolling of
 * containers, element moves and sprite animation. A slow first frame rate switches the last three
 * off.
 */
public class Flags {

    public static boolean pageSlides = true;
    public static boolean smoothScroll = true;
    public static boolean elementMoves = true;
    public static boolean spriteAnimation = true;
    
}
