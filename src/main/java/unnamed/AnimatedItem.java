/*
 * Draws a progress-style item from two frame sequences, a background and a bar, taken from nodes
 * registered in a ResourceCache. load registers every node and keeps the handles of the two chosen
 * entries, while run releases them and is called by load first. setPosition and setLength keep
 * ppos within 0..plen, and draw clips the bar to a width of bw times ppos over plen. playFrames
 * arms a timed animation whose elapsed time pickFrameOffset maps to a frame, setting done once the
 * last frame is reached.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AnimatedItem extends BaseObject
{
	/**
	 * Entry fields are indexes into nodes, with -1 meaning none. Object fields are the sequence
	 * ids passed to every Drawable call.
	 */
	private int backgroundEntry, backgroundObject, barEntry, barObject;
	private int originX, originY, width, height;
	private EntryList2 nodes;
	/**
	 * Cache handles from register, one per node in node order. The field is null while nothing is
	 * registered.
	 */
	private int[] handles;
	/**
	 * Handles of the background and bar entries, or -1 when absent or released.
	 */
	private int backgroundHandle, barHandle;
	private ResourceCache imageCache;

	/**
	 * Animation state set by playFrames. A startTime of 0 means draw must reset and start the
	 * clock, and -1 means only the clock is pending. A zero duration is filled from the combined
	 * sequence durations.
	 */
	private boolean animating;
	private long startTime;
	private int duration;
	private boolean done;

	/**
	 * Progress value, kept within 0..plen by both setters.
	 */
	private int ppos;
	private int plen;

	private ProgressProperties properties;

	public AnimatedItem()
	{
		this.backgroundEntry = this.backgroundObject = this.barEntry = this.barObject = -1;
		this.nodes = new EntryList2();
		this.backgroundHandle = this.barHandle = -1;
		this.properties = new ProgressProperties(this);
	}

	public Control newInstance() {
		return new AnimatedItem();
	}

	public int getOriginX() {
		return this.originX;
	}

	public int getOriginY() {
		return this.originY;
	}

	public int getContentWidth() {
		return this.width;
	}

	public int getContentHeight() {
		return this.height;
	}

	public Object getResult() {
		return this;
	}

	public boolean isFinished() {
		return this.done;
	}

	public int getPosition() {
		return this.ppos;
	}

	/**
	 * Clamps to 0..plen and notifies only on a real change. With plen 10, setPosition(15) stores
	 * 10.
	 */
	public void setPosition(int value)
	{
		if(value < 0) {
			value = 0;
		}

		if(value >= this.plen) {
			value = this.plen;
		}

		if(this.ppos != value) {
			this.ppos = value;
			this.notifyChanged();
		}
	}

	public int getLength() {
		return this.plen;
	}

	/**
	 * Negative lengths become 0. Shrinking below the current position pulls ppos down too, so
	 * after this call ppos is at most plen.
	 */
	public void setLength(int value)
	{
		if(value < 0) {
			value = 0;
		}

		if(value != this.plen) {
			this.plen = value;

			if(this.ppos > value) {
				this.ppos = value;
			}

			this.notifyChanged();
		}
	}

	/**
	 * The read order must mirror writeTo. The eight index and region fields are stored as shorts.
	 */
	public void readFrom(DataInputStream dis, int ver) throws IOException
	{
		super.readFrom(dis, ver);

		this.backgroundEntry = dis.readShort();
		this.backgroundObject = dis.readShort();
		this.barEntry = dis.readShort();
		this.barObject = dis.readShort();
		this.originX = dis.readShort();
		this.originY = dis.readShort();
		this.width = dis.readShort();
		this.height = dis.readShort();
		// Length and position are full ints, unlike the short fields above, and are not clamped on
		// read.
		this.plen = dis.readInt();
		this.ppos = dis.readInt();

		this.nodes.read(dis);
	}

	public void writeTo(DataOutputStream dos) throws IOException
	{
		super.writeTo(dos);

		dos.writeShort(this.backgroundEntry);
		dos.writeShort(this.backgroundObject);
		dos.writeShort(this.barEntry);
		dos.writeShort(this.barObject);
		dos.writeShort(this.originX);
		dos.writeShort(this.originY);
		dos.writeShort(this.width);
		dos.writeShort(this.height);
		dos.writeInt(this.plen);
		dos.writeInt(this.ppos);

		this.nodes.write(dos);
	}

	public void load(ResourceCache imageCache, StyleDefinition style)
	{
		// Earlier registrations are released first, so repeated load calls do not pile up
		// handles in the page.
		this.run();
		this.imageCache = imageCache;

		// With both entries at -1, nothing is registered and both handles stay -1.
		if(this.backgroundEntry == -1 && this.barEntry == -1) {
			return;
		}

		final EntryList2 nodes = this.nodes;
		final int size = this.nodes.getSize();
		// Every node is registered, not only the two entries, so both entries must be valid indexes
		// into the nodes.
		this.handles = new int[size];

		for(int j=0; j<size; j++)
		{
			int id = nodes.getId(j);
			int value = nodes.getValue(j);
			int x = nodes.getX(j);
			int y = nodes.getY(j);
			int flags = nodes.getState(j);

			// Each node's id, value, position and state go to register; run later unregisters the
			// returned handle.
			this.handles[j] = this.imageCache.register(id, value, x, y, flags);
		}

		// Entry indexes select among the handles just registered.
		if(this.backgroundEntry != -1) {
			this.backgroundHandle = this.handles[this.backgroundEntry];
		}

		if(this.barEntry != -1) {
			this.barHandle = this.handles[this.barEntry];
		}
	}

	public void run()
	{
		// The field is cleared before the early return, so a second call finds null and does
		// nothing.
		final int[] handles = this.handles;
		this.handles = null;

		if(handles == null) {
			return;
		}

		this.backgroundHandle = this.barHandle = -1;

		// Each handle is unregistered and overwritten with -1 in the local array, which the field
		// no longer references.
		for(int j = handles.length; --j>=0;) {
			this.imageCache.unregister(handles[j]);
			handles[j] = -1;
		}

	}

	/**
	 * Draws at drawX/drawY plus the absolute position. The time argument is the frame offset only
	 * while no animation runs.
	 */
	public void draw(Surface g, int time, int drawX, int drawY)
	{
		this.updatePosition();

		// Either drawable may come back null, and every use below checks for it.
		final Drawable na = CacheEntryLoader.loadDrawable(this.imageCache, this.backgroundHandle, null);
		final Drawable nb = CacheEntryLoader.loadDrawable(this.imageCache, this.barHandle, null);

		// startTime 0 means the clock has not started yet (the initial state, or playFrames() found no
		// nodes). In that case both frame sequences are reset and timing begins. -1 means playFrames()
		// has already reset them, so only the clock starts.
		if(this.startTime == 0)
		{
			if(na != null) {
				na.reset(this.backgroundObject);
			}

			if(nb != null) {
				nb.reset(this.barObject);
			}

			this.startTime = System.currentTimeMillis();
		}
		else if(this.startTime == -1) {
			this.startTime = System.currentTimeMillis();
		}

		final int n = this.pickFrameOffset(na, nb, time);

		drawX += this.getAbsX();
		drawY += this.getAbsY();

		if(na != null) {
			na.draw(g, this.backgroundObject, n, drawX, drawY);
		}

		// The bar needs a positive length and position. Clipping to bw*ppos/plen shows the filled
		// part: bw 200, ppos 3 and plen 4 give a clip width of 150.
		if(nb != null && this.plen > 0 && this.ppos > 0)
		{
			final int bw = nb.getWidth(this.barObject);
			final int bh = nb.getHeight(this.barObject);

			if(g.clipRect(drawX, drawY, bw * this.ppos / this.plen, bh)) {
				nb.draw(g, this.barObject, n, drawX, drawY);
			}

			// Called whether or not clipRect returned true.
			g.applyClip();
		}

	}

	/**
	 * fc uses a sequence's total duration alone when only that one is nonzero; otherwise
	 * DataUtils.multiply combines both. Without an animation the caller's offset passes through
	 * unchanged.
	 */
	private int pickFrameOffset(Drawable na, Drawable nb, int offset)
	{
		final int fda = na != null? na.getTotalDuration(this.backgroundObject): 0;
		final int fdb = nb != null? nb.getTotalDuration(this.barObject): 0;

		int fc = fda == 0 && fdb != 0?
			fdb: (fda != 0 && fdb == 0? fda:
			DataUtils.multiply(fda, fdb));

		if(!this.animating) {
			return offset;
		}

		// A zero duration, as from playFrames(0), takes fc before the decrement below.
		if(this.duration == 0) {
			this.duration = fc;
		}

		if(fc > 0) {
			fc--;
		}

		// Maps elapsed time onto frames 0..fc-1. With 10 frames and duration 900, 450 ms gives frame
		// 4, and 900 ms or more gives frame 9 and sets done.
		offset = fc * Math.min((int)(System.currentTimeMillis()-this.startTime), this.duration)/this.duration;

		if(offset >= fc) {
			this.done = true;
		}

		return offset;
	}

	/**
	 * Loads from the frame node's atlas, with the style taken from its renderer definition.
	 */
	public void layout() {
		ViewNode element = this.getFrame();
		this.load(element.getAtlas(), element.getRenderer().getDefinition());
	}

	/**
	 * Arms an animation lasting length ms and resets both sequences now. startTime becomes -1 if
	 * either drawable exists, so draw only starts the clock; otherwise it stays 0, so draw resets
	 * and starts it.
	 */
	public void playFrames(int length)
	{
		this.duration = length;
		this.animating = true;
		this.done = false;
		this.startTime = 0;

		final Drawable na = CacheEntryLoader.loadDrawable(this.imageCache, this.backgroundHandle, null);
		final Drawable nb = CacheEntryLoader.loadDrawable(this.imageCache, this.barHandle, null);

		if(na != null) {
			na.reset(this.backgroundObject);
		}

		if(nb != null) {
			nb.reset(this.barObject);
		}

		if(na != null || nb != null) {
			this.startTime = -1;
		}

	}

	/**
	 * Region and position strings map onto the base alignment and anchor properties.
	 */
	public String getRegionString() {
		return this.getAlignment();
	}

	public void setRegionString(String anchor)
	{
		this.setAlignment(anchor);
	}

	public String getPositionString() {
		return this.getAnchor();
	}

	public void setPositionString(String anchor)
	{
		this.setAnchor(anchor);
	}

	/**
	 * The style sheet is the ProgressProperties built for this item in the constructor.
	 */
	public Operand getStyleSheet() {
		return this.properties;
	}
}
