/*
 * Wraps a MIDP Graphics target with clip bookkeeping, so drawing calls can skip work that falls
 * outside the visible area. setTarget must run before any drawing, since it stores the Graphics
 * and the size and resets the clip to the whole target. Bounded shape methods first intersect
 * their rect with the base clip through clipRect. They draw only when the overlap is non-empty and
 * leave the Graphics clip at that overlap, while the Raw variants draw with no check. Triangle
 * drawing ends with the clip reset to the full target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Surface over a MIDP Graphics. It keeps a base clip rect bounded by the target size, and a saved
 * rect holding the last clipped area, which saveClip reports.
 */
class Renderer implements Surface {
	private AppHost host;

	private Graphics graphics;

	private int width;

	private int height;

	/**
	 * The base clip lies within [0, width] by [0, height] after setClip. clipRect intersects
	 * against it but never changes it.
	 */
	private int clipX;

	private int clipY;

	private int clipWidth;

	private int clipHeight;

	private int clipRight;

	private int clipBottom;

	/**
	 * Written even when the rect is empty, so saveClip may report a zero or negative width or
	 * height.
	 */
	private int savedX;

	private int savedY;

	private int savedWidth;

	private int savedHeight;

	private int frameCount;

	// Maps rotation indices to drawRegion transform constants
	private static final int[] TRANSFORMS = { 0, 1, 2, 3, 0, 0, 0, 0 };

	public Renderer(AppHost host) {
		this.host = host;
	}

	void setTarget(Graphics graphics, int width, int height) {
		this.graphics = graphics;
		this.width = width;
		this.height = height;
		resetClip();
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public int getClipX() {
		return this.clipX;
	}

	public int getClipY() {
		return this.clipY;
	}

	public int getClipWidth() {
		return this.clipWidth;
	}

	public int getClipHeight() {
		return this.clipHeight;
	}

	public int getClipRight() {
		return this.clipRight;
	}

	public int getFrameCount() {
		return this.frameCount;
	}

	public void setColor(int color) {
		this.graphics.setColor(color);
	}

	public void resetClip() {
		setClip(0, 0, this.width, this.height);
	}

	/**
	 * Clamps the rect to the target, e.g. with width 240, setClip(-10, 5, 100, 50) gives clipX 0,
	 * clipRight 90 and clipWidth 90. The size comes out zero or negative for a rect off the
	 * target, and the return tells whether any area remains.
	 */
	public boolean setClip(int x, int y, int w, int h) {
		int right = x + w;
		int bottom = y + h;
		this.clipX = ((0 > x) ? 0 : x);
		this.clipY = ((0 > y) ? 0 : y);
		this.clipRight = ((this.width < right) ? this.width : right);
		this.clipBottom = ((this.height < bottom) ? this.height : bottom);
		this.clipWidth = (this.clipRight - this.clipX);
		this.clipHeight = (this.clipBottom - this.clipY);
		applyClip();
		return ((this.clipWidth > 0) && (this.clipHeight > 0));
	}

	/**
	 * An empty base clip leaves the Graphics clip as it was, but the saved rect still takes the
	 * empty values.
	 */
	public void applyClip() {
		if ((this.clipWidth > 0) && (this.clipHeight > 0)) {
			this.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
		}
		this.savedX = this.clipX;
		this.savedY = this.clipY;
		this.savedWidth = this.clipWidth;
		this.savedHeight = this.clipHeight;
	}

	/**
	 * Intersects with the base clip, not with the previous clipRect result, so consecutive calls
	 * do not narrow each other. With a base of 0..240 by 0..320, clipRect(200, 10, 100, 20) cuts
	 * right from 300 to 240, giving a clip of (200, 10, 40, 20).
	 */
	public boolean clipRect(int x, int y, int w, int h) {
		int right = x + w;
		int bottom = y + h;
		x = (this.clipX > x) ? this.clipX : x;
		y = (this.clipY > y) ? this.clipY : y;
		right = (this.clipRight < right) ? this.clipRight : right;
		bottom = (this.clipBottom < bottom) ? this.clipBottom : bottom;
		w = right - x;
		h = bottom - y;
		this.savedX = x;
		this.savedY = y;
		this.savedWidth = w;
		this.savedHeight = h;
		// An empty overlap leaves the Graphics clip unchanged and returns false.
		if ((w > 0) & (h > 0)) {
			this.graphics.setClip(x, y, w, h);
			return true;
		}
		return false;
	}

	/**
	 * A null array gets a fresh four-element array. Otherwise the caller's array, which needs at
	 * least four entries, is overwritten and returned.
	 */
	public int[] saveClip(int[] points) {
		if (points == null) {
			return new int[] { this.savedX, this.savedY, this.savedWidth, this.savedHeight };
		}

		points[0] = this.savedX;
		points[1] = this.savedY;
		points[2] = this.savedWidth;
		points[3] = this.savedHeight;
		return points;
	}

	/**
	 * The saved rect is intersected with the current base clip again, and the result replaces the
	 * saved rect.
	 */
	public boolean restoreClip(int[] points) {
		return clipRect(points[0], points[1], points[2], points[3]);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Graphics.drawRect covers w+1 by h+1 pixels, so passing w-1 and h-1 keeps the outline inside
	 * the clipped w by h box.
	 */
	public void drawRect(int x, int y, int w, int h) {
		if (clipRect(x, y, w, h))
			this.graphics.drawRect(x, y, w - 1, h - 1);
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		if (clipRect(x, y, w, h))
			this.graphics.drawRoundRect(x, y, w - 1, h - 1, arcWidth, arcHeight);
	}

	/**
	 * The outline over the same bounds adds the right and bottom edges that the w-1 by h-1 fill
	 * leaves out, so the shape spans w by h.
	 */
	public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		if (clipRect(x, y, w, h)) {
			this.graphics.fillRoundRect(x, y, w - 1, h - 1, arcWidth, arcHeight);
			this.graphics.drawRoundRect(x, y, w - 1, h - 1, arcWidth, arcHeight);
		}
	}

	public void fillAll() {
		fillRect(0, 0, this.width, this.height);
	}

	/**
	 * Draws under whatever Graphics clip is currently set.
	 */
	public void fillRectRaw(int x, int y, int w, int h) {
		this.graphics.fillRect(x, y, w, h);
	}

	public void fillRect(int x, int y, int w, int h) {
		if (clipRect(x, y, w, h))
			fillRectRaw(x, y, w, h);
	}

	/**
	 * resetClip() first resets the Graphics clip to the whole target.
	 */
	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		resetClip();
		this.graphics.drawLine(x1, y1, x2, y2);
		this.graphics.drawLine(x2, y2, x3, y3);
		this.graphics.drawLine(x3, y3, x1, y1);
	}

	public void drawTriangleUpRaw(int x, int y, int w, int h) {
		// The apex is at the top middle. With x 10, y 20, w 9 and h 6 the vertices are (10,26),
		// (14,20) and (19,26), since w/2 truncates to 4.
		drawTriangle(x, y + h, x + w / 2, y, x + w, y + h);
	}

	/**
	 * The test rect is one pixel wider and taller because the outline reaches x+w and y+h. It only
	 * gates the drawing: drawTriangle resets the clip, so the lines are clipped to the target
	 * rather than to this rect.
	 */
	public void drawTriangleUp(int x, int y, int w, int h) {
		if (clipRect(x, y, w + 1, h + 1))
			drawTriangleUpRaw(x, y, w, h);
	}

	public void drawTriangleDownRaw(int x, int y, int w, int h) {
		drawTriangle(x, y, x + w / 2, y + h, x + w, y);
	}

	public void drawTriangleDown(int x, int y, int w, int h) {
		if (clipRect(x, y, w + 1, h + 1))
			drawTriangleDownRaw(x, y, w, h);
	}

	public void drawTriangleLeftRaw(int x, int y, int w, int h) {
		// The apex is at the left middle, (x, y+h/2), and the vertical edge lies on x+w.
		drawTriangle(x + w, y, x, y + h / 2, x + w, y + h);
	}

	/**
	 * Unlike the up and down forms, the test rect here is not grown by one pixel.
	 */
	public void drawTriangleLeft(int x, int y, int w, int h) {
		if (clipRect(x, y, w, h))
			drawTriangleLeftRaw(x, y, w, h);
	}

	public void drawTriangleRightRaw(int x, int y, int w, int h) {
		drawTriangle(x, y, x + w, y + h / 2, x, y + h);
	}

	public void drawTriangleRight(int x, int y, int w, int h) {
		if (clipRect(x, y, w, h))
			drawTriangleRightRaw(x, y, w, h);
	}

	/**
	 * Fills and then outlines the same vertices. The outline call resets the clip through resetClip().
	 */
	public void fillTriangleUpRaw(int x, int y, int w, int h) {
		this.graphics.fillTriangle(x, y + h, x + w / 2, y, x + w, y + h);

		drawTriangleUpRaw(x, y, w, h);
	}

	public void fillTriangleUp(int x, int y, int w, int h) {
		if (clipRect(x, y, w + 1, h + 1))
			fillTriangleUpRaw(x, y, w, h);
	}

	public void fillTriangleDownRaw(int x, int y, int w, int h) {
		this.graphics.fillTriangle(x, y, x + w / 2, y + h, x + w, y);

		drawTriangleDownRaw(x, y, w, h);
	}

	public void fillTriangleDown(int x, int y, int w, int h) {
		if (clipRect(x, y, w + 1, h + 1))
			fillTriangleDownRaw(x, y, w, h);
	}

	public void fillTriangleLeftRaw(int x, int y, int w, int h) {
		this.graphics.fillTriangle(x + w, y, x, y + h / 2, x + w, y + h);

		drawTriangleLeftRaw(x, y, w, h);
	}

	public void fillTriangleLeft(int x, int y, int w, int h) {
		if (clipRect(x, y, w + 1, h + 1))
			fillTriangleLeftRaw(x, y, w, h);
	}

	public void fillTriangleRightRaw(int x, int y, int w, int h) {
		this.graphics.fillTriangle(x, y, x + w, y + h / 2, x, y + h);

		drawTriangleRightRaw(x, y, w, h);
	}

	public void fillTriangleRight(int x, int y, int w, int h) {
		if (clipRect(x, y, w + 1, h + 1))
			fillTriangleRightRaw(x, y, w, h);
	}

	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		this.graphics.drawArc(x, y, w, h, startAngle, arcAngle);
	}

	/**
	 * Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the top-left corner of the text.
	 */
	public void drawText(String text, int x, int y) {
		this.graphics.drawString(text, x, y, 20);
	}

	/**
	 * Not clip-tested, unlike drawSprite. A Bitmap with no Image is skipped.
	 */
	public void drawImage(Bitmap image, int x, int y) {
		Image img = (Image) image.getImage();
		if (img != null)
			this.graphics.drawImage(img, x, y, 20);
	}

	/**
	 * The sprite's own bounds are the test rect, so the Graphics clip is left at their overlap
	 * with the base clip.
	 */
	public void drawSprite(Bitmap sprite, int x, int y) {
		if (clipRect(x, y, sprite.getWidth(), sprite.getHeight())) {
			this.graphics.drawImage((Image) sprite.getImage(), x, y, 20);
		}
	}

	/**
	 * Copies the w by h region at (x, y) in the image to (mx, my) with no transform. Failures from
	 * drawRegion, such as a region outside the image, are printed and swallowed.
	 */
	public void drawImageRegion(Bitmap image, int x, int y, int w, int h, int mx, int my) {
		try {
			Image img = (Image) image.getImage();
			if (img != null)
				this.graphics.drawRegion(img, x, y, w, h, 0, mx, my, 20);
		} catch (Throwable error) {
			error.printStackTrace();
		}
	}

	/**
	 * rot indexes TRANSFORMS, so it must be 0..7. An index out of range throws inside the try and
	 * is printed, and nothing is drawn.
	 */
	public void drawImageRegionRotated(Bitmap image, int x, int y, int w, int h, int mx, int my, int rot) {
		try {
			Image img = (Image) image.getImage();
			if (img != null)
				this.graphics.drawRegion(img, x, y, w, h, TRANSFORMS[rot], mx, my, 20);
		} catch (Throwable error) {
			error.printStackTrace();
		}
	}

	/**
	 * Exposed through getFrameCount. ScreenCanvas calls this once per paint.
	 */
	public void nextFrame() {
		this.frameCount += 1;
	}
}
