package unnamed;

/**
 * Spans and anchors are measured from the left and top edges of origin. For origin.left 10,
 * top.left 14 and top.width 20, leftSpan is 4 and totalWidth is 24.
 */
public class BoxMetrics {
    public Rect origin;
    public Rect top;
    public Rect bottom;
    public int anchorX;
    public int anchorY;
    public int extraX;
    public int padLeft;
    public int padTop;
    public int padRight;

    public final int leftSpan() {
        return this.top.left - this.origin.left;
    }

    public final int topSpan() {
        return this.top.top - this.origin.top;
    }

    public final int leftPad() {
        return this.top.width;
    }

    public final int topPad() {
        return this.top.height;
    }

    public final int totalWidth() {
        return this.leftSpan() + this.leftPad();
    }

    public final int totalHeight() {
        return this.topSpan() + this.topPad();
    }

    public final int rightSpan() {
        return this.bottom.left - this.origin.left;
    }

    public final int bottomSpan() {
        return this.bottom.top - this.origin.top;
    }

    public final int rightPad() {
        return this.bottom.width;
    }

    public final int bottomPad() {
        return this.bottom.height;
    }

    public final int outerWidth() {
        return this.rightSpan() + this.rightPad();
    }

    public final int outerHeight() {
        return this.bottomSpan() + this.bottomPad();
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
