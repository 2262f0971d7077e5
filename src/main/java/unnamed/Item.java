/*
 * Holds one item's id, position, a bit-packed flag word, a small int array, four anchor offsets
 * and optional scripts. Drawing, hit tests and layout go through its Bounds. The flags word packs
 * disabled, hidden, pressed and non-interactive bits, plus checked, radio and uncheckable bits and
 * an 8-bit group. Bits 0x10 and 0x20 also tell readFrom and writeTo whether anchors and attributes
 * are in the stream. The container, set by ItemList, supplies the page and the current item, and
 * time stamps are forwarded to the context node.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Item implements Streamable
{
	private ViewNode context;
	private ItemList container;
	private Bounds bounds;
	private int id;
	private int x, y, z;
	private int flags;
	/**
	 * Optional per-item ints; null and empty both count as zero values.
	 */
	private int[] values;
	/**
	 * timestamp is set only by setTimestamp. updateTime is set by both time setters.
	 */
	private long timestamp;
	private long updateTime;

	/**
	 * Anchor offsets; bit 0x10 is set while any of them is nonzero.
	 */
	private int anchorLeft, anchorTop, anchorRight, anchorBottom;
	private ScriptCollection attributes;

	public Item(ViewNode context)
	{	
		// Starts with bit 0x08 set, so a new item is not interactive and isReady is false until
		// setInteractive(true).
		this.flags |= 0x08;
		this.context = context;
		this.bounds = new Bounds(this);
	}

	public ViewNode getContext() {
		return context;
	}

	public ResourceCache getPage()
	{
		return this.container.getPage();
	}

	public ItemList getContainer() {
		return this.container;
	}

	void setContainer(ItemList container) {
		this.container = container;
	}

	public Bounds getBounds() {
		return this.bounds;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int value) {
		this.id = value;
	}

	public int getX() {
		return this.x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return this.y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getZ() {
		return this.z;
	}

	public void setZ(int z) {
		this.z = z;
	}

	/**
	 * Bit 1 set means disabled, so isEnabled and isDisabled are always opposites.
	 */
	public boolean isEnabled() {
	    return (this.flags & 1) == 0;
	}

	public boolean isDisabled() {
	    return (this.flags & 1) != 0;
	}

	public void setEnabled(boolean enabled) {
		if(enabled) {
			this.flags &= ~1;
		}
		else {
			this.flags |= 1;
		}
	}

	/**
	 * Bit 2 set means hidden; findAt skips hidden items.
	 */
	public boolean isVisible() {
	    return (this.flags & 2) == 0;
	}

	public void setVisible(boolean visible) {
		if(visible) {
			this.flags &= ~2;
		}
		else {
			this.flags |= 2;
		}
	}

	public boolean isPressed() {
	    return (this.flags & 4) != 0;
	}

	/**
	 * These read the container's current item, so the item must belong to a container.
	 */
	public boolean isCurrentUnfocused() {
		return !this.getContext().isFocused() && this.container.getCurrent() == this;
	}

	public boolean isCurrentFocused() {
		return this.getContext().isFocused() && this.container.getCurrent() == this;
	}

	public boolean isCurrent() {
		return this.container.getCurrent() == this;
	}

	/**
	 * Bit 8 set means not interactive. isReady needs both this bit and bit 1 clear.
	 */
	public boolean isInteractive() {
	    return (this.flags & 8) == 0;
	}

	public void setInteractive(boolean value) {
		if(value) {
			this.flags &= ~8;
		}
		else {
			this.flags |= 8;
		}
	}

	public boolean isReady() {
		return this.isInteractive() && this.isEnabled();
	}

	public void select()
	{
		this.container.setCurrent(this);
	}

	/**
	 * Disabled items are skipped; others draw offset by x and y from the cell's left and top for
	 * the given pass.
	 */
	public void draw(Cell ctx, int pass)
	{
		if(this.isDisabled()) {
			return;
		}

	    this.bounds.drawItems(ctx.owner, ctx.flags, ctx.left+this.x, ctx.top+this.y, pass);
	}

	/**
	 * Reads fields in writeTo's order. Any failure is caught and printed rather than thrown, so
	 * the item keeps what was read before it.
	 */
	public void readFrom(DataInputStream dis, int version) {
	    try {
			this.id = dis.readInt();
			this.flags = dis.readInt();
			this.x = dis.readShort();
			this.y = dis.readShort();
			this.z = dis.readShort();

			this.values = DataUtils.readByteCountedInts(dis);

			this.bounds.readFrom(dis, version);

			// Anchors and attributes appear only when their flag bits, just read above, say so.
			if((this.flags & 0x10) != 0) {
				this.anchorLeft = dis.readInt();
				this.anchorTop = dis.readInt();
				this.anchorRight = dis.readInt();
				this.anchorBottom = dis.readInt();
			}

			if((this.flags & 0x20) != 0) {
				// Attributes are created on first read and reused afterwards.
				if(this.attributes == null) {
					this.attributes = new ScriptCollection(ScriptSerializer.instance);
				}

				this.attributes.read(dis, version);
			}
	    }
	    catch(Throwable t) {
	    	t.printStackTrace();
	    }
	}

	public void writeTo(DataOutputStream dos) throws IOException {
		dos.writeInt(this.id);
		dos.writeInt(this.flags);
		dos.writeShort(this.x);
		dos.writeShort(this.y);
		dos.writeShort(this.z);

		DataUtils.writeByteCountedInts(dos, this.values);

		this.bounds.writeTo(dos);

		if((this.flags & 0x10) != 0) {
			dos.writeInt(this.anchorLeft);
			dos.writeInt(this.anchorTop);
			dos.writeInt(this.anchorRight);
			dos.writeInt(this.anchorBottom);
		}

		if((this.flags & 0x20) != 0) {
			this.attributes.write(dos);
		}
	}

	public void visit(StyleDefinition at) {
		this.bounds.layoutAll(this.getPage(), at);
	}

	public int getValueCount() {
		return this.values == null? 0: this.values.length;
	}

	/**
	 * Missing or out-of-range values read as 0 through the caught exception.
	 */
	public int getValue(int index) {
		try {
			return this.values[index];
		}
		catch(Throwable t) {
			return 0;
		}
	}

	/**
	 * Copies the old values into a fresh array of newsize, so newsize must be at least the current
	 * count.
	 */
	public void resizeValues(int newsize)
	{
		int oldsize = this.getValueCount();
		int[] m = new int[newsize];

		if(oldsize>0) {
			System.arraycopy(this.values, 0, m, 0, oldsize);
		}

		this.values = m;
	}

	/**
	 * On an empty array, setting index 5 grows it to 6 entries. An index at or beyond both the
	 * count and 64 is ignored.
	 */
	public void setValue(int index, int value)
	{
		int size = this.getValueCount();
		// the array only grows up to 64 entries
		if(index >= size && index < 64) {
			this.resizeValues(index + 1);
			size = index + 1;
		}

		if(index < size) {
			this.values[index] = value;
		}
	}

	/**
	 * Joins the values with commas, giving "1,2,3" for three values or an empty string for none.
	 */
	public String valuesToString()
	{
		StringBuffer sb = new StringBuffer();
		int size = this.getValueCount();

		for(int i=0; i<size; i++) {
			if(i>0) {
				sb.append(',');
			}

			sb.append(this.values[i]);
		}

		return sb.toString();
	}

	/**
	 * Converts the point to item-local coordinates before asking the bounds.
	 */
	public boolean containsPoint(int px, int py) {
		return this.bounds.containsPoint(px-this.x, py-this.y);
	}

	private void stampTime() {
		this.setTimestamp(System.currentTimeMillis());
	}

	public void touch() {
		this.stampTime();
	}

	/**
	 * Sets both times and forwards to the context. setUpdateTime forwards as well, so the context
	 * receives the time twice on this path.
	 */
	public void setTimestamp(long time) {
		this.timestamp = time;
		this.setUpdateTime(time);
		this.propagateTime(time);
	}

	public void setUpdateTime(long time) {
		this.updateTime = time;
		this.propagateTime(time);
	}

	public void propagateTime(long time) {
		this.context.setParentTimestamp(time);
	}

	public int getAnchorLeft() {
		return this.anchorLeft;
	}

	public void setAnchorLeft(int anchorLeft) {
		this.anchorLeft = anchorLeft;
		this.updateAnchorFlag();
	}

	public int getAnchorTop() {
		return this.anchorTop;
	}

	public void setAnchorTop(int anchorTop) {
		this.anchorTop = anchorTop;
		this.updateAnchorFlag();
	}

	public int getAnchorRight() {
		return this.anchorRight;
	}

	public void setAnchorRight(int anchorRight) {
		this.anchorRight = anchorRight;
		this.updateAnchorFlag();
	}

	public int getAnchorBottom() {
		return this.anchorBottom;
	}

	public void setAnchorBottom(int anchorBottom) {
		this.anchorBottom = anchorBottom;
		this.updateAnchorFlag();
	}

	/**
	 * Keeps bit 0x10 in step with the anchors, so writeTo emits them exactly when one is nonzero.
	 */
	private void updateAnchorFlag() {
		if(this.anchorLeft == 0 && this.anchorTop == 0 && this.anchorRight == 0 && this.anchorBottom == 0) {
			this.flags &= ~0x10;
		}
		else {
			this.flags |= 0x10;			
		}
	}

	public Script findAttribute(String name)
	{
		if(this.attributes != null) {
			return this.attributes.find(name);
		}

		return null;
	}

	public String toString() {
	    return "[obj id:" + this.id + "]";
	}

	/**
	 * Group is bits 16..23 of flags, giving 0..255.
	 */
	public int getGroup() {
		return (this.flags & 0x00FF0000) >>> 16;
	}

	/**
	 * The group uses bits 16..23 of flags and is masked to 8 bits. setGroup(0x1FF) stores 0xFF and
	 * leaves the other flag bits as they were.
	 */
	public void setGroup(int value) {
		this.flags = (this.flags & ~0x00ff0000) | ((value << 16) & 0x00ff0000);
	}


	/**
	 * Checked 0x40, radio 0x80 and uncheckable 0x100 drive updateState.
	 */
	public boolean isChecked() {
	    return (this.flags & 0x40) != 0;
	}

	public void setChecked(boolean checked) {
		if(checked) {
			this.flags |= 0x40;
		}
		else {
			this.flags &= ~0x40;
		}
	}

	public boolean isRadio() {
	    return (this.flags & 0x80) != 0;
	}

	public void setRadio(boolean radio) {
		if(radio) {
			this.flags |= 0x80;
		}
		else {
			this.flags &= ~0x80;
		}
	}

	public boolean isUncheckable() {
	    return (this.flags & 0x100) != 0;
	}

	public void setUncheckable(boolean uncheckable) {
		if(uncheckable) {
			this.flags |= 0x100;
		}
		else {
			this.flags &= ~0x100;
		}
	}

	/**
	 * Only items with a nonzero group take part. A press on an unchecked radio item first unchecks
	 * every item of the same group and then checks this one, so after this path only one item
	 * of that group is checked.
	 */
	public void updateState() {
		final int group = this.getGroup();
		if(group != 0) {
			if(this.isRadio()) {
				if(!this.isChecked()) {
					container.setCheckedByGroup(this.getGroup(), false);
					this.setChecked(true);
				}
				else if(this.isUncheckable()) {
					// A checked, uncheckable radio item unchecks its whole group, itself included.
					container.setCheckedByGroup(this.getGroup(), false);
				}
			}
			else {
				// Non-radio items in a group simply toggle.
				this.setChecked(!this.isChecked());
			}

		}
	}
}
