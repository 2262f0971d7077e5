/*
 * Describes how one part of a sheet is drawn and laid out. It holds packed 2-bit modes and scroll
 * bits, font indices resolved through the owning StyleDefinition, padding, border, width and
 * height ranges, gaps, tile id arrays, and up and down sprite ids for six parts, looked up in the
 * definition's group table. writeTo stores only fields that differ from the defaults set by reset,
 * marking each in a 64-bit presence mask. readFrom resets, then reads the marked fields in the
 * same order. paint draws the background sprite and, when asked, scroll tracks with proportionally
 * sized thumbs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class WidgetStyle {
	/**
	 * Four 2-bit mode fields sit at bits 0-1, 2-3, 4-5 and 6-7, e.g. the bounds mask is 3 << 2 =
	 * 0x0C.
	 */
	static final int FLAG_DISPLAY_BITS = (1 << 2) - 1;
	static final int FLAG_BOUNDS_BITS = ((1 << 2) - 1) << 2;
	static final int FLAG_SIZE_BITS = ((1 << 2) - 1) << 4;
	static final int FLAG_ALIGN_BITS = ((1 << 2) - 1) << 6;

	/**
	 * Bit 8 blocks horizontal scrolling; allowsScrollY tests bit 9 (512) the same way.
	 */
	static final int FLAG_NO_SCROLL_X = 1 << 8;

	// display, bounds, size and align modes all set to 1
	static final int FLAG_DEFAULT = 0x55;

	/**
	 * Six entries, one per sprite slot; paint draws slots 0 to 4 in this order.
	 */
	public static final String[] partNames = { "window", "hscroll", "hscroll_thumb", "vscroll", "vscroll_thumb",
			"scroll_cross" };

	public static final int[] ALIGN_SHIFTS = { 0x1f, 0x1, 0x0 };

	private StyleDefinition definition;
	private Sequence owner;

	private int flags;
	private String name;
	private final Insets padding = new Insets();
	private final Insets margin = new Insets();
	private final SizeRange bounds = new SizeRange();
	private final SizeRange extent = new SizeRange();

	/**
	 * Font indices into the definition's loaded fonts; -1 means the getters below use their
	 * fallback.
	 */
	private int mainIndex;
	private int startIndex;
	private int endIndex;

	private GroupList styleTable;
	/**
	 * Six group ids each, one per part; reset fills them with -1, meaning no sprite.
	 */
	private short[] upSpriteIds;
	private short[] downSpriteIds;

	/**
	 * -1 when unset. They are written as shorts and read as unsigned, with 65535 mapped back to
	 * -1.
	 */
	private int sizeLow;
	private int sizeHigh;

	/**
	 * gapTop and gapBottom are exposed as scroll bar and scroll button sizes.
	 */
	private int gapRight;
	private int gapMiddle;
	private int gapTop;
	private int gapBottom;
	private int gapLeft;
	private int scrollPos;

	private int[] tileIds;
	private int[] altTileIds;

	public WidgetStyle(Sequence sheet) {
		// reset runs first so that the sprite arrays and defaults exist before the sheet's
		// definition and group table are taken.
		reset();
		definition = sheet.getOwner();
		owner = sheet;
		styleTable = definition.getGroups();
	}

	public StyleDefinition getDefinition() {
		return definition;
	}

	public Sequence getOwner() {
		return owner;
	}

	public ElementGroup getUpSprite(int index) {
		// Index must be 0 to 5; the id selects a group in the definition's group table.
		short spriteId = upSpriteIds[index];
		if (spriteId != -1) {
			return styleTable.getGroup(spriteId);
		} else {
			return null;
		}
	}

	public ElementGroup getDownSprite(int index) {
		short spriteId = downSpriteIds[index];
		if (spriteId != -1) {
			return styleTable.getGroup(spriteId);
		} else {
			return null;
		}
	}

	public final ElementGroup getSprite(boolean down, int index) {
		return down ? getDownSprite(index) : getUpSprite(index);
	}

	public void setScrollPos(int scrollPos) {
		this.scrollPos = scrollPos;
	}

	public String getName() {
		return name;
	}

	public int getMainIndex() {
		// -1 falls back to the definition's current layout index.
		return mainIndex == -1 ? definition.getCurrentIndex() : mainIndex;
	}

	public TextLayout getMainFont() {
		return (mainIndex != -1) ? definition.getFont(mainIndex) : definition.getDefaultFont();
	}

	/**
	 * The pressed and inactive fonts fall back to the main font, which in turn falls back to the
	 * definition's default font.
	 */
	public TextLayout getPressedFont() {
		return (startIndex != -1) ? definition.getFont(startIndex) : getMainFont();
	}

	public TextLayout getInactiveFont() {
		return (endIndex != -1) ? definition.getFont(endIndex) : getMainFont();
	}

	public int getDisplayMode() {
		return (flags & FLAG_DISPLAY_BITS) >>> 0;
	}

	public void setDisplayMode(int mode) {
		// Clears the field, then ORs in the masked mode. For example, setSizeMode(2) on 0x55 gives
		// 0x45 | 0x20 = 0x65, and mode 5 stores 1.
		flags = (flags & ~FLAG_DISPLAY_BITS) | ((mode << 0) & FLAG_DISPLAY_BITS);
	}

	public int getBoundsMode() {
		return (flags & FLAG_BOUNDS_BITS) >>> 2;
	}

	public void setBoundsMode(int mode) {
		flags = (flags & ~FLAG_BOUNDS_BITS) | ((mode << 2) & FLAG_BOUNDS_BITS);
	}

	public int getSizeMode() {
		return (flags & FLAG_SIZE_BITS) >>> 4;
	}

	public void setSizeMode(int mode) {
		flags = (flags & ~FLAG_SIZE_BITS) | ((mode << 4) & FLAG_SIZE_BITS);
	}

	public int getAlignMode() {
		return (flags & FLAG_ALIGN_BITS) >>> 6;
	}

	public void setAlignMode(int mode) {
		flags = (flags & ~FLAG_ALIGN_BITS) | ((mode << 6) & FLAG_ALIGN_BITS);
	}

	public int getGapRight() {
		return gapRight;
	}

	public int getGapMiddle() {
		return gapMiddle;
	}

	public int getScrollBarSize() {
		return gapTop;
	}

	public int getScrollButtonSize() {
		return gapBottom;
	}

	public int getGapLeft() {
		return gapLeft;
	}

	public Insets getPadding() {
		return padding;
	}

	public Insets getBorder() {
		return margin;
	}

	public SizeRange getWidthRange() {
		return bounds;
	}

	public SizeRange getHeightRange() {
		return extent;
	}

	public void writeTo(DataOutputStream dos) throws IOException {
		// each bit of the mask marks a field that differs from its default and is written
		long flagWriteMask = 0;
		// Mask bits: 0 flags, 1-3 font indices, 4-7 padding, 8-11 margin, 12-15 width and height
		// ranges, 16-20 gaps, 21-22 tile arrays, 23-24 sizes, then 25-36 alternating up and down
		// sprite ids of parts 0 to 5.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		long flag = 1;
		// The FLAG_DEFAULT value that reset builds is omitted.
		if (flags != FLAG_DEFAULT) {
			out.writeInt(flags);
			flagWriteMask |= 1;
		}
		flag <<= 1;
		if (mainIndex != -1) {
			out.writeShort(mainIndex);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (startIndex != -1) {
			out.writeShort(startIndex);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (endIndex != -1) {
			out.writeShort(endIndex);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (padding.left != 0) {
			out.writeShort(padding.left);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (padding.top != 0) {
			out.writeShort(padding.top);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (padding.right != 0) {
			out.writeShort(padding.right);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (padding.bottom != 0) {
			out.writeShort(padding.bottom);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (margin.left != 0) {
			out.writeShort(margin.left);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (margin.top != 0) {
			out.writeShort(margin.top);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (margin.right != 0) {
			out.writeShort(margin.right);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (margin.bottom != 0) {
			out.writeShort(margin.bottom);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (bounds.minSize != 0) {
			out.writeShort(bounds.minSize);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (bounds.maxSize != 0) {
			out.writeShort(bounds.maxSize);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (extent.minSize != 0) {
			out.writeShort(extent.minSize);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (extent.maxSize != 0) {
			out.writeShort(extent.maxSize);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (gapRight != 0) {
			// Each gap is one signed byte, so only -128 to 127 read back unchanged; e.g. 200
			// returns as -56.
			out.writeByte(gapRight);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (gapMiddle != 0) {
			out.writeByte(gapMiddle);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (gapTop != 0) {
			out.writeByte(gapTop);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (gapBottom != 0) {
			out.writeByte(gapBottom);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (gapLeft != 0) {
			out.writeByte(gapLeft);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (tileIds != null) {
			DataUtils.writeByteCountedInts(out, tileIds);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (altTileIds != null) {
			DataUtils.writeByteCountedInts(out, altTileIds);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (sizeLow != -1) {
			out.writeShort(sizeLow);
			flagWriteMask |= flag;
		}
		flag <<= 1;
		if (sizeHigh != -1) {
			out.writeShort(sizeHigh);
			flagWriteMask |= flag;
		}
		flag <<= 1;

		for (int index = 0; index < 6; ++index) {
			if (upSpriteIds[index] != -1) {
				out.writeShort(upSpriteIds[index]);
				flagWriteMask |= flag;
			}
			flag <<= 1;
			if (downSpriteIds[index] != -1) {
				out.writeShort(downSpriteIds[index]);
				flagWriteMask |= flag;
			}
			flag <<= 1;
		}

		// Fields were encoded first because the mask must precede them. The buffer is then reused
		// for name, mask and fields, and the record goes out in one write.
		byte[] encodedData = bos.toByteArray();
		bos.reset();
		out.writeUTF(name);
		out.writeLong(flagWriteMask);
		out.write(encodedData);
		dos.write(bos.toByteArray());
	}

	public void readFrom(DataInputStream stream) throws IOException {
		long flagReadMask;
		long flag;
		DataInputStream inputStream = stream;
		// Absent fields keep the defaults that reset sets, so the bit tests must follow writeTo's
		// order exactly.
		reset();
		name = inputStream.readUTF();
		flagReadMask = inputStream.readLong();
		flag = 1L;
		if ((flagReadMask & flag) != 0)
			flags = inputStream.readInt();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			mainIndex = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			startIndex = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			endIndex = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			padding.left = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			padding.top = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			padding.right = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			padding.bottom = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			margin.left = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			margin.top = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			margin.right = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			margin.bottom = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			bounds.minSize = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			bounds.maxSize = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			extent.minSize = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			extent.maxSize = inputStream.readShort();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			gapRight = inputStream.readByte();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			gapMiddle = inputStream.readByte();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			gapTop = inputStream.readByte();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			gapBottom = inputStream.readByte();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			gapLeft = inputStream.readByte();
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			tileIds = DataUtils.readByteCountedInts(inputStream);
		flag <<= 1;
		if ((flagReadMask & flag) != 0)
			altTileIds = DataUtils.readByteCountedInts(inputStream);
		flag <<= 1;
		if ((flagReadMask & flag) != 0) {
			sizeLow = inputStream.readUnsignedShort();
			if (sizeLow == 65535)
				sizeLow = -1;
		}
		flag <<= 1;
		if ((flagReadMask & flag) != 0) {
			sizeHigh = inputStream.readUnsignedShort();
			if (sizeHigh == 65535)
				sizeHigh = -1;
		}
		flag <<= 1;

		// Sprite bits alternate up then down for each part, as in writeTo.
		for (int i = 0; i < 6; ++i) {
			if ((flagReadMask & flag) != 0)
				upSpriteIds[i] = inputStream.readShort();
			flag <<= 1;
			if ((flagReadMask & flag) != 0)
				downSpriteIds[i] = inputStream.readShort();
			flag <<= 1;
		}
	}

	private void reset() {
		// Building the flags through the setters yields FLAG_DEFAULT, 0x55.
		flags = 0;
		setDisplayMode(1);
		setBoundsMode(1);
		setSizeMode(1);
		setAlignMode(1);
		mainIndex = -1;
		startIndex = -1;
		endIndex = -1;
		padding.reset();
		margin.reset();
		bounds.reset();
		extent.reset();
		gapRight = 0;
		gapMiddle = 0;
		gapTop = 0;
		gapBottom = 0;
		gapLeft = 0;
		upSpriteIds = DataUtils.resizeShortsFill(null, 6, -1);
		downSpriteIds = DataUtils.resizeShortsFill(null, 6, -1);
		sizeLow = -1;
		sizeHigh = -1;
		tileIds = null;
		altTileIds = null;
	}

	public String toString() {
		return (super.toString() + " " + name);
	}

	public void paint(boolean down, int paintFlags, Surface surface, CacheSet cacheSet, BoxMetrics metrics, int x,
			int y) {
		int spriteIndex;
		ElementGroup sprite;

		// Slot 0 covers the inner area shifted by pageCacheA's origin. Each sprite is drawn after
		// its bounds are put into cacheSet.pageCacheC.
		sprite = getSprite(down, 0);
		if (sprite != null) {
			cacheSet.pageCacheC.setBounds(
					metrics.innerLeft() + cacheSet.pageCacheA.left, 
					metrics.innerTop() + cacheSet.pageCacheA.top, 
					metrics.innerWidth(), 
					metrics.innerHeight());
			sprite.paint(surface, cacheSet, paintFlags);
		}

		// The track is inset by the scroll button size at both of its ends.
		int gap = getScrollButtonSize();
		
		// paintFlags bit 256 draws the horizontal bar below the inner area, and bit 2048 draws the
		// vertical bar to its right.
		if ((paintFlags & 256) != 0) {
			
			spriteIndex = 1;
			cacheSet.pageCacheC.setBounds(
					metrics.innerLeft() + cacheSet.pageCacheA.left,
					metrics.innerBottom() + cacheSet.pageCacheA.top, 
					metrics.innerWidth(), 
					metrics.scrollBarHeight);

			sprite = getSprite(down, spriteIndex);
			if (sprite != null) {
				sprite.paint(surface, cacheSet, paintFlags);
			}

			// horizontal scrollbar: track, then thumb
			int totalRange = (metrics.contentWidth - metrics.innerWidth());
			// thumb aliases pageCacheC, so track start and length are read from the track bounds
			// before the thumb bounds overwrite it.
			Rect thumb = cacheSet.pageCacheC;
			int scrollStart = thumb.left + gap;
			int scrollableRange = (thumb.getRight() - gap) - scrollStart;
			// Thumb length is proportional to the visible share, e.g. track 200, innerWidth 100,
			// contentWidth 400 gives 50. contentWidth must be nonzero.
			int thumbSize = (scrollableRange * metrics.innerWidth()) / metrics.contentWidth;
			
			if (thumbSize < thumb.height) {
				// keep the thumb at least as long as the bar is thick, but within the track
				thumbSize = Math.min(thumb.height, scrollableRange);
			}

			// the final position of the thumb
			int thumbOffset = ((scrollableRange - thumbSize) * x) / totalRange;

			spriteIndex = 2;
			sprite = getSprite(down, spriteIndex);
			if (sprite != null) {
				// The thumb starts at scrollStart + thumbOffset, where thumbOffset scales x by
				// (scrollableRange - thumbSize) / totalRange, and totalRange must be nonzero. For
				// example, track 200, thumb 50, totalRange 300 and x 150 give 150 * 150 / 300 =
				// 75, and x 300 puts the thumb at the track's end.
				cacheSet.pageCacheC.setBounds(scrollStart + thumbOffset, thumb.top, thumbSize, thumb.height);
				sprite.paint(surface, cacheSet, paintFlags);
			}
		}
		
		if ((paintFlags & 2048) != 0) {
			spriteIndex = 3;
			// Vertical track: right of the inner area, scrollBarWidth wide and as tall as the
			// inner area.
			cacheSet.pageCacheC.setBounds(cacheSet.pageCacheA.left + metrics.innerRight(),
					cacheSet.pageCacheA.top + metrics.innerTop(), metrics.scrollBarWidth, metrics.innerHeight());
			
			sprite = getSprite(down, spriteIndex);
			if (sprite != null) {
				sprite.paint(surface, cacheSet, paintFlags);
			}
			
			// vertical scrollbar: track, then thumb
			final int totalRange = (metrics.contentHeight - metrics.innerHeight());
			final Rect thumb = cacheSet.pageCacheC;
			final int scrollStart = thumb.top + gap;
			final int scrollableRange = (thumb.getBottom() - gap) - scrollStart;
			int thumbSize = (scrollableRange * metrics.innerHeight()) / metrics.contentHeight;
			
			// The vertical thumb is never shorter than the bar's width.
			thumbSize = Math.max(thumb.width, thumbSize);
			
			if (thumbSize < thumb.width) {
				// keep the thumb at least as long as the bar is thick, but within the track
				thumbSize = Math.min(thumb.width, scrollableRange);
			}

			// the final position of the thumb
			final int thumbOffset = ((scrollableRange - thumbSize) * y) / totalRange;

			spriteIndex = 4;
			sprite = getSprite(down, spriteIndex);
			
			if (sprite != null) {
				// Same offset rule as the horizontal thumb, with y scaled over contentHeight minus
				// innerHeight.
				cacheSet.pageCacheC.setBounds(thumb.left, scrollStart + thumbOffset, thumb.width, thumbSize);
				sprite.paint(surface, cacheSet, paintFlags);
			}
			
		}
		
	}

	/**
	 * preferHigh uses sizeHigh unless it is -1, then sizeLow. The result is -1 when neither was
	 * read.
	 */
	public int getSizeFor(boolean preferHigh) {
		int size;
		if (preferHigh) {
			size = sizeHigh == -1 ? sizeLow : sizeHigh;
		} else {
			size = sizeLow;
		}
		return size;
	}

	public int getSizeLow() {
		return sizeLow;
	}

	public int[] getTileIds(boolean alt) {
		// alt picks altTileIds when present, else tileIds; the result is null when neither was
		// read.
		return alt ? altTileIds == null ? tileIds : altTileIds : tileIds;
	}

	public boolean allowsScrollX() {
		return (flags & FLAG_NO_SCROLL_X) == 0;
	}

	public boolean allowsScrollY() {
		return (flags & 512) == 0;
	}
}
