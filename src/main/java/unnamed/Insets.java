package unnamed;

/**
 * Padding or margin of a WidgetStyle: one width per side.
 */
public class Insets {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public void reset() {
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }

    public int horizontal() {
        return this.left + this.right;
    }

    public int vertical() {
        return this.top + this.bottom;
    }
}
