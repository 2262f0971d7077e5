package unnamed;

/**
 * Interface used for drawing commands.
 */
public interface Surface {
    
    /**
     * @return Width of the drawing surface.
     */
    int getWidth();
    
    /**
     * @return Height of the drawing surface.
     */
    int getHeight();
    
    /**
     * Left edge of the base clip.
     */
    int getClipX();
    
    /**
     * Top edge of the base clip.
     */
    int getClipY();

    /**
     * @return The width of the base clip.
     */
    int getClipWidth();
    
    /**
     * @return The height of the base clip.
     */
    int getClipHeight();
    
    /**
     * Right edge of the base clip.
     */
    int getClipRight();

    /**
     * Sets the base clip to the whole surface.
     */
    void resetClip();
    
    /**
     * Sets the base clip to the specified rectangle, cut to the surface, and applies it.
     * @param x The x to test.
     * @param y The y to test.
     * @param width The width to test.
     * @param height The height to test.
     * @return True if the clip is not empty, otherwise false.
     */
    boolean setClip(int x, int y, int width, int height);

    /**
     * Applies the base clip again, ending any narrower clip.
     */
    void applyClip();

    /**
     * Narrows the clip to the specified rectangle within the base clip.
     * @param x The x to test.
     * @param y The y to test.
     * @param width The width to test.
     * @param height The height to test.
     * @return True if the rectangle intersects, otherwise false.
     */
    boolean clipRect(int x, int y, int width, int height);

    /**
     * Saves the last applied clip as x, y, width and height.
     * 
     * @param input The array to fill, or null for a new one.
     * @return The filled array.
     */
    int[] saveClip(int[] input);

    /**
     * Narrows the clip to a rectangle saved by saveClip.
     * @param clip The saved x, y, width and height.
     */
    boolean restoreClip(int[] clip);

    /**
     * Sets the current color for drawing calls such as fillRect.
     * @param color The current color.
     */
    void setColor(int color);

    /**
     * Draws a line between two points using the current color.
     * @param x1 x the line starts at.
     * @param y1 y the line starts at.
     * @param x2 x the line ends at.
     * @param y2 y the line ends at.
     */
    void drawLine(int x1, int y1, int x2, int y2);

    /**
     * Draws the specified rectangle using the current color.
     * @param x The x coordinate of the rectangle.
     * @param y The y coordinate of the rectangle.
     * @param width The width of the rectangle.
     * @param height The height of the rectangle.
     */
    void drawRect(int x, int y, int width, int height);

    /**
     * Draws a round rectangle using the current color.
     * @param x The x coordinate of the rectangle.
     * @param y The y coordinate of the rectangle.
     * @param width The rectangle's width.
     * @param height The rectangle's height.
     * @param arcWidth Width of the corner arcs.
     * @param arcHeight Height of the corner arcs.
     */
    void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    /**
     * Fills a round rectangle using the current color, then outlines it.
     * @param x The x coordinate of the rectangle.
     * @param y The y coordinate of the rectangle.
     * @param width The rectangle's width.
     * @param height The rectangle's height.
     * @param arcWidth Width of the corner arcs.
     * @param arcHeight Height of the corner arcs.
     */
    void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    /**
     * Fills the whole surface with the current color.
     */
    void fillAll();

    /**
     * Fills the specified rectangle with the current color.
     * @param x The x coordinate of the rectangle.
     * @param y The y coordinate of the rectangle.
     * @param width The width of the rectangle.
     * @param height The height of the rectangle.
     */
    void fillRect(int x, int y, int width, int height);

    /**
     * Draws a triangle pointing up using the current color.
     * @param x The x coordinate of the bounds.
     * @param y The y coordinate of the bounds.
     * @param width The width of the bounds.
     * @param height The height of the bounds.
     */
    void drawTriangleUp(int x, int y, int width, int height);

    /**
     * Draws a triangle pointing down using the current color.
     * @param x The x coordinate of the bounds.
     * @param y The y coordinate of the bounds.
     * @param width The width of the bounds.
     * @param height The height of the bounds.
     */
    void drawTriangleDown(int x, int y, int width, int height);

    /**
     * Draws a triangle pointing left using the current color.
     * @param x The x coordinate of the bounds.
     * @param y The y coordinate of the bounds.
     * @param width The width of the bounds.
     * @param height The height of the bounds.
     */
    void drawTriangleLeft(int x, int y, int width, int height);

    /**
     * Draws a triangle pointing right using the current color.
     * @param x The x coordinate of the bounds.
     * @param y The y coordinate of the bounds.
     * @param width The width of the bounds.
     * @param height The height of the bounds.
     */
    void drawTriangleRight(int x, int y, int width, int height);

    /**
     * Fills a triangle pointing up using the current color.
     * @param x The x coordinate of the bounds.
     * @param y The y coordinate of the bounds.
     * @param width The width of the bounds.
     * @param height The height of the bounds.
     */
    void fillTriangleUp(int x, int y, int width, int height);

    /**
     * Fills a triangle pointing down using the current color.
     * @param x The x coordinate of the bounds.
     * @param y The y coordinate of the bounds.
     * @param width The width of the bounds.
     * @param height The height of the bounds.
     */
    void fillTriangleDown(int x, int y, int width, int height);

    /**
     * Fills a triangle pointing left using the current color.
     * @param x The x coordinate of the bounds.
     * @param y The y coordinate of the bounds.
     * @param width The width of the bounds.
     * @param height The height of the bounds.
     */
    void fillTriangleLeft(int x, int y, int width, int height);

    /**
     * Fills a triangle pointing right using the current color.
     * @param x The x coordinate of the bounds.
     * @param y The y coordinate of the bounds.
     * @param width The width of the bounds.
     * @param height The height of the bounds.
     */
    void fillTriangleRight(int x, int y, int width, int height);

    /**
     * Draws an arc using the current color.
     * @param x X of the arc bounds.
     * @param y Y of the arc bounds.
     * @param width Width of the arc bounds.
     * @param height Height of the arc bounds.
     * @param start angle the arc will start at.
     * @param sweep length of the arc.
     */
    void drawArc(int x, int y, int width, int height, int start, int sweep);

    /**
     * Draws the specified text using the current text settings.
     * @param text
     * @param x
     * @param y
     */
    void drawText(String text, int x, int y);

    /**
     * Draws the specified image to the surface.
     * @param image
     */
    void drawImage(Bitmap image, int x, int y);

    /**
     * Draws the specified sprite to the surface.
     * @param sprite
     */
    void drawSprite(Bitmap sprite, int x, int y);

    /**
     * Draws a region from the image bytecode.
     * @param image The image bytecode.
     * @param x The x position of the region.
     * @param y The y position of the region.
     * @param width The width of the region.
     * @param height The height of the region.
     * @param destX The x to draw the region at.
     * @param destY The y to draw the region at.
     */
    void drawImageRegion(Bitmap image, int x, int y, int width, int height, int destX, int destY);

    /**
     * Draws a region from the image bytecode, with an additional parameter
     * for rotation.
     * @param image The image bytecode.
     * @param x The x position of the region.
     * @param y The y position of the region.
     * @param width The width of the region.
     * @param height The height of the region.
     * @param destX The x to draw the region at.
     * @param destY The y to draw the region at.
     * @param rotate Rotation of the image.
     */
    void drawImageRegionRotated(Bitmap image, int x, int y, int width, int height, int destX, int destY, int rotate);

    /**
     * @return The number of frames painted so far.
     */
    int getFrameCount();

}
