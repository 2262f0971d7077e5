package unnamed;

/**
 * Contract for a control: position, size limits, padding, alpha, focus and activation, priority
 * and painting.
 */
public interface Control extends Streamable, Callback {
    /**
     * Looked up by state index, so order matters. Indices 0 and 1 are the digit strings and 2..8
     * are named states.
     */
    String[] STATE_NAMES = {"0", "1", "focused", "unfocused", "focused_inactive", "selected", "anchor", "checked", "unchecked"};

    void setListener(Bounds listener);

    ControlState getState();

    void setX(int x);

    void setY(int y);

    int getX();

    int getY();

    int getWidth();

    int getHeight();

    void paint(Surface surface, int x, int y, int flags);

    void attachContext(ResourceCache cache, StyleDefinition context);

    Control getParent();

    int getMinWidth();

    void setWidth(int width);

    int getMinHeight();

    int getMaxWidth();

    int getMaxHeight();

    boolean isVisible();

    int getAlpha();

    void setHeight(int height);

    void setAlpha(int alpha);

    Control getRoot();

    int getPaddingLeft();

    int getPaddingTop();

    int getPaddingRight();

    int getPaddingBottom();

    boolean isFocused();

    boolean isActive();

    void activate();

    void setPriority(int priority);

    boolean isEnabled();

    void deactivate();

    void dispose();

    int getPriority();

    int getFlags();

    boolean isFocusable();

    boolean isSelected();

    void moveFocus(Control from, Control to, int direction);

    void move(int x, int y, int flags);

    void resize(int width, int height, int flags);

    void layout();

    int getContentWidth();

    int getContentHeight();

    boolean isDirty();

    ControlModel getModel();

    int getId();

    void invalidate();

    void repaint();
}
