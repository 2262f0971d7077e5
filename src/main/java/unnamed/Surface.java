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
     * Current x offset of the drawing surface.
     */
    int getX();
    
    /**
     * Current y offset of the drawing surface.
     */
    int getY();

    /**
     * @return The current color of the drawing surface.
     */
    int getColor();
    
    /**
     * @return The current alpha of the drawing surface.
     */
    int getAlpha();
    
    /**
     * Flags describing the surface.
     */
    int getFlags();

    /**
     * Clears all pixels from the surface.
     */
    void clear();
    
    /**
     * Returns true if the specified rectangle is contained within the surface.
     * @param x The x to test.
     * @param y The y to test.
     * @param width The width to test.
     * @param height The height to test.
     * @return True if the rectangle is contained, otherwise false.
     */
    boolean containsRect(int x, int y, int width, int height);

    /**
     * Flushes pending drawing to the surface.
     */
    void flush();

    /**
     * Returns true if the specified rectangle intersects the drawable area.
     * @param x The x to test.
     * @param y The y to test.
     * @param width The width to test.
     * @param height The height to test.
     * @return True if the rectangle intersects, otherwise false.
     */
    boolean intersects(int x, int y, int width, int height);

    /**
     * Maps the input (x, y) coordinate pairs.
     * 
     * @param input The input array with the input x and y coordinates.
     * @return The mapped coordinate array.
     */
    int[] mapPoints(int[] input);

    /**
     * Loads the input pixel array into the drawing surface.
     * @param pixels The input array.
     */
    boolean loadPixels(int[] pixels);

    /**
     * Sets the current color for drawing calls such as fillRect.
     * @param color The current color.
     */
    void setColor(int color);

    /**
     * Fills the specified rectangle with the current color.
     * @param x The x coordinate of the rectangle.
     * @param y The y coordinate of the rectangle.
     * @param width The width of the rectangle.
     * @param height The height of the rectangle.
     */
    void fillRect(int x, int y, int width, int height);

    /**
     * Draws the specified rectangle using the current color.
     * @param x The x coordinate of the rectangle.
     * @param y The y coordinate of the rectangle.
     * @param width The width of the rectangle.
     * @param height The height of the rectangle.
     */
    void drawRect(int x, int y, int width, int height);

    /**
     * Draws a line between two points using the current color.
     * @param x1 x the line starts at.
     * @param y1 y the line starts at.
     * @param x2 x the line ends at.
     * @param y2 y the line ends at.
     */
    void drawLine(int width, int height, int x1, int y1, int x2, int y2);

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
     * Signals the end of a frame.
     */
    void endFrame();

    /**
     * Fills a circle using the current color.
     * @param x The x coordinate of the circle.
     * @param y The y coordinate of the circle.
     * @param width The circle's width.
     * @param height The circle's height.
     */
    void fillCircle(int x, int y, int width, int height);

    /**
     * Draws a circle using the current color.
     * @param x The x coordinate of the circle.
     * @param y The y coordinate of the circle.
     * @param width The circle's width.
     * @param height The circle's height.
     */
    void drawCircle(int x, int y, int width, int height);

    /**
     * Fills an oval using the current color.
     * @param x The x coordinate of the oval.
     * @param y The y coordinate of the oval.
     * @param width The oval's width.
     * @param height The oval's height.
     */
    void fillOval(int x, int y, int width, int height);

    /**
     * Draws an oval using the current color.
     * @param x The x coordinate of the oval.
     * @param y The y coordinate of the oval.
     * @param width The oval's width.
     * @param height The oval's height.
     */
    void drawOval(int x, int y, int width, int height);

    /**
     * Fills a round rectangle using the current color.
     * @param x The x coordinate of the rectangle.
     * @param y The y coordinate of the rectangle.
     * @param width The rectangle's width.
     * @param height The rectangle's height.
     */
    void fillRoundRect(int x, int y, int width, int height);

    /**
     * Draws a round rectangle using the current color.
     * @param x The x coordinate of the rectangle.
     * @param y The y coordinate of the rectangle.
     * @param width The rectangle's width.
     * @param height The rectangle's height.
     */
    void drawRoundRect(int x, int y, int width, int height);

    /**
     * Fills a triangle using the current color.
     * @param x The x coordinate of the bounds.
     * @param y The y coordinate of the bounds.
     * @param width The width of the bounds.
     * @param height The height of the bounds.
     */
    void fillTriangle(int x, int y, int width, int height);

    /**
     * Draws a triangle using the current color.
     * @param x The x coordinate of the bounds.
     * @param y The y coordinate of the bounds.
     * @param width The width of the bounds.
     * @param height The height of the bounds.
     */
    void drawTriangle(int x, int y, int width, int height);

    /**
     * Draws a filled point.
     * @param x The x coordinate.
     * @param y The y coordinate.
     * @param width Point width.
     * @param height Point height;
     */
    void drawPixel(int x, int y, int width, int height);

    /**
     * Draws a polygon segment using the current color.
     * @param width Poly width.
     * @param height Poly height.
     * @param x1 x of the poly.
     * @param y1 y of the poly.
     * @param x2 x point.
     * @param y2 y point.
     */
    void drawPolygon(int width, int height, int x1, int y1, int x2, int y2);

    /**
     * Draws the specified text using the current text settings.
     * @param text
     * @param width
     * @param height
     */
    void drawText(String text, int width, int height);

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
     * @param zoom Scaling (zoom).
     * @param mirror The image mirror.
     */
    void drawImageRegion(Bitmap image, int x, int y, int width, int height, int zoom, int mirror);

    /**
     * Draws a region from the image bytecode, with an additional parameter
     * for rotation.
     * @param image The image bytecode.
     * @param x The x position of the region.
     * @param y The y position of the region.
     * @param width The width of the region.
     * @param height The height of the region.
     * @param zoom Scaling (zoom).
     * @param mirror The image mirror.
     * @param rotate Rotation of the image.
     */
    void drawImageRegionRotated(Bitmap image, int x, int y, int width, int height, int zoom, int mirror, int rotate);

    /**
     * @return The current state of the surface.
     */
    int getState();

}
