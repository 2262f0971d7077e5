/*
 * Plain record of an item owned by a Surface: ids, a name, an edge box given as left, top, right
 * and bottom, flags, child layouts, several arrays, a resource cache, two state flags and a
 * priority. set fills every field at once, so one instance can be refilled by calling set again;
 * the arrays and cache are stored by reference, not copied.
 */
package unnamed;

public class Element {
    public Surface owner;
    public int tileId;
    public int groupId;
    public String name;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int flags;
    public TextLayout[] children;
    public int[] indices;
    public int[] offsets;
    public short[] codes;
    public ResourceCache data;
    public boolean visible;
    public boolean enabled;
    public int priority;

    public void set(Surface owner, int tileId, int groupId, String name, int left, int top, int right, int bottom, int flags, TextLayout[] children, int[] indices, int[] offsets, short[] codes, ResourceCache data, boolean visible, boolean enabled, int priority) {
        this.owner = owner;
        this.tileId = tileId;
        this.groupId = groupId;
        this.name = name;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.flags = flags;
        this.children = children;
        this.indices = indices;
        this.offsets = offsets;
        this.codes = codes;
        this.data = data;
        this.visible = visible;
        this.enabled = enabled;
        this.priority = priority;
    }
}
