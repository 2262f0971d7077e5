package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AnimatedItem extends BaseObject
{
	private int i, j, k, l;
	private int x, y, w, h;
	private EntryList2 nodes;
	private int[] handles;
	private int ha, hb;
	private ResourceCache page;

	private boolean drop;
	private long lhsw;
	private int msDrop;
	private boolean done;

	private int ppos;
	private int plen;

	private ProgressProperties occ;

	public AnimatedItem()
	{
		this.i = this.j = this.k = this.l = -1;
		this.nodes = new EntryList2();
		this.ha = this.hb = -1;
		this.occ = new ProgressProperties(this);
	}

	public Control newInstance() {
		return new AnimatedItem();
	}

	public int getOriginX() {
		return this.x;
	}

	public int getOriginY() {
		return this.y;
	}

	public int getContentWidth() {
		return this.w;
	}

	public int getContentHeight() {
		return this.h;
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
	 * Clamps to 0..plen: with plen 100, 150 becomes 100 and -5 becomes 0. Only an actual change
	 * invalidates.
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

	public void setLength(int value)
	{
		if(value < 0) {
			value = 0;
		}

		if(value != this.plen) {
			this.plen = value;

			// Keeps ppos <= plen after the length shrinks.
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

		this.i = dis.readShort();
		this.j = dis.readShort();
		this.k = dis.readShort();
		this.l = dis.readShort();
		this.x = dis.readShort();
		this.y = dis.readShort();
		this.w = dis.readShort();
		this.h = dis.readShort();
		this.plen = dis.readInt();
		this.ppos = dis.readInt();

		this.nodes.read(dis);
	}

	public void writeTo(DataOutputStream dos) throws IOException
	{
		super.writeTo(dos);

		dos.writeShort(this.i);
		dos.writeShort(this.j);
		dos.writeShort(this.k);
		dos.writeShort(this.l);
		dos.writeShort(this.x);
		dos.writeShort(this.y);
		dos.writeShort(this.w);
		dos.writeShort(this.h);
		dos.writeInt(this.plen);
		dos.writeInt(this.ppos);

		this.nodes.write(dos);
	}

	public void load(ResourceCache page, StyleDefinition style)
	{
		// Earlier registrations are released first, so repeated load calls do not pile up
		// handles in the page.
		this.run();
		this.page = page;

		// With both i and k at -1, nothing is registered and ha and hb stay -1.
		if(this.i == -1 && this.k == -1) {
			return;
		}

		final EntryList2 nodes = this.nodes;
		final int size = this.nodes.getSize();
		// Every node is registered, not only the ones at i and k, so i and k must be valid indexes
		// into the nodes.
		this.handles = new int[size];

		for(int j=0; j<size; j++)
		{
			int id = nodes.getId(j);
			int value = nodes.getValue(j);
			int x = nodes.getX(j);
			int y = nodes.getY(j);
			int flags = nodes.getState(j);

			this.handles[j] = this.page.register(id, value, x, y, flags);
		}

		if(this.i != -1) {
			this.ha = (int)this.handles[this.i];
		}

		if(this.k != -1) {
			this.hb = (int)this.handles[this.k];
		}
	}

	public void run()
	{
		// The field is cleared before unregistering, so a second call returns early instead of
		// unregistering the same handles twice.
		final int[] handles = this.handles;
		this.handles = null;

		if(handles == null) {
			return;
		}

		this.ha = this.hb = -1;

		for(int j = handles.length; --j>=0;) {
			this.page.unregister(handles[j]);
			handles[j] = -1;
		}

	}

	public void draw(Surface g, int dummy, int jj, int kk)
	{
		this.updatePosition();

		final Drawable na = CacheEntryLoader.loadNode(this.page, this.ha, null);
		final Drawable nb = CacheEntryLoader.loadNode(this.page, this.hb, null);

		// lhsw 0 means the clock has not started yet (the initial state, or playFrames() found no
		// nodes). In that case both frame sequences are reset and timing begins. -1 means playFrames()
		// has already reset them, so only the clock starts.
		if(this.lhsw == 0)
		{
			if(na != null) {
				na.reset(this.j);
			}

			if(nb != null) {
				nb.reset(this.l);
			}

			this.lhsw = System.currentTimeMillis();
		}
		else if(this.lhsw == -1) {
			this.lhsw = System.currentTimeMillis();
		}

		final int n = this.pickFrameOffset(na, nb, dummy);

		jj += this.getAbsX();
		kk += this.getAbsY();

		if(na != null) {
			na.draw(g, this.j, n, jj, kk);
		}

		if(nb != null && this.plen > 0 && this.ppos > 0)
		{
			final int bw = nb.getWidth(this.l);
			final int bh = nb.getHeight(this.l);

			// The filled part grows with ppos/plen: bw=200, ppos=30, plen=120 tests a width of 50.
			if(g.intersects(jj, kk, bw * this.ppos / this.plen, bh)) {
				nb.draw(g, this.l, n, jj, kk);
			}

			g.flush();
		}

	}

	private int pickFrameOffset(Drawable na, Drawable nb, int offset)
	{
		final int fda = na != null? na.getTotalDuration(this.j): 0;
		final int fdb = nb != null? nb.getTotalDuration(this.l): 0;

		int fc = fda == 0 && fdb != 0?
			fdb: (fda != 0 && fdb == 0? fda:
			DataUtils.multiply(fda, fdb));

		if(!this.drop) {
			return offset;
		}

		// Without an explicit length, the frame count is used as the duration.
		if(this.msDrop == 0) {
			this.msDrop = fc;
		}

		if(fc > 0) {
			fc--;
		}

		// Maps elapsed time onto frames 0..fc-1. With 10 frames and msDrop 900, 450 ms gives frame
		// 4, and 900 ms or more gives frame 9 and sets done.
		offset = fc * Math.min((int)(System.currentTimeMillis()-this.lhsw), this.msDrop)/this.msDrop;

		if(offset >= fc) {
			this.done = true;
		}

		return offset;
	}

	public void layout() {
		ViewNode element = this.getFrame();
		this.load(element.getAtlas(), element.getRenderer().getDefinition());
	}

	public void playFrames(int length)
	{
		this.msDrop = length;
		this.drop = true;
		this.done = false;
		this.lhsw = 0;

		final Drawable na = CacheEntryLoader.loadNode(this.page, this.ha, null);
		final Drawable nb = CacheEntryLoader.loadNode(this.page, this.hb, null);

		if(na != null) {
			na.reset(this.j);
		}

		if(nb != null) {
			nb.reset(this.l);
		}

		if(na != null || nb != null) {
			this.lhsw = -1;
		}

	}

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

	public Operand getStyleSheet() {
		return this.occ;
	}
}
