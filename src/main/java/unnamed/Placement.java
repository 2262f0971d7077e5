/*
 * Records a child node's place under a parent container, with its index and depth, set once by the
 * constructor.
 */
package unnamed;

public class Placement {
    public ItemContainer parent;
    public ViewNode child;
    public int index;
    public int depth;

    public Placement(ItemContainer parent, ViewNode child, int index, int depth) {
        this.parent = parent;
        this.child = child;
        this.index = index;
        this.depth = depth;
    }
}
