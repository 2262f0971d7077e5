/*
 * A mutable snapshot of one line during text layout. It holds the character range, alignment,
 * accumulated width with its trailing spacing, vertical extent with the baseline offset inside it,
 * an image id, a font index slot and the font. The layout keeps several cursors and moves state
 * between them with copyFrom.
 */
package unnamed;

public class LineCursor {
    int lineStart;
    int lineEnd;
    int align;
    int width;
    /**
     * The spacing added after the last measured item; the line's stored width leaves it out.
     */
    int spaceWidth;
    /**
     * Total height of the line; offset is how far its baseline sits below the top.
     */
    int extent;
    int offset;
    int imageId;
    int imageSlot;
    TextLayout font;

    public LineCursor(LineCursor other) {
        this.lineStart = other.lineStart;
        this.lineEnd = other.lineEnd;
        this.align = other.align;
        this.width = other.width;
        this.extent = other.extent;
        this.offset = other.offset;
        this.imageId = other.imageId;
        this.imageSlot = other.imageSlot;
        this.font = other.font;
    }

    public LineCursor(int lineStart, int lineEnd, int align, int width, int extent, int offset, int imageId, int imageSlot, TextLayout font) {
        this.lineStart = lineStart;
        this.lineEnd = lineEnd;
        this.align = align;
        this.width = width;
        this.extent = extent;
        this.offset = offset;
        this.imageId = imageId;
        this.imageSlot = imageSlot;
        this.font = font;
    }

    public void copyFrom(LineCursor other) {
        this.lineStart = other.lineStart;
        this.lineEnd = other.lineEnd;
        this.align = other.align;
        this.width = other.width;
        this.extent = other.extent;
        this.offset = other.offset;
        this.imageId = other.imageId;
        this.imageSlot = other.imageSlot;
        this.font = other.font;
    }

    /**
     * Grows the line just enough to fit an item of this ascent and height, raising the baseline
     * and adding room below it. Example: offset 8 and extent 10 (2 below) with ascent 12 and
     * height 16 (4 below) gives grow 4 and extra 2, so offset becomes 12 and extent 16.
     */
    public void extendBy(int ascent, int height) {
        int below = this.extent - this.offset;
        int needed = height - ascent;
        int grow = this.offset < ascent ? ascent - this.offset : 0;
        int extra = below < needed ? needed - below : 0;
        this.offset += grow;
        this.extent += grow + extra;
    }
}
