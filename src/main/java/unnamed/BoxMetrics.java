package unnamed;

/**
 * Spans and anchors are measured from the left and top edges of origin. For origin.left 10,
 * top.left 14 and top.width 20, outerLeft is 4 and outerRight is 24.
 */
public class BoxMetrics {
    public Rect origin;
    /** The outer box, inside the origin's padding. */
    public Rect top;
    /** The inner box: the outer box less its border and scroll bars. */
    public Rect bottom;
    public int anchorX;
    public int anchorY;
    public int contentWidth;
    public int contentHeight;
    public int scrollBarWidth;
    public int scrollBarHeight;

    public final int outerLeft() {
        return this.top.left - this.origin.left;
    }

    public final int outerTop() {
        return this.top.top - this.origin.top;
    }

    public final int outerWidth() {
        return this.top.width;
    }

    public final int outerHeight() {
        return this.top.height;
    }

    public final int outerRight() {
        return this.outerLeft() + this.outerWidth();
    }

    public final int outerBottom() {
        return this.outerTop() + this.outerHeight();
    }

    public final int innerLeft() {
        return this.bottom.left - this.origin.left;
    }

    public final int innerTop() {
        return this.bottom.top - this.origin.top;
    }

    public final int innerWidth() {
        return this.bottom.width;
    }

    public final int innerHeight() {
        return this.bottom.height;
    }

    public final int innerRight() {
        return this.innerLeft() + this.innerWidth();
    }

    public final int innerBottom() {
        return this.innerTop() + this.innerHeight();
    }

    /**
     * anchorX and anchorY are absolute; these getters return them relative to origin.
     */
    public int getAnchorX() {
        return this.anchorX - this.origin.left;
    }

    public int getAnchorY() {
        return this.anchorY - this.origin.top;
    }
}
