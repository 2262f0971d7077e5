package unnamed;

/**
 * Contract for an element placed on an item (Sprite, AnimatedSprite, AnimatedItem), in BaseObject's
 * names: getLayer/setX = tag (script "id"), getFlags/setLayer2 = layer byte, getIndex/getOrder =
 * dx/dy, getAlpha/setY = visibility mode, getNextTag/setLayer = anchorId, getRoot = anchorElem,
 * getPriority/getMinWidth = anchorX/Y, getMinHeight/getMaxWidth = originX/Y, isSelected =
 * anchorFloat, isChecked = pick, isDirty = blinking, getX/getY = size, getWidth/getHeight = origin
 * offset, getPreferredWidth/Height = position after layout, setFlags(duration) starts the frame
 * animation.
 */
public interface Control extends Streamable, Callback {
    /**
     * Looked up by state index, so order matters. Indices 0 and 1 are the digit strings and 2..8
     * are named states.
     */
    String[] STATE_NAMES = {"0", "1", "focused", "unfocused", "focused_inactive", "selected", "anchor", "checked", "unchecked"};

    void setListener(Bounds listener);

    Item getModel();

    void setWidth(int slot);

    void setHeight(int delta);

    Control getParent();

    int getLayer();

    void setX(int tag);

    int getFlags();

    void setLayer2(int layer);

    int getIndex();

    void setOffsetX(int offsetX);

    int getOrder();

    void setOffsetY(int offsetY);

    boolean isVisible();

    int getAlpha();

    void setY(int mode);

    int getNextTag();

    void setLayer(int nextTag);

    Control getRoot();

    int getPriority();

    int getMinWidth();

    int getMinHeight();

    int getMaxWidth();

    boolean isSelected();

    boolean isChecked();

    boolean isDirty();

    boolean isAnchored();

    boolean isResizable();

    int getPreferredWidth();

    int getPreferredHeight();

    int getDepthLimit();

    int getSortKey();

    int getIndexInParent();

    void onFocus();

    void onBlur();

    void refresh();

    boolean isHovered();

    void activate();

    void deactivate();

    void insertBefore(Control first, Control second, int duration);

    void setColors(int x, int y, int duration);

    void drawBorder(int dx, int dy, int duration);

    int getX();

    int getY();

    int getWidth();

    int getHeight();

    void draw(Surface surface, int flags, int x, int y);

    void load(ResourceCache cache, StyleDefinition context);

    void layout();

    void setFlags(int duration);

    Operand getStyleSheet();
}
