package unnamed;

/**
 * Contract for an element placed on an item (Sprite, AnimatedSprite, AnimatedItem). Script names:
 * tag = "id", nextTag = anchorId, getRoot = anchorElem, alignH/V = anchorX/Y, anchorH/V =
 * originX/Y, fixedSize = anchorFloat, pinned = pick, getContentWidth/Height = size,
 * getOriginX/Y = origin offset, getAbsX/Y = position after layout; playFrames(duration) starts
 * the frame animation.
 */
public interface Control extends Streamable, Callback {
    /**
     * Looked up by state index, so order matters. Indices 0 and 1 are the digit strings and 2..8
     * are named states.
     */
    String[] STATE_NAMES = {"0", "1", "focused", "unfocused", "focused_inactive", "selected", "anchor", "checked", "unchecked"};

    void setOwner(Bounds listener);

    Item getModel();

    void setIndexInParent(int slot);

    void shiftIndexInParent(int delta);

    Control newInstance();

    int getTag();

    void setTag(int tag);

    int getLayer();

    void setLayer(int layer);

    int getOffsetX();

    void setOffsetX(int offsetX);

    int getOffsetY();

    void setOffsetY(int offsetY);

    boolean isVisible();

    int getVisibility();

    void setVisibility(int mode);

    int getNextTag();

    void setNextTag(int nextTag);

    Control getRoot();

    int getAlignH();

    int getAlignV();

    int getAnchorH();

    int getAnchorV();

    boolean isFixedSize();

    boolean isPinned();

    boolean isBlinking();

    boolean isAnimating();

    boolean isResizable();

    int getAbsX();

    int getAbsY();

    int getAnimX();

    int getAnimY();

    int getUseCount();

    void addUse();

    void releaseUse();

    void refresh();

    boolean isPlaying();

    void tickFrames();

    void updatePosition();

    void animateBetween(Control first, Control second, int duration);

    void animateTo(int x, int y, int duration);

    void animateBy(int dx, int dy, int duration);

    int getContentWidth();

    int getContentHeight();

    int getOriginX();

    int getOriginY();

    void draw(Surface surface, int flags, int x, int y);

    void load(ResourceCache cache, StyleDefinition context);

    void layout();

    void playFrames(int duration);

    Operand getStyleSheet();
}
