/*
 * Holds a rectangle's left, top, width and height with its owning Surface and a flags word, all
 * set by the constructor.
 */
package unnamed;

public class Cell {
    public Surface owner;
    public int left;
    public int top;
    public int width;
    public int height;
    public int flags;

    public Cell(Surface owner, int left, int top, int width, int height, int flags) {
        this.owner = owner;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.flags = flags;
    }
}
