/*
 * Axis-aligned rectangle stored as left, top, width and height, with edge, containment and
 * center-distance helpers.
 */
package unnamed;

public class Rect {

	public void setBounds(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public void set(Rect r) {
		this.left = r.left;
		this.top = r.top;
		this.width = r.width;
		this.height = r.height;
	}

	public boolean contains(int x, int y) {
		// Half-open test: the left and top edges are inside, the right and bottom edges are not,
		// so with left 0 and width 10, x 10 is outside.
		return left <= x && x < left + width && top <= y && y < top + height;
	}

	public int getRight() {
		return left + width;
	}

	public int getBottom() {
		return top + height;
	}

	public int getRightEdge() {
		return left + width;
	}

	public int getBottomEdge() {
		return top + height;
	}

	public int left;
	public int top;
	public int width;
	public int height;

	/** Manhattan distance between the centers of this rectangle and {@code r}. */
	public int centerDistance(Rect r) {
		// Centers use integer halving: left 0 and width 5 give a center of 2.
		int dx = left + width / 2 - (r.left + r.width / 2);
		int dy = top + height / 2 - (r.top + r.height / 2);
		return Math.abs(dx) + Math.abs(dy);
	}

}
