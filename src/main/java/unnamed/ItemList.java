/*
 * Keeps an ordered Vector of Items that share a page and context node. It tracks a current item
 * and serializes, draws, lays out and searches the items. List-changing and bulk operations hold a
 * private lock; the plain getters, indexOf and setCurrent do not. drawAll walks every item once
 * per pass, with the pass count read from the stream. The four neighbor searches pick the nearest
 * ready item in one direction from the anchor's center, and setCheckedByGroup serves
 * Item.updateState's group-wide uncheck.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ItemList implements Streamable
{
	/**
	 * Java monitors are reentrant, so readFrom can call clearItems and addItem while already
	 * holding this lock.
	 */
	private final Object lock = new Object();
	private ResourceCache page;
	private ViewNode context;
	private Vector items;
	private Item current;
	/**
	 * Number of draw passes. It stays -1 until readFrom sets it, so drawAll draws nothing before a
	 * read.
	 */
	private int passes = -1;
	/**
	 * Bit 1 is the auto-sync flag, stored as one byte.
	 */
	private int flags;

	public ItemList(ResourceCache page, ViewNode context)
	{
		this.items = new Vector();
		this.context = context;
		this.page = page;
	}

	public boolean isAutoSync() {
		return (this.flags & 1) == 1;
	}

	public ViewNode getContext() {
		return this.context;
	}

	public ResourceCache getPage() {
		return this.page;
	}

	public int getCount() {
		return this.items.size();
	}

	public Item getItem(int index) {
		return (Item)this.items.elementAt(index);
	}

	public Item getItemOrNull(int index) {
		if(index < 0 || index >= this.getCount()) {
			return null;
		}

		return this.getItem(index);
	}

	/**
	 * Searches from the end, so with duplicate ids the last one wins; returns -1 when none match.
	 */
	public int indexOfId(int id) {
		for(int i = this.getCount()-1; i>=0; i--) {
			if(this.getItem(i).getId() == id) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Identity match, also from the end; a null item gives -1.
	 */
	public int indexOf(Item item)
	{
		if(item == null) {
			return -1;
		}

		for(int i = this.getCount()-1; i>=0; i--) {
			if(this.getItem(i) == item) {
				return i;
			}
		}

		return -1;
	}

	public Item findById(int id) {
		synchronized(this.lock) {
			return this.getItemOrNull(this.indexOfId(id));
		}
	}

	/**
	 * Sets the back-reference before adding, so the item can reach the page and current item.
	 */
	public void addItem(Item item)
	{
		synchronized(this.lock)
		{
			item.setContainer(this);
			this.items.addElement(item);
		}
	}

	public void clearItems() {
		synchronized(this.lock) {
			this.items.removeAllElements();
		}
	}

	public Item getCurrent() {
		return this.current;
	}

	public void setCurrent(Item item)
	{
		if(this.current != item)
		{
			this.current = item;
		}
	}

	/**
	 * Draws pass 0 for every item, then pass 1, and so on. An exception from one item is printed
	 * and does not stop the rest.
	 */
	public void drawAll(Cell ctx)
	{
		synchronized(this.lock)
		{
			final int count = this.getCount();
			for(int i=0; i<this.passes; i++)
			{
				for(int j=0; j<count; j++)
				{
					final Item item = this.getItem(j);
					try {
						item.draw(ctx, i);
					}
					catch(Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Clears current first so it never points at a dropped item. Each item is added before it is
	 * read so its container is set during reading. A current index of 0xffff means none, which is
	 * what writeTo's short of indexOf's -1 reads back as.
	 */
	public void readFrom(DataInputStream dis, int version) throws IOException
	{
		synchronized(this.lock)
		{
			this.current = null;
			this.clearItems();

			final int count = dis.readUnsignedShort();
			for(int i=0; i<count; i++)
			{
				final Item item = new Item(this.context);
				this.addItem(item);
				item.readFrom(dis, version);
			}

			final int currentIndex = dis.readUnsignedShort();
			if(currentIndex != 0xffff) {
				this.current = this.getItem(currentIndex);
			}

			// passes and flags are unsigned bytes, 0..255.
			this.passes = dis.readUnsignedByte();
			this.flags = dis.readUnsignedByte();
		}
	}

	public void writeTo(DataOutputStream dos) throws IOException
	{
		synchronized(this.lock)
		{
			final int count = this.getCount();
			// The count is written as a short and read back unsigned, so up to 65535 items
			// round-trip.
			dos.writeShort(count);

			for(int i=0; i<count; i++) {
				this.getItem(i).writeTo(dos);
			}

			dos.writeShort(this.indexOf(this.current));
			dos.writeByte(this.passes);
			dos.writeByte(this.flags);
		}
	}

	public void visitAll(StyleDefinition at)
	{
		synchronized(this.lock)
		{
			final int count = this.getCount();
			for(int i=0; i<count; i++) {
				this.getItem(i).visit(at);
			}
		}
	}

	/**
	 * Scans backwards, so where items overlap the later one in the list wins. Only visible,
	 * enabled items count.
	 */
	public Item findAt(int x, int y)
	{
		synchronized(this.lock)
		{
			for(int j=this.getCount(); --j>=0; ) {
				Item item = (Item)this.getItem(j);
				if(item.isVisible() && item.isEnabled() && item.containsPoint(x, y)) {
					return item;
				}
			}
		}

		return null;
	}


	/**
	 * Returns the first ready item whose refreshed bounds have positive width and height, or null.
	 */
	public Item findFirstLaidOut()
	{
		int cx = 0, cy = 0;
		synchronized(this.lock)
		{
			final int count = this.getCount();

			for(int i = 0; i<count; i++)
			{
				final Item item = this.getItem(i);
				final Bounds ib = item.getBounds();

				if(item.isReady()) {
					ib.updateBounds();

					final int il = ib.getMinX();
					final int ir = ib.getMaxX();
					final int it = ib.getMinY();
					final int ib_ = ib.getMaxY();

					if(ir-il>0 && ib_-it>0) {
						return item;
					}
				}
			}

			return null;
		}
	}

	/**
	 * The search center is the anchor's x,y plus its bounds midpoint, or x,y alone if the bounds
	 * are empty; a null anchor searches from 0,0. Candidates must be ready and non-empty, and
	 * satisfy adx >= ady. Scoring adx+2*ady favors items in line: from 100,100, one at 60,100
	 * scores 40 and beats one at 80,120 scoring 60.
	 */
	public Item findLeftNeighbor(Item anchor, boolean sticky)
	{
		int cx = 0, cy = 0;

		if(anchor != null) {
			cx = anchor.getX();
			cy = anchor.getY();

			final Bounds cb = anchor.getBounds();
			cb.updateBounds();

			final int cl = cb.getMinX();
			final int cr = cb.getMaxX();
			final int ct = cb.getMinY();
			final int cb_ = cb.getMaxY();

			if(cr-cl>0 && cb_-ct>0) {
				cx += (cl + cr) / 2;
				cy += (ct + cb_) / 2;
			}
		}

		Item choice = null;

		int a = 0, b = 0, bx = 0, by = 0;

		synchronized(this.lock)
		{
			final int count = this.getCount();

			for(int j = 0; j<count; j++)
			{
				final Item walk = this.getItem(j);
				Bounds cb = walk.getBounds();

				if(walk == anchor || !walk.isReady()) {
					continue;
				}

				cb.updateBounds();

				final int cl = cb.getMinX();
				final int cr = cb.getMaxX();
				final int ct = cb.getMinY();
				final int cb_ = cb.getMaxY();

				if(cr-cl<=0 || cb_-ct<=0) {
					continue;
				}

				final int wxc = walk.getX() + ((cl + cr) / 2);
				final int wyc = walk.getY() + ((ct + cb_) / 2);

				int dx = (wxc-cx);
				int adx = dx;
				if(adx < 0) {
					adx = -adx;
				}

				int dy = (wyc-cy);
				int ady = dy;
				if(ady < 0) {
					ady = -ady;
				}

				// Left means dx < 0; equal adx and ady still count.
				final boolean match = dx < 0 && adx >= ady;

				if(match) {
					// Strictly less keeps the earlier item on equal scores.
					if(choice == null || adx+(ady<<1) < bx+(by<<1)) {
						choice = walk;
						bx = adx;
						by = ady;
					}
				}
			}
		}

		return choice;
	}

	/**
	 * Mirror of findLeftNeighbor for dx > 0, with the same scoring.
	 */
	public Item findRightNeighbor(Item anchor, boolean sticky)
	{
		int cx = 0, cy = 0;

		if(anchor != null) {
			cx = anchor.getX();
			cy = anchor.getY();

			final Bounds cb = anchor.getBounds();
			cb.updateBounds();

			final int cl = cb.getMinX();
			final int cr = cb.getMaxX();
			final int ct = cb.getMinY();
			final int cb_ = cb.getMaxY();

			if(cr-cl>0 && cb_-ct>0) {
				cx += (cl + cr) / 2;
				cy += (ct + cb_) / 2;
			}
		}

		Item choice = null;

		int a = 0, b = 0, bx = 0, by = 0;

		synchronized(this.lock)
		{
			final int count = this.getCount();

			for(int j = 0; j<count; j++)
			{
				final Item walk = this.getItem(j);
				Bounds cb = walk.getBounds();

				if(walk == anchor || !walk.isReady()) {
					continue;
				}

				cb.updateBounds();

				final int cl = cb.getMinX();
				final int cr = cb.getMaxX();
				final int ct = cb.getMinY();
				final int cb_ = cb.getMaxY();

				if(cr-cl<=0 || cb_-ct<=0) {
					continue;
				}

				final int wxc = walk.getX() + ((cl + cr) / 2);
				final int wyc = walk.getY() + ((ct + cb_) / 2);

				int dx = (wxc-cx);
				int adx = dx;
				if(adx < 0) {
					adx = -adx;
				}

				int dy = (wyc-cy);
				int ady = dy;
				if(ady < 0) {
					ady = -ady;
				}

				final boolean match = dx > 0 && adx >= ady;

				if(match) {
					if(choice == null || adx+(ady<<1) < bx+(by<<1)) {
						choice = walk;
						bx = adx;
						by = ady;
					}
				}
			}
		}

		return choice;
	}


	/**
	 * Vertical searches need ady >= adx and score 2*adx+ady, so sideways offset costs double. From
	 * 100,100, an item at 100,60 scores 40 and beats one at 120,80 scoring 60.
	 */
	public Item findUpNeighbor(Item anchor, boolean sticky)
	{
		int cx = 0, cy = 0;

		if(anchor != null) {
			cx = anchor.getX();
			cy = anchor.getY();

			final Bounds cb = anchor.getBounds();
			cb.updateBounds();

			final int cl = cb.getMinX();
			final int cr = cb.getMaxX();
			final int ct = cb.getMinY();
			final int cb_ = cb.getMaxY();

			if(cr-cl>0 && cb_-ct>0) {
				cx += (cl + cr) / 2;
				cy += (ct + cb_) / 2;
			}
		}

		Item choice = null;

		int a = 0, b = 0, bx = 0, by = 0;

		synchronized(this.lock)
		{
			final int count = this.getCount();

			for(int j = 0; j<count; j++)
			{
				final Item walk = this.getItem(j);
				Bounds cb = walk.getBounds();

				if(walk == anchor || !walk.isReady()) {
					continue;
				}

				cb.updateBounds();

				final int cl = cb.getMinX();
				final int cr = cb.getMaxX();
				final int ct = cb.getMinY();
				final int cb_ = cb.getMaxY();

				if(cr-cl<=0 || cb_-ct<=0) {
					continue;
				}

				final int wxc = walk.getX() + ((cl + cr) / 2);
				final int wyc = walk.getY() + ((ct + cb_) / 2);

				int dx = (wxc-cx);
				int adx = dx;
				if(adx < 0) {
					adx = -adx;
				}

				int dy = (wyc-cy);
				int ady = dy;
				if(ady < 0) {
					ady = -ady;
				}

				final boolean match = dy < 0 && ady >= adx;

				if(match) {
					if(choice == null || adx*2+(ady) < bx*2+(by)) {
						choice = walk;
						bx = adx;
						by = ady;
					}
				}
			}
		}

		return choice;
	}

	/**
	 * Same as findUpNeighbor, but for dy > 0, below the anchor.
	 */
	public Item findDownNeighbor(Item anchor, boolean sticky)
	{
		int cx = 0, cy = 0;

		if(anchor != null) {
			cx = anchor.getX();
			cy = anchor.getY();

			final Bounds cb = anchor.getBounds();
			cb.updateBounds();

			final int cl = cb.getMinX();
			final int cr = cb.getMaxX();
			final int ct = cb.getMinY();
			final int cb_ = cb.getMaxY();

			if(cr-cl>0 && cb_-ct>0) {
				cx += (cl + cr) / 2;
				cy += (ct + cb_) / 2;
			}
		}

		Item choice = null;

		int a = 0, b = 0, bx = 0, by = 0;

		synchronized(this.lock)
		{
			final int count = this.getCount();

			for(int j = 0; j<count; j++)
			{
				final Item walk = this.getItem(j);
				Bounds cb = walk.getBounds();

				if(walk == anchor || !walk.isReady()) {
					continue;
				}

				cb.updateBounds();

				final int cl = cb.getMinX();
				final int cr = cb.getMaxX();
				final int ct = cb.getMinY();
				final int cb_ = cb.getMaxY();

				if(cr-cl<=0 || cb_-ct<=0) {
					continue;
				}

				final int wxc = walk.getX() + ((cl + cr) / 2);
				final int wyc = walk.getY() + ((ct + cb_) / 2);

				int dx = (wxc-cx);
				int adx = dx;
				if(adx < 0) {
					adx = -adx;
				}

				int dy = (wyc-cy);
				int ady = dy;
				if(ady < 0) {
					ady = -ady;
				}

				final boolean match = dy > 0 && ady >= adx;

				if(match) {
					if(choice == null || adx*2+(ady) < bx*2+(by)) {
						choice = walk;
						bx = adx;
						by = ady;
					}
				}
			}
		}

		return choice;
	}

	/**
	 * Changes only items of the given group whose checked bit differs from state (the XOR test).
	 * Returns whether any item changed, so setting false on a group with nothing checked returns
	 * false.
	 */
	public boolean setCheckedByGroup(int group, boolean state)
	{
		boolean result = false;

      synchronized(this.lock) {
		final int count = this.getCount();

		for(int j=0; j<count; j++)
		{
			Item item = this.getItem(j);
			if(item.getGroup() != group || !(item.isChecked()^state)) {
				continue;
			}

			item.setChecked(state);
			result = true;
		}

      }

		return result;
	}
}
