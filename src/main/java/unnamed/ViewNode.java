/*
 * ViewNode is one item in a tree of ItemContainer objects: it keeps state bits, strings, an
 * optional nested container, an observer list and an optional LayoutCell. Focus moves up the tree
 * through the parent containers and is reported to the page's SessionHandler. The node serializes
 * itself as a bitmask of present fields followed by those fields in a fixed order, and copy reuses
 * that format to clone a node. Scroll helpers compare the node's layout boxes with the root
 * container's viewport. Drawing goes through the renderer from getRenderer, nine-slice sprites and
 * a progress marker driven by the LayoutCell.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ViewNode
	implements Streamable, Callback
{
	/**
	 * Container that holds this node; while it is null, getContext, getRoot and getOwnerWindow
	 * return null and the offset helpers fall back to 0 or defaultSize.
	 */
	private ItemContainer parent;
	
	/**
	 * Nested container; when set it paints this node, supplies the renderer and content size, and
	 * is written inline by writeTo.
	 */
	private ItemContainer child;
	
	/**
	 * Bit set: 0x01 active, 0x04/0x08 kind (checkbox/radio), 0x10 uid present in the stream, 0x20
	 * hidden. reset starts it at 0x01 (active).
	 */
	private int flags;
	/**
	 * Written and read only when flags bit 0x10 is set; there is no presence bit for it in the
	 * mask.
	 */
	private int uid;
	
	private String itemId;
	private String value;
	private String styleName;
	private String textId;
	
	/**
	 * Per-state frame values read by pickFrame; altIndices is consulted instead only when
	 * pickFrame is asked for the override set and it is non-null.
	 */
	private int[] indices;
	private int[] altIndices;
	
	private String hotkey;
	
	private ScriptCollection subItems;
	
	public Rect defaultSize = new Rect();
	public int preferredWidth;
	public int preferredHeight;
	
	public BoxMetrics layout;
	
	/**
	 * Bit set: 0x01 pinned, 0x08 disabled, 0x10 expanded, 0x20 checked.
	 */
	private int extraFlags;
	
	/**
	 * Search hint for the style sheet lookup in getRenderer; it is overwritten with the last index
	 * found.
	 */
	private int cachedIndex = -1;
	
	private ItemList observer;
	private int offsetX;
	private int offsetY;
	public int contentWidth = 0;
	public int contentHeight = 0;
	private String extraText;
	/**
	 * -1 means no image; getImageIndex returns it as the index into spriteIds.
	 */
	private int imageIndex = -1;
	private int hoverImageIndex = -1;
	
	private EntryList2 attributes;
	/**
	 * Cache ids owned by this node; releaseSprites unregisters each of them from the renderer's
	 * resource cache.
	 */
	private int[] spriteIds;
	
	private LayoutCell timing;
	
	/**
	 * One-shot callback: setValue runs it at most once and clears it first.
	 */
	public Callback detachable;
	
	/**
	 * Walks parent container to page to session handler; returns null if any link in that chain is
	 * missing.
	 */
	public ResourceCache getAtlas()
	{
		Page page = getContext();
		if (page != null)
		{
			SessionHandler handler = page.getHandler();
			if (handler != null)
			{
				return handler.getCache();
			}
		}
		return null;
	}
	
	public ViewNode(
		ScriptSerializer serializer)
	{
		this.subItems = new ScriptCollection(serializer);
	}
	
	public ScriptCollection getSubItems()
	{
		return subItems;
	}
	
	public ViewNode create(
		ScriptSerializer serializer)
	{
		return new ViewNode(serializer);
	}
	
	/**
	 * Used by readFrom so fields whose presence bit is clear end up at their defaults instead of
	 * keeping earlier values.
	 */
	private void reset()
	{
		this.flags = 0x01;
		this.uid = -1;
		this.itemId = null;
		this.value = null;
		this.indices = null;
		this.altIndices = null;
		this.styleName = null;
		this.hotkey = null;
		this.subItems.clear();
		this.hoverCount = -1;
		this.focusCount = -1;
		this.offsetX = 0;
		this.offsetY = 0;
		this.extraText = null;
		this.imageIndex = -1;
		this.hoverImageIndex = -1;
	}
	
	public ItemContainer getParent()
	{
		return this.parent;
	}
	
	public void setParent(
		ItemContainer parent)
	{
		this.parent = parent;
	}
	
	public boolean hasChild()
	{
		return this.child != null;
	}
	
	public ItemContainer getChild()
	{
		return this.child;
	}
	
	public int getUid()
	{
		return this.uid;
	}
	
	public void setUid(
		int uid)
	{
		this.uid = uid;
	}
	
	public String getId()
	{
		return this.itemId;
	}
	
	public void setId(
		String id)
	{
		this.itemId = id;
	}
	
	public String getValue()
	{
		return this.value;
	}
	
	public void setValue(
		String value)
	{
		// The field is cleared before run() so a callback that calls setValue again does not run
		// itself a second time.
		Callback d = this.detachable;
		if(d != null)
		{
			this.detachable = null;
			d.run();
		}
		
		this.value = value;
	}
	
	public boolean hasUid()
	{
		return (this.flags & 0x10) != 0;
	}
	
	public boolean isVisible()
	{
		return (this.flags & 0x20) == 0;
	}
	
	public void setVisible(
		boolean visible)
	{
		boolean old = isVisible();
		
		// After the xor, old is true only when the visibility actually changes, e.g. visible now
		// and setVisible(false) gives true ^ false = true, so the parent is told only about real
		// changes.
		old ^= visible;
		if(visible)
		{
			this.flags &= ~0x20;
		}
		else
		{
			this.flags |= 0x20;
		}
		
		if(old && this.parent != null)
		{
			this.parent.updateItemVisibility(this);
		}
	}
	
	public int getKind()
	{
		// Masks the two kind bits; 0x04 is a checkbox, 0x08 a radio, and 0 or 0x0C is neither.
		return (this.flags & 0xC);
	}
	
	public boolean isCheckbox()
	{
		return getKind() == 0x04;
	}
	
	public boolean isRadio()
	{
		return getKind() == 0x08;
	}
	
	public String getTextId()
	{
		return this.textId;
	}
	
	public boolean activate()
	{
		// An inactive node does not take focus itself; it asks its parent container to activate
		// its focused item instead, or returns false without a parent.
		if(!this.isActive())
		{
			ItemContainer fc = this.parent;
			return fc != null ? fc.activateFocused() : false;
		}
		// Past this point the node needs a parent, because the owner window comes from
		// parent.getNavigator() and is used unchecked.
		final Node2 window = this.getOwnerWindow();
		
		boolean flag = isFocused();
		
		// Already-focused nodes return true without any notification.
		if(!flag)
		{
			this.updateTimestamp();
			Page page1 = window.getHost();
			SessionHandler sessionHandler = page1.getHandler();
			ItemContainer fc2 = null;
			// The previous focus is remembered before changing it: a focused leaf gets onItemBlur,
			// otherwise the focus target container gets onContainerBlur, and both are passed to
			// onItemFocus at the end.
			ViewNode _item = window.getFocusedLeaf();
			if(_item != null)
			{
				sessionHandler.onItemBlur(_item);
			}
			else
			{
				fc2 = window.getFocusTarget();
				if(fc2 != null)
				{
					sessionHandler.onContainerBlur(fc2);
				}
			}
			if(this.parent != null)
			{
				// focusItem records this node in the parent, then activateFocused propagates the
				// activation through the container.
				this.parent.focusItem(this);
				this.parent.activateFocused();
			}
			// When the observer list has entries but none is current, the first laid-out entry is
			// focused so the list has a current item after activation.
			if(this.observer != null && (this.observer.getCount() > 0) && this.observer.getCurrent() == null)
			{
				Item _item1 = this.observer.findFirstLaidOut();
				if(_item1 != null)
				{
					this.getContext().getHandler().focusObj(_item1);
				}
			}
			sessionHandler.onItemFocus(this, _item, fc2);
		}
		return true;
	}
	
	public ItemContainer getFocusedContainer()
	{
		if(this.child == null)
		{
			return null;
		}
		// Recurses down the child chain and returns the deepest container, falling back to this
		// node's own child.
		ItemContainer fc0 = this.child.getFocusedContainer();
		if(fc0 != null)
		{
			return fc0;
		}
		return this.child;
	}
	
	public ViewNode getFocusedLeaf()
	{
		if(this.child == null)
		{
			return this;
		}
		// A child container with no focused leaf leaves this node as the leaf.
		ViewNode _item = this.child.getFocusedLeaf();
		if(_item == null)
		{
			_item = this;
		}
		return _item;
	}
	
	/**
	 * Requires the root container to be its host's selection. Every container on the way up must
	 * either accept focus or have this branch's item focused. isFocusedLocally is the same check
	 * with the selection test inverted, so the two never both hold.
	 */
	public boolean isFocused()
	{
		if(this.itemId != null && this.itemId.equals("play"))
		{
		}
		ItemContainer fc = this.getRoot();
		if(fc == null)
		{
			return false;
		}
		WidgetList sc = fc.getHost();
		if(sc == null)
		{
			return false;
		}
		ItemContainer selected = sc.getSelected();
		if(selected != fc)
		{
			return false;
		}
		ViewNode _item = this;
		// Climbs from this node's container to the root; at each level a container that cannot
		// take focus must have the item below as its focused item, otherwise the chain is broken.
		for(ItemContainer fc2 = this.parent; fc2 != null; fc2 = _item.getParent())
		{
			if(!fc2.canFocus() && (fc2.getFocusedItem() != _item))
			{
				return false;
			}
			// A container without a parent item is the top of this branch, so the walk stops
			// there.
			ViewNode l2 = fc2.getParentItem();
			if(l2 == null)
			{
				break;
			}
			_item = l2;
		}
		return true;
	}
	
	public boolean isFocusedLocally()
	{
		ItemContainer fc = this.getRoot();
		if(fc == null)
		{
			return false;
		}
		WidgetList sc = fc.getHost();
		if(sc == null)
		{
			return false;
		}
		// the root container must not be the host's current selection
		if(sc.getSelected() == fc)
		{
			return false;
		}
		ViewNode _item = this;
		for(ItemContainer fc2 = this.parent; fc2 != null; fc2 = _item.getParent())
		{
			if(!fc2.canFocus() && (fc2.getFocusedItem() != _item))
			{
				return false;
			}
			ViewNode l2 = fc2.getParentItem();
			if(l2 == null)
			{
				break;
			}
			_item = l2;
		}
		return true;	
	}
	
	public boolean isActive()
	{
		return (this.flags & 0x01) != 0;
	}
	
	public void setActive(
		boolean flag)
	{
		boolean old = isActive();
		// Same xor test as setVisible: flags and the parent notification change only when the
		// value really flips.
		old ^= flag;
		if(old)
		{
			if(flag)
			{
				this.flags |= 0x01;
			}
			else
			{
				this.flags &= ~0x01;
			}
			if(this.parent != null)
			{
				this.parent.onItemVisibilityChanged(this);
			}
		}
	}

	public boolean isEnabled()
	{
		// The disabled bit is inverted, so a fresh extraFlags of 0 means enabled.
		return (this.extraFlags & 0x08) == 0;
	}
	
	public void setEnabled(
		boolean enabled)
	{
		if(enabled)
		{
			this.extraFlags &= ~0x08;
		}
		else
		{
			this.extraFlags |= 0x08;
		}
	}
	
	public boolean isChecked()
	{
		return (this.extraFlags & 0x20) != 0;
	}
	
	public void setChecked(
		boolean flag)
	{
		boolean old = isChecked();
		old ^= flag;
		if(old)
		{
			if(flag)
			{
				this.extraFlags |= 0x20;
			}
			else
			{
				this.extraFlags &= ~0x20;
			}
			updateTimestamp();
		}
	}

	public boolean isExpanded()
	{
		return (this.extraFlags & 0x10) != 0;
	}
	
	public void setExpanded(
		boolean flag)
	{
		boolean old = isExpanded();
		old ^= flag;
		if(old)
		{
			if(flag)
			{
				this.extraFlags |= 0x10;
			}
			else
			{
				this.extraFlags &= ~0x10;
			}
			// Setting the expanded bit calls notifyFocusGained on the parent and clearing it calls
			// notifyFocusLost; the touch time is updated in both cases.
			if(flag)
			{
				if(this.parent != null)
				{
					this.parent.notifyFocusGained(this);
				}
			}
			else
			{
				if(this.parent != null)
				{
					this.parent.notifyFocusLost(this);
				}
			}
			updateTimestamp();
		}
	}

	public boolean isPinned()
	{
		return (this.extraFlags & 0x01) != 0;
	}
	
	public boolean hasNoSubItems()
	{
		return subItems.size() == 0;
	}
	
	public String getStyle()
	{
		return this.styleName;
	}
	
	public void setStyle(
		String style)
	{
		this.styleName = style;
	}
	
	public String getHotkey()
	{
		return this.hotkey;
	}
	
	public String getData()
	{
		return this.extraText;
	}
	
	public void setData(
		String text)
	{
		this.extraText = text;
	}

	@Override
	public void writeTo(
		DataOutputStream out)
	{
		try
		{
			// Builds the presence mask one bit per field in fixed order: bit 0 flags, 1
			// extraFlags, 2 itemId, 3 value, 4 style, 5 indices, 6 hotkey, 7 subItems, 8 child, 9
			// textId, 10 observer, 11 offsetX, 12 offsetY, 13 extraText, 14 imageIndex, 15
			// hoverImageIndex, 16 attributes, 17 timing. readFrom must shift through the same
			// order.
			int k = 0;
			int mask = 0x01;
			if(this.flags != 0)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.extraFlags != 0)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.itemId != null)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.value != null)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.styleName != null)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.indices != null)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.hotkey != null)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.subItems.size() > 0)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.child != null)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.textId != null && this.textId.length() > 0)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.observer != null && this.observer.getCount() > 0)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.offsetX != 0)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.offsetY != 0)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.extraText != null && this.extraText.length() > 0)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.imageIndex != -1)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.hoverImageIndex != -1)
			{
				k |= mask;
			}
			mask <<= 1;
			if(this.attributes != null)
			{
				k |= mask;
			}
			mask <<= 1;

			if(this.hasTiming())
			{
				k |= mask;
			}
			mask <<= 1;
			
			
			// Example: flags 0x11 with only itemId set gives k = 0b101 = 5, and the stream is int
			// 5, byte 0x11, int uid, then the id string.
			out.writeInt(k);
			
			// writeByte keeps the low 8 bits, which holds every flag bit used here (up to 0x20).
			if(this.flags != 0)
			{
				out.writeByte(this.flags);
			}
			if(this.extraFlags != 0)
			{
				out.writeByte(this.extraFlags);
			}
			// The uid goes right after the two flag bytes, gated by flags bit 0x10 rather than by
			// the mask.
			if(hasUid())
			{
				out.writeInt(this.uid);
			}
			if(this.itemId != null)
			{
				DataUtils.writeNullableString(out, this.itemId);
			}
			if(this.value != null)
			{
				DataUtils.writeNullableString(out, this.value);
			}
			if(this.styleName != null)
			{
				DataUtils.writeNullableString(out, this.styleName);
			}
			if(this.indices != null)
			{
				DataUtils.writeByteCountedInts(out, this.indices);
			}
			if(this.hotkey != null)
			{
				DataUtils.writeNullableString(out, this.hotkey);
			}
			if(this.subItems.size() > 0)
			{
				this.subItems.write(out);
			}
			if(this.child != null)
			{
				this.child.writeTo(out);
			}
			if(this.textId != null && this.textId.length() > 0)
			{
				out.writeUTF(this.textId);
			}
			if(this.observer != null && this.observer.getCount() > 0)
			{
				this.observer.writeTo(out);
			}
			// writeShort keeps only the low 16 bits; readShort sign-extends on the way back.
			if(this.offsetX != 0)
			{
				out.writeShort(this.offsetX);
			}
			if(this.offsetY != 0)
			{
				out.writeShort(this.offsetY);
			}
			if(this.extraText != null && this.extraText.length() > 0)
			{
				out.writeUTF(this.extraText);
			}
			if(this.imageIndex != -1)
			{
				out.writeShort(this.imageIndex);
			}
			if(this.hoverImageIndex != -1)
			{
				out.writeShort(this.hoverImageIndex);
			}
			if(this.attributes != null)
			{
				this.attributes.write(out);
			}
			// Timing layout: short row, short column, three longs, text and label each as a
			// boolean followed by UTF only when true, then a long and a char.
			if(this.hasTiming())
			{
				out.writeShort(this.timing.getRow());
				out.writeShort(this.timing.getColumn());
				out.writeLong(this.timing.getStartOffset());
				out.writeLong(this.timing.getEndOffset());
				out.writeLong(this.timing.getSize());
				if(this.timing.getText() != null)
				{
					out.writeBoolean(true);
					out.writeUTF(this.timing.getText());
				}
				else
				{
					out.writeBoolean(false);
				}
				if(this.timing.getLabel() != null)
				{
					out.writeBoolean(true);
					out.writeUTF(this.timing.getLabel());
				}
				else
				{
					out.writeBoolean(false);
				}
				out.writeLong(this.timing.getScale());
				out.writeChar(this.timing.getSymbol());
			}
		}
		catch(Throwable t)
		{
			// Errors are printed and swallowed, so a failure mid-way leaves a truncated record in
			// the stream and the caller is not told.
			t.printStackTrace();
		}
	}

	@Override
	public void readFrom(DataInputStream in, int version)
		throws IOException
	{
		// reset sets flags to 0x01, but the next step zeroes it so a missing flags bit reads back
		// as 0 (inactive) and matches what writeTo omitted.
		reset();
		
		int mask = 0x01;
		
		this.flags = 0;
		
		int k = in.readInt();
		
		if((k & mask) != 0)
		{
			this.flags = in.readUnsignedByte();
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			this.extraFlags = in.readUnsignedByte();
		}
		mask <<= 1;
		
		// Depends on flags having been read just before; the uid sits between extraFlags and
		// itemId in the stream.
		if(hasUid())
		{
			this.uid = in.readInt();
		}
		
		if((k & mask) != 0)
		{
			this.itemId = DataUtils.readNullableString(in);
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			this.value = DataUtils.readNullableString(in);
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			this.styleName = DataUtils.readNullableString(in);
		}
		mask <<= 1;

		if((k & mask) != 0)
		{
			this.indices = DataUtils.readByteCountedInts(in);
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			this.hotkey = DataUtils.readNullableString(in);
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			this.subItems.read(in, version);
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			// The child container is created with this node as its parent item before its own
			// fields are read.
			this.child = new ItemContainer(getSubItems().getLibrary(), this);
			this.child.readFrom(in, version);
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			this.textId = in.readUTF();
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			// createObserver replaces any existing observer before it is filled from the stream.
			createObserver();
			this.observer.readFrom(in, version);
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			this.offsetX = in.readShort();
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			this.offsetY = in.readShort();
		}

		mask <<= 1;
		if((k & mask) != 0)
		{
			this.extraText = in.readUTF();
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			// Read unsigned, so 0xffff is turned back into the -1 "no image" value.
			this.imageIndex = in.readUnsignedShort();
			if(this.imageIndex == 0xffff)
			{
				this.imageIndex = -1;
			}
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			this.hoverImageIndex = in.readUnsignedShort();
			if(this.hoverImageIndex == 0xffff)
			{
				this.hoverImageIndex = -1;
			}
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			ensureAttributes();
			this.attributes.read(in);
		}
		mask <<= 1;
		if((k & mask) != 0)
		{
			// Field order must match the timing block in writeTo exactly; a false flag stores null
			// for text and label.
			LayoutCell time = getOrCreateTiming();
			time.setRow(in.readShort());
			time.setColumn(in.readShort());
			time.setStartOffset(in.readLong());
			time.setEndOffset(in.readLong());
			time.setSize(in.readLong());
			if(in.readBoolean())
			{
				time.setText(in.readUTF());
			}
			else
			{
				time.setText((String)null);
			}
			if(in.readBoolean())
			{
				time.setLabel(in.readUTF());
			}
			else
			{
				time.setLabel(null);
			}
			time.setScale(in.readLong());
			time.setSymbol(in.readChar());
		}
		mask <<= 1;
	}
	

	public Page getContext()
	{
		// The page comes from the parent container, so a detached node has no page.
		return this.parent == null ? null : this.parent.getPage();
	}

	public WidgetStyle getRenderer()
	{
		// A node with a child container takes its renderer from that container instead of looking
		// up its own style.
		if(this.child != null)
		{
			return this.child.getItemPainter();
		}
		Page p = getContext();
		if(p == null)
		{
			return null;
		}
		StyleDefinition d = p.getSlot();
		if(d == null)
		{
			return null;
		}
		Sequence s = d.getCurrentSheet();
		if(s == null)
		{
			return null;
		}
		
		// The style sheet lookup is passed the last found index as a hint and stores the new one
		// for the next call.
		this.cachedIndex = s.indexOfItem(this.styleName, this.cachedIndex);
		return s.getItemOrDefault(this.cachedIndex);
	}
	

	/**
	 * Starts at -1 and is put back to -1 by reset; it is not part of the serialized form.
	 */
	private int hoverCount = -1;

	public int getHoverCount()
	{
		return this.hoverCount;
	}

	public void setHoverCount(
		int hc)
	{
		this.hoverCount = hc;
	}

	void incrementHover()
	{
		this.hoverCount++;
	}

	void decrementHover()
	{
		this.hoverCount--;
	}

	private int focusCount = -1;

	public int getFocusCount()
	{
		return this.focusCount;
	}

	void setFocusCount(
		int focusCount)
	{
		this.focusCount = focusCount;
	}

	void incrementFocus()
	{
		this.focusCount++;
	}

	void decrementFocus()
	{
		this.focusCount--;
	}


	/**
	 * Returns a string description of this view item
	 * @return a String describing this object
	 */
	public String toString()
	{
		return "[item" + "  uid:" + this.uid +
			(this.itemId != null ? " id:" + this.itemId : "") +
			(this.styleName != null ? " style:" + this.styleName : "") +
			(this.hotkey != null ? " hotkey:" + this.hotkey : "") + 
			(this.textId != null ? " textId:" + this.textId : "") + 
			" value:" + this.value +
			"]";
	}


	/**
	 * Computes the tile slot for the given state flags.
	 * Flag 0x20 picks slot 2, flag 0x04 slot 1, flag 0x08 slot 3, otherwise slot 0.
	 * A slot not covered by the tile count falls back to slot 0,
	 * except slot 2, which falls back to slot 1 when there are two tiles.
	 */
	public static int computeSlot(int tileCount, int flags)
	{
		int i;
		if (tileCount == 0)
		{
			return 0;
		}
		if ((flags & 0x20) != 0)
		{
			i = 2;
		}
		else if ((flags & 4) != 0)
		{
			i = 1;
		}
		else if ((flags & 8) != 0)
		{
			i = 3;
		}
		else
		{
			i = 0;
		}

		// Example: 2 tiles with flag 0x20 gives i = 2, which is out of range, so slot 1 is used; 3
		// tiles with flag 0x08 gives i = 3, which falls back to slot 0.
		if (i >= tileCount)
		{
			switch (i)
			{
				case 0:
					return 0;
				case 1:
					return 0;
				case 2:
					return tileCount < 2 ? 0 : 1;
				case 3:
					return 0;
			}
		}
		
		return i;
	}

	/**
	 * Picks a frame according to the current state.
	 */
	public int pickFrame(boolean override,
		int flags)
	{

		// The node's own values come first; when it has none, the renderer's tile ids for the same
		// override choice are used, and 0 comes back when neither set exists or it is empty.
		int[] indices = getIndices(override);
		if(indices == null)
		{
			WidgetStyle n = getRenderer();
			if(n != null)
			{
				indices = n.getTileIds(override);
			}
		}
		if(indices != null && indices.length > 0)
		{
			
			return indices[computeSlot(indices.length, flags)];
		}
		return 0;
	}

	public int[] getIndices(boolean override)
	{
		// With override true altIndices wins only when set; otherwise indices is used in both
		// cases.
		return override ? (this.altIndices == null ? this.indices : this.altIndices) : this.indices;
	}

	public int[] getBgColors()
	{
		return this.indices;
	}

	public void setIndices(int[] i)
	{
		this.indices = i;
		updateTimestamp();
	}


	boolean isActiveAndVisible()
	{
		return isActive() && isVisible();
	}


	boolean isInactive()
	{
		return !isActiveAndVisible();
	}


	boolean updateIfActive()
	{
		// A hidden or inactive node is skipped (false); a child that focuses its first item ends
		// the call, else this node activates itself, and true is returned whatever activate
		// returns.
		if(isInactive())
		{
			return false;
		}
		if(this.child != null)
		{
			if(this.child.focusFirst())
			{
				return true;
			}
		}
		activate();
		return true;
	}


	public ItemContainer getRoot()
	{
		ItemContainer fc;
		// Climbs through parent items; e.g. a node in container A whose parent item sits in
		// container B with no parent item returns B, while a parent item with no container stops
		// the walk at A.
		for(fc = this.parent; fc != null && fc.getParentItem() != null; fc = fc.getParentItem().getParent())
		{
			if(fc.getParentItem().getParent() == null)
			{
				break;
			}
		}
		return fc;
	}
	
	public Node2 getOwnerWindow()
	{
		if(this.parent != null)
		{
			return this.parent.getNavigator();
		}
		return null;
	}


	public ViewNode copy(ScriptSerializer serializer)
	{
		// Clones by writing this node to a byte buffer and reading it back into a fresh node with
		// version 2; serialization errors are printed and the partly filled copy is still
		// returned.
		ViewNode copy = create(serializer);
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			writeTo(out);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
			copy.readFrom(in, 2);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return copy;
	}

	public int getContentWidth()
	{
		// A child container's content size overrides the contentWidth/contentHeight fields.
		return this.child == null ? this.contentWidth : this.child.getContentWidth();
	}
	
	public int getContentHeight()
	{
		return this.child == null ? this.contentHeight : this.child.getContentHeight();
	}

	public int getLeftOffset()
	{
		if(this.parent == null)
		{
			return 0;
		}
		// Position comes from the parent's grid: the slot index is mapped with gridRow and that
		// value picks the pixel start via columnStartPx; no parent or slot -1 gives 0.
		int slot = this.parent.getItemSlot(this);
		if(slot == -1)
		{
			return 0;
		}
		int row = this.parent.gridRow(slot);
		return this.parent.columnStartPx(row);
	}

	public int getTopOffset()
	{
		if(this.parent == null)
		{
			return 0;
		}
		int slot = this.parent.getItemSlot(this);
		if(slot == -1)
		{
			return 0;
		}
		int column = this.parent.gridColumn(slot);
		return this.parent.rowStartPx(column);
	}

	public int getSlotWidth()
	{
		if(this.parent == null)
		{
			// Without a parent or grid slot the width falls back to defaultSize.width.
			return this.defaultSize.width;
		}
		int slot = this.parent.getItemSlot(this);
		if(slot == -1)
		{
			return this.defaultSize.width;
		}
		int row = this.parent.gridRow(slot);
		return this.parent.columnSizePx(row);
	}

	public int getAbsoluteX(
		int offset)
	{
		// Needs a parent; the local offset plus the argument is converted by the parent container.
		return this.parent.toAbsoluteX(this.getLeftOffset() + offset);
	}
	
	public int getAbsoluteY(
		int offset)
	{
		return this.parent.toAbsoluteY(this.getTopOffset() + offset);
	}
	
	public int computeOffset(
		int flags)
	{
		// Always 0 here; adjustScrollUp adds it to its delta, so subclasses can shift the scroll
		// target by overriding it.
		return 0;
	}

	public int getDefaultHeight(
		int flags)
	{
		// Ignores its argument and returns defaultSize.height; adjustScrollDown uses it to size
		// the scroll step.
		return this.defaultSize.height;
	}
	
	public int getPadding(
		int flags)
	{
		return 0;
	}

	public int getDefaultWidth(
		int flags)
	{
		return this.defaultSize.width;
	}
	
	public void touch()
	{
		updateTimestamp();
	}
	
	private void updateTimestamp()
	{
		setTimestamp(System.currentTimeMillis());
	}
	
	public void setTimestamp(
		long ts)
	{
		// The timestamp is recorded only on the parent container; a detached node drops it.
		ItemContainer parent = getParent();
		if(parent != null)
		{
			parent.updateTouchTime(ts);
		}
	}
	
	public void setParentTimestamp(
		long ts)
	{
		ItemContainer parent = getParent();
		if(parent != null)
		{
			parent.updateTouchTime(ts);
		}
	}

	public boolean isDisplayable()
	{
		// Disabled nodes are never displayable; otherwise the parent decides, and a node with no
		// parent counts as displayable.
		if(!isEnabled())
		{
			return false;
		}
		if(this.parent != null)
		{
			return this.parent.isRenderable();
		}
		return true;
	}

	public int getStateFlags()
	{
		int a = 0x00;
		
		boolean focusedLocally = isFocusedLocally();
		// isFocused is checked only when the node is not focused locally. Focused maps to 0x04 and
		// focused locally to 0x08, matching the slots chosen in computeSlot.
		boolean focused = !focusedLocally && isFocused();
		boolean canPad = !isDisplayable();
		boolean isChecked = isChecked();
		boolean isExpanded = isExpanded();
		
		if(focused)
		{
			a |= 0x04;
		}
		else if(focusedLocally)
		{
			a |= 0x08;
		}

		// Bit 0x10 marks a node that is not displayable; computeSlot does not test this bit.
		if(canPad)
		{
			a |= 0x10;
		}

		if(isChecked)
		{
			a |= 0x40;
		}

		// Expanded maps to 0x20, which computeSlot checks first, so an expanded node picks slot 2
		// even when it is also focused; checked (0x40) does not affect the slot.
		if(isExpanded)
		{
			a |= 0x20;
		}
		
		return a; 
	}

	public boolean keepInBounds(
		boolean isClientDragging)
	{
		// Returns false when there is no root or no layout; otherwise returns true, whether or not
		// a scroll was needed.
		ItemContainer root = getRoot();
		if( null == root )
		{
			return false;
		}
		if(this.layout == null)
		{
			return false;
		}
		
		int sx = root.layoutMetrics.bottom.left;
		int sy = root.layoutMetrics.bottom.top;
		int sw = root.layoutMetrics.bottom.width; 
		int sh = root.layoutMetrics.bottom.height;

		int xa = sx + sw;
		int ya = sy + sh;

		int oldX = this.layout.origin.left - root.scrollOffset.x;
		int oldY = this.layout.origin.top - root.scrollOffset.y; 
		int w = this.layout.origin.width; 
		int h = this.layout.origin.height;

		int oldXA = oldX + w;
		int oldYA = oldY + h;

		int scrollX = 0;
		int scrollY = 0;
		// Scroll only when the item does not span the whole viewport
		if ((oldX > sx) || (oldXA < xa) ||
			(oldY > sy) || (oldYA < ya))
		{
			// Example: viewport top 0, height 200 (ya = 200), item at 250 with scroll 50 and
			// height 40 gives oldY 200 and oldYA 240, so scrollY = 40; the bottom edge is tested
			// before the top, so an item taller than the viewport is aligned by its bottom.
			if (oldYA > ya)
			{
				scrollY = oldYA - ya;
			}
			else if (oldY < sy)
			{
				scrollY = oldY - sy;
			}

			if (oldXA > xa)
			{
				scrollX = oldXA - xa; 
			}
			else if (oldX < sx)
			{
				scrollX = oldX - sx;
			}
			if (scrollX != 0 || scrollY != 0)
			{
				root.scrollRelativeOpt(scrollX, scrollY, isClientDragging);
			}
		}
		
		return true;
	}

	public final boolean intersects()
	{
		if(this.layout == null)
		{
			return false;
		}
		
		ItemContainer root = getRoot();
		int sx = root.layoutMetrics.bottom.left;
		int sy = root.layoutMetrics.bottom.top;
		int sw = root.layoutMetrics.bottom.width;
		int sh = root.layoutMetrics.bottom.height;

		int xa = sx + sw;
		int ya = sy + sh;

		// Check if item is within the viewport
		int oldX = this.layout.origin.left - root.scrollOffset.x;
		int oldY = this.layout.origin.top - root.scrollOffset.y; 
		int w = this.layout.origin.width; 
		int h = this.layout.origin.height;

		int oldXA = oldX + w;
		int oldYA = oldY + h;

		// Touching edges are treated differently: an item ending exactly at sx still counts on the
		// x axis, but one ending exactly at sy does not count on the y axis.
		return 	(oldXA >= sx) &&
			(oldX < xa) &&
			(oldYA > sy) &&
			(oldY < ya);
	}

	public final boolean isContainedIn()
	{
		// Requires a non-null root and layout; both are dereferenced without checks.
		ItemContainer root = getRoot();
		int sx = root.layoutMetrics.bottom.left;
		int sy = root.layoutMetrics.bottom.top;
		int sw = root.layoutMetrics.bottom.width;
		int sh = root.layoutMetrics.bottom.height;

		int xa = sx + sw;
		int ya = sy + sh;

		// Check if item is within the viewport
		int oldX = this.layout.origin.left - root.scrollOffset.x;
		int oldY = this.layout.origin.top - root.scrollOffset.y; 
		int w = this.layout.origin.width; 
		int h = this.layout.origin.height;

		int oldXA = oldX + w;
		int oldYA = oldY + h;

		return 	(oldX >= sx) &&
				(oldXA <= xa) &&
				(oldY >= sy) && 
				(oldYA <= ya); 
	}

	public final boolean fitsWidth()
	{
		ItemContainer root = getRoot();
		int sx = root.layoutMetrics.bottom.left;
		int sy = root.layoutMetrics.bottom.top;
		int sw = root.layoutMetrics.bottom.width; 
		int sh = root.layoutMetrics.bottom.height;

		int xa = sx + sw;
		int ya = sy + sh;
		int oldX = this.layout.origin.left - root.scrollOffset.x;
		int oldY = this.layout.origin.top - root.scrollOffset.y; 
		int w = this.layout.origin.width; 
		int h = this.layout.origin.height;

		int oldXA = oldX + w;
		int oldYA = oldY + h;

		// Only the item's width against the viewport width decides the result; positions do not
		// matter.
		return w <= sw;
	}

	public boolean adjustScrollUp(
		boolean isClientDragging)
	{
		// A child that can move its focus forward handles the step and its new focused leaf is
		// scrolled into view; if it cannot, this node's own box is checked below.
		if(hasChild())
		{
			ItemContainer fc = getChild();
			if(fc.navigateForward(false, isClientDragging))
			{
				fc.getFocusedLeaf().keepInBounds( !isClientDragging );
				return true;
			}
		}
		
		ItemContainer root = getRoot();
		boolean selectable = root.isSelectable();

		int sx = root.layoutMetrics.bottom.left;
		int sy = root.layoutMetrics.bottom.top;
		int sw = root.layoutMetrics.bottom.width;
		int sh = root.layoutMetrics.bottom.height;

		int xa = sx + sw;
		int ya = sy + sh;

		// These checks use the layout's top box, while keepInBounds uses the origin box.
		int oldX = this.layout.top.left - root.scrollOffset.x;
		int oldY = this.layout.top.top - root.scrollOffset.y; 
		int w = this.layout.top.width; 
		int h = this.layout.top.height;

		int oldXA = oldX + w;
		int oldYA = oldY + h;

		// Check if item is within the viewport
		boolean intersects = (oldXA >= sx) && (oldX < xa) && (oldYA > sy) && (oldY < ya);
		boolean fitsWidth = (w <= sw);
		boolean contWidth = (oldX >= sx) && (oldXA <= xa);
		boolean fitsHeight = (h <= sh);
		boolean contHeight = (oldY >= sy) && (oldYA <= ya);

		// For a non-selectable root an item outside the viewport is brought back with
		// keepInBounds; a leaf that only partly shows along an axis it could fit in is also
		// aligned, and the code then goes on to the scroll step.
		if(!selectable)
		{
			if(!intersects)
			{
				keepInBounds(!isClientDragging);
				return true;
			}
			
			if (!hasChild() || getChild().getActiveCount() == 0)
			{
				if (fitsWidth && !contWidth || fitsHeight && !contHeight)
				{
					keepInBounds(!isClientDragging);
				}
			}
		}
		
		if(oldY < sy)
		{
			if (selectable || !fitsHeight)
			{
				// Example: defaultOffset 5 and the item starting 30 pixels above the viewport give
				// viewportTop 30; computeOffset returns 0 here, so absDelta = 5 + 0 - 30 = -25 and
				// the root scrolls up by 25.
				int defaultOffset = this.layout.bottom.top - this.layout.origin.top;
				int relBottom = this.layout.origin.getBottomEdge() - this.layout.bottom.getBottomEdge(); 
				int marginHeight = this.layout.origin.height - relBottom;

				int viewportTop = sy - oldY;
				if (viewportTop == 0)
				{
					return false;
				}

				marginHeight = Math.min(marginHeight, viewportTop) - defaultOffset;
				int absDelta = defaultOffset + this.computeOffset(marginHeight) - viewportTop;

				if (absDelta < 0)
				{
					root.scrollRelativeOpt(0, absDelta, !isClientDragging );
					return true;
				}
			}
		}
		else if (oldY >= ya)
		{
			// An item starting at or below the viewport bottom scrolls down by the amount its
			// bottom overhangs.
			root.scrollRelativeOpt(0, oldYA - ya, !isClientDragging );
			return true;
		}
		return false;
	}

	public boolean adjustScrollDown(
		boolean isClientDragging )
	{
		// Unlike adjustScrollUp, a node with a child never checks its own box: the child's move
		// decides the result.
		if(hasChild())
		{
			ItemContainer fc = getChild();
			if(fc.navigateBackward(false, isClientDragging))
			{
				fc.getFocusedLeaf().keepInBounds( !isClientDragging);
				return true;
			}
			return false;
		}
		ItemContainer root = getRoot();
		boolean selectable = root.isSelectable();

		int sx = root.layoutMetrics.bottom.left;
		int sy = root.layoutMetrics.bottom.top;
		int sw = root.layoutMetrics.bottom.width;
		int sh = root.layoutMetrics.bottom.height;

		int xa = sx + sw;
		int ya = sy + sh;

		int oldX = this.layout.top.left - root.scrollOffset.x;
		int oldY = this.layout.top.top - root.scrollOffset.y; 
		int w = this.layout.top.width; 
		int h = this.layout.top.height;

		int oldXA = oldX + w;
		int oldYA = oldY + h;

		// Check if item is within the viewport
		boolean contained = (oldXA >= sx) && (oldX < xa) && (oldYA > sy) && (oldY < ya);
		boolean fitsWidth = (w <= sw);
		boolean contWidth = (oldX >= sx) && (oldXA <= xa);
		boolean fitsHeight = (h <= sh);
		boolean contHeight = (oldY >= sy) && (oldYA <= ya);

		if(!selectable)
		{
			if(!contained)
			{
				keepInBounds(!isClientDragging);
				return true;
			}
			if (!hasChild() || getChild().getActiveCount() == 0)
			{
				if (fitsWidth && !contWidth || fitsHeight && !contHeight)
				{
					keepInBounds(!isClientDragging);
				}
			}
		}
		if(oldYA > ya)
		{
			if (selectable || !fitsHeight)
			{
				int origPos = this.layout.bottom.top - this.layout.origin.top; // get relative pos
				int vpPos = ya - oldY;
				// Example: origPos 4, 30 pixels visible (ya - oldY) and defaultSize.height 50 give
				// 50 + 4 - 30 = 24, so the root scrolls down by 24.
				vpPos = this.getDefaultHeight(Math.max(origPos, vpPos) - origPos) + origPos - vpPos;
				if (vpPos > 0)
				{
					root.scrollRelativeOpt(0, vpPos, !isClientDragging );
					return true;
				}
			}
		}
		else if(oldYA < sy)
		{
			// An item lying fully above the viewport scrolls by oldY - sy, which is negative,
			// moving the view up to its top.
			root.scrollRelativeOpt(0, oldY - sy, !isClientDragging);
			return true;
		}
		return false;
	}

	public ItemList getObserver()
	{
		return observer;
	}
	
	public ItemList createObserver()
	{
		// Replaces any existing observer; the new list gets the page's cache, which is null for a
		// detached node.
		observer = new ItemList(getAtlas(), this);
		return observer;
	}
	
	public void draw(
		Surface out,
		int clsx, int clsy, int clsw, int clsh,
		int clpx, int clpy, int clpw, int clph,
		int x, int y, int w, int h,
		boolean background, boolean overlay, boolean foreground, boolean children, boolean subImages, int flags, int superscript, int subscript)
	{
		
		// An expanded node widens the superscript/subscript values by the renderer's gaps before
		// anything is drawn.
		if(this.isExpanded())
		{
			WidgetStyle r = this.getRenderer();
			if(r != null)
			{
				superscript += r.getGapRight();
				subscript += r.getGapMiddle();
			}
		}
		// Intersects the item rectangle with the clip; e.g. clip x 0 to 100 and item x 80, width
		// 50 give ox 80 and ow 20. A negative width or height means nothing overlaps.
		int ox = Math.max(clpx, x);
		int oy = Math.max(clpy, y);
		int ow = Math.min(clpx + clpw, x + w) - ox;
		int oh = Math.min(clpy + clph, y + h) - oy;
		
		if(this.isCustomDraw())
		{
			this.drawContent(out, clsx, clsy, clsw, clsh, clpx, clpy, clpw, clph, x, y, w, h, background, overlay, foreground, children, subImages, flags, superscript, subscript);
		}
		else
		{
			// Paint the content
			ItemContainer fc = getChild();
			if(fc != null)
			{
				fc.paint(out,
					ox, oy, ow, oh, ox, oy, ow, oh,
					x, y, w, h,
						background, overlay, foreground, children, subImages, flags,
						superscript, subscript);
			}
		}
		
		ItemList il = this.observer;
		// The observer list draws only in the foreground pass and only when the intersected clip
		// can be set.
		if(il != null && foreground && out.setClip(ox, oy, ow, oh))
		{
			il.drawAll(new Cell(out, x, y, w, h, flags));
		}
	}

	/**
	 * An item with a child container is drawn by that container, which paints this item's
	 * background; any other item draws its own content.
	 */
	public boolean isCustomDraw()
	{
		return this.child == null;
	}

	public void drawContent(
		Surface out,
		int clsx, int clsy, int clsw, int clsh,
		int clpx, int clpy, int clpw, int clph,
		int x, int y, int w, int h,
		boolean background, boolean overlay, boolean foreground, boolean children, boolean subImages, int flags, int superscript, int subscript)
	{
		
		// Nothing is drawn before layout has been computed.
		BoxMetrics l = this.layout;
		if(l == null)
		{
			return;
		}
		
		int nx = x + l.outerLeft();
		int ny = y + l.outerTop();
		
		int nw = l.outerWidth();

		int nh = l.outerHeight();

		
		WidgetStyle r = this.getRenderer();

		// The first bounds hold the rectangle passed in, the second the node's outer layout box;
		// both go to the renderer's paint calls.
		CacheSet q = new CacheSet();
		q.pageCacheA.setBounds(x, y, w, h);
		q.pageCacheB.setBounds(nx, ny, nw, nh);
		
		int stateFlags = this.getStateFlags();
		
		boolean selected = this.isChecked();
		// The renderer must be non-null here; both r and this chain are used without checks.
		ResourceCache a = this.getRenderer().getDefinition().getOwner();
		
		if(background)
		{
			out.setClip(clpx, clpy, clpw, clph);
			// pickFrame's result is used as a fill color; 0 means no background fill.
			int b2 = pickFrame(selected, stateFlags);
			
			if(b2 != 0)
			{
				out.setColor(b2);
				out.fillRect(nx, ny, nw, nh);
			}
			
			// The sprite is the renderer's size-low handle by default, replaced by this node's own
			// sprite when getImageIndex gives one; -1 makes drawSprite do nothing.
			int winId = -1;
			int lh = r.getSizeLow();
			if(lh != -1)
			{
				winId = r.getOwner().getHandle(lh);
			}
			int u = getImageIndex(selected);
			if(u != -1)
			{
				winId = this.getSpriteId(u);
			}
			
			drawSprite(a, winId, stateFlags, this, nx, ny,
				nw, nh, out);
			
			out.setClip(clpx, clpy, clpw, clph);
			r.paint(false, stateFlags, out, q, l, 0, 0);
		}
		
		LayoutCell t = this.timing;
		if(t != null)
		{
			int row = t.getRow();
			long et = t.getStartOffset();
			long st = t.getEndOffset();
			// Progress span is size minus the end offset, and bt below is start minus end offset;
			// nothing is drawn unless the span is positive and a row is set.
			long delta = t.getSize() - st;
			if( delta > 0L && row != -1)
			{
				int column = t.getColumn();
				if(this.isExpanded())
				{
					if(column != -1)
					{
						row = column;
					}
				}
				
				// An expanded node uses the column as its sprite index when it has one; spriteIds
				// must be set and cover that index.
				Drawable ch = CacheEntryLoader.loadDrawable(a, this.spriteIds[row], null);
				
				if(ch != null && out.setClip(clpx, clpy, clpw, clph))
				{
					int chw = ch.getWidth(-1);
					int chh = ch.getHeight(-1);
					if(delta > 0L)
					{
						long bt = et - st;
						
						// Example: nw 100 and delta 500 fall in the middle band (500 < 1000), so
						// divth 10 and rspl 3 give breakpoints at 50 and 166.
						int divth = 20;
						int rspl = 5;
						
						// shorter spans use fewer, wider phases
						if(delta < nw)
						{
							divth = 5;
							rspl = 2;
						}
						else if(delta < (nw*10))
						{
							divth = 10;
							rspl = 3;
						}
						
						// The marker moves over the box width minus its own width, so at the end
						// it stays inside the box.
						int drawWid = nw - chw;
						int startDrawPx;
						
						// first half of the track up to delta/divth, next quarter up to delta/rspl, last quarter up to delta
						// At bt 0 the marker is at the start; a span shorter than divth gives
						// delta/divth 0, which must not become a divisor.
						if(bt<=0L)
						{
							startDrawPx = 0;
						}
						else if(bt <= (delta/divth))
						{
							// Continuing the example with drawWid 90: bt 25 gives 22, bt 100 gives
							// 45 + 9 = 54, bt 300 gives 67 + 9 = 76, and bt past 500 gives 90.
							startDrawPx = (int)(bt*drawWid/2L/(delta/divth));
						}
						else if(bt <= (delta/rspl))
						{
							startDrawPx = (int)(drawWid/2 + (bt - delta/divth)*drawWid/4L/(delta/rspl - delta/divth));
						}
						else if(bt <= delta)
						{
							startDrawPx = (int)(drawWid*3/4 + (bt - delta/rspl)*drawWid/4L/(delta - delta/rspl));
						}
						else
						{
							startDrawPx = drawWid;
						}
						
						startDrawPx = nx + startDrawPx;
						// The marker is centred vertically in the outer box.
						ch.draw(out, -1, flags, startDrawPx, ny + ((nh - chh)/2));
					}
				}
			}
		}
		
		// Paint over the content
		if(overlay)
		{
			BoxMetrics info = l;
			// The clipped rectangle below is taken from the inner box before the anchor shift;
			// only the rectangle passed as the overlay's own area moves to the anchor and takes
			// contentWidth/contentHeight.
			int lx = x + info.getAnchorX();
			int ly = y + info.getAnchorY();
			int fx = x + info.innerLeft(); 
			int fy = y + info.innerTop();
			int fxa = info.innerWidth();
			int fya = info.innerHeight();
			
			int fx2 = Math.max(clpx, fx);
			int fy2 = Math.max(clpy, fy);
			int fxa2 = Math.min(clpx+clpw, fx+fxa) - fx2;
			int fya2 = Math.min(clpy+clph, fy+fya) - fy2;
			
			if(lx > fx) 
			{
				fx = lx;
				fxa = info.contentWidth;
			}
			if(ly > fy) 
			{
				fy = ly;
				fya = info.contentHeight;
			}
			
			// The overlay is skipped when the clipped inner box is empty.
			if(out.setClip(fx2, fy2, fxa2, fya2))
			{
				this.drawOverlay(out,
					fx2, fy2, fxa2, fya2,
					fx, fy, fxa, fya,
					foreground, children, subImages, flags, superscript, subscript);
			}
		}
		// The foreground pass clips to the cls rectangle rather than the clp one used for the
		// background.
		if(foreground && out.setClip(clsx, clsy, clsw, clsh))
		{
			r.paint(true, stateFlags, out, q, l, 0, 0);
		}
	}

	public static void drawSprite(
		ResourceCache cache,
		int winId, int state, Object context,
		int x, int y,
		int w, int h, Surface out)
	{
		if(winId != -1)
		{
			Drawable ch = CacheEntryLoader.loadDrawable(cache, winId, context);
			if(ch != null)
			{
				Object a = ch.getResult();
				if(a instanceof SpriteSet)
				{
					SpriteSet sp = (SpriteSet)a;
					// Each state owns nine consecutive pieces; e.g. 27 objects give 3 states,
					// state 0x04 picks slot 1 and offset 9, so piece 13 (offset + 4) is passed
					// first and pieces 9 to 12 and 14 to 17 follow in order.
					int offset = computeSlot(sp.objectCount/9, state)*9;
					NinePatchRenderer.paintBordersSliced(out,
						x, y, w, h,
						cache, winId, offset + 4,
						winId, offset + 0,
						winId, offset + 1,
						winId, offset + 2,
						winId, offset + 3,
						winId, offset + 5,
						winId, offset + 6,
						winId, offset + 7,
						winId, offset + 8,
						true);
				}
				else
				{
					// A result that is not a SpriteSet is drawn whole with piece index -1.
					NinePatchRenderer.paintBordersFull(out,
						x, y, w, h,
						cache, winId, - 1,
						true);
				}
			}
		}
	}
	
	/**
	 * Empty hook; drawContent calls it with the clipped inner area and the anchored content area.
	 */
	protected void drawOverlay(
		Surface out,
		int clsx, int clsy, int clsw, int clsh,
		int x, int y, int w, int h,
		boolean foreground, boolean children, boolean subImages, int flags, int superscript, int subscript)
	{
	}

	public int getOffsetX()
	{	
		return this.offsetX;
	}
	
	public int getOffsetY()
	{	
		return this.offsetY;
	}
	
	public Object getResult()
	{
		return this;
	}
	
	public int getImageIndex(boolean selected)
	{
		// With selected true the hover image wins only when it is set; otherwise imageIndex is
		// used.
		return selected ? (this.hoverImageIndex == -1 ? this.imageIndex : this.hoverImageIndex) : this.imageIndex;
	}
	
	public void ensureAttributes()
	{
		if(this.attributes == null)
		{
			this.attributes = new EntryList2();
		}
	}
	
	public EntryList2 getAttributes()
	{
		return this.attributes;
	}
	
	public int getSpriteId(int index)
	{
		try
		{
			// A missing array or index -1 gives -1, and any out-of-range index is caught and also
			// turns into -1.
			if(this.spriteIds == null || index == -1)
			{
				return -1;
			}
			return this.spriteIds[index];
		}
		catch(Throwable t)
		{}
		return -1;
	}
	
	public void setSpriteIds(int[] spriteIds)
	{
		// Previously held ids are unregistered before the new array is stored, so this node keeps
		// sole ownership of whichever array is current.
		releaseSprites();
		this.spriteIds = spriteIds;
	}
	
	public void releaseSprites()
	{
		int[] ids = this.spriteIds;
		if(ids != null)
		{
			// The field is cleared before unregistering, so a second call made while the loop runs
			// finds nothing to release; the renderer must be available to reach the cache.
			this.spriteIds = null;
			ResourceCache a = getRenderer().getDefinition().getOwner();
			for(int i = 0; i < ids.length; i++)
			{
				a.unregister(ids[i]);
			}	
		}
	}

	/**
	 * As a Callback this only releases sprites, e.g. when installed as another node's detachable.
	 */
	public void run()
	{
		releaseSprites();
	}

	public boolean hasTiming()
	{
		return this.timing != null;
	}
	
	public LayoutCell getOrCreateTiming()
	{
		if(this.timing == null)
		{
			this.timing = new LayoutCell();
		}
		return this.timing;
	}
	
	public LayoutCell getTiming()
	{
		return this.timing;
	}
	
	public ViewNode resolveOwner()
	{
		// Requires timing to be set; an unresolved owner is looked up by the timing text from the
		// root and stored, and a failed lookup stores null, so the next call tries again.
		ViewNode x = this.timing.getOwner();
		if(x == null)
		{
			String ownerId = this.timing.getText();
			if(ownerId != null)
			{
				x = getRoot().findItemByName(ownerId);
				this.timing.setOwner(x);
			}
		}
		return x;
	}
	
}
