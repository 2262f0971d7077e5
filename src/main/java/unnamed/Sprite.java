/*
 * A text element: load builds a WrappedText from the text, a style found by link, and a size, and
 * the content width and height come from that renderer, or are zero without one. setText rebuilds
 * the renderer when the text changes, and run releases it. The stream adds text, link and, from
 * format version 2, fixed size and padding after the base fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Sprite extends BaseObject {
  /**
   * Built by load and released by run; null means nothing is drawn and the size is zero.
   */
  private WrappedText renderer;
  private String link;
  /**
   * Hint for the style lookup by link, updated on each load.
   */
  private int rendererIndex;
  private String text;
  /**
   * getStyleSheet returns it, so BaseObject.wrapAsCell wraps this adapter.
   */
  private LabelAdapter eventHandler = new LabelAdapter(this);
  /**
   * Zero or less means that dimension is taken from the frame's default size.
   */
  private int fixedWidth;
  private int fixedHeight;
  private int padding;

  /**
   * Private, so the BaseObject constructor does not reach it; a new Sprite keeps null text and
   * link until readFrom calls this.
   */
  private void resetState() {
    this.link = "";
    this.text = "";
  }

  public Control newInstance() {
    return new Sprite();
  }

  public int getOriginX() {
    return 0;
  }

  public int getOriginY() {
    return 0;
  }

  public int getContentWidth() {
    return this.renderer == null ? 0 : this.renderer.getMaxLineWidth();
  }

  public int getContentHeight() {
    return this.renderer == null ? 0 : this.renderer.getBottom();
  }

  public Object getResult() {
    return this;
  }

  /**
   * From format 2 on, size and padding are read as well; older streams leave those fields
   * unchanged. copyElement reads with 2, which matches what writeTo writes.
   */
  public void readFrom(DataInputStream stream, int version) throws IOException {
    this.resetState();
    super.readFrom(stream, version);
    this.text = stream.readUTF();
    this.link = stream.readUTF();
    if (version >= 2) {
      this.fixedWidth = stream.readUnsignedShort();
      this.fixedHeight = stream.readUnsignedShort();
      this.padding = stream.readUnsignedByte();
    }
  }

  public void writeTo(DataOutputStream stream) throws IOException {
    super.writeTo(stream);
    // A null text or link, which load treats as empty, is written empty.
    stream.writeUTF(this.text == null ? "" : this.text);
    stream.writeUTF(this.link == null ? "" : this.link);
    stream.writeShort(this.fixedWidth);
    stream.writeShort(this.fixedHeight);
    stream.writeByte(this.padding);
  }

  public String getLink() {
    return this.link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public String getText() {
    return this.text;
  }

  /**
   * Returns true only when the text changes, treating two nulls as equal.
   */
  public boolean updateText(String text) {
    if (this.text == null && text == null) {
      return false;
    } else if (this.text != null && text != null && this.text.equals(text)) {
      return false;
    } else {
      this.text = text;
      return true;
    }
  }

  public void setText(String text) {
    if (!this.updateText(text)) {
      return;
    }

    // An existing renderer supplies its own style source and cache; otherwise they come from the
    // frame's context slot, which needs an owner.
    WrappedText wrapped = this.renderer;
    if (wrapped != null) {
      StyleDefinition styleDef = wrapped.getSource();
      this.load(wrapped.getTextureCache(), styleDef);
    } else {
      StyleDefinition styleDef = this.getFrame().getContext().getSlot();
      this.load(styleDef.getOwner(), styleDef);
    }
    this.notifyChanged();
  }

  /**
   * The old renderer is released first, so null or empty text leaves none and the sprite then has
   * zero size.
   */
  public void load(ResourceCache cache, StyleDefinition styleDef) {
    this.run();
    if (this.text != null && this.text.length() > 0) {
      Sequence sequence = styleDef.getCurrentSheet();
      this.rendererIndex = sequence.indexOfItem(this.link, this.rendererIndex);
      WidgetStyle widgetStyle = sequence.getItem(this.rendererIndex);
      if (widgetStyle == null) {
        widgetStyle = sequence.getDefaultItem();
      }

      int w = this.fixedWidth;
      int h = this.fixedHeight;
      // Example: fixed width 0 and fixed height 50 take the width from the frame's default size
      // and keep a height of 50.
      if (w <= 0 || h <= 0) {
        ViewNode viewNode = this.getFrame();
        if (w <= 0) {
          w = viewNode.defaultSize.width;
        }

        if (h <= 0) {
          h = viewNode.defaultSize.height;
        }
      }

      this.renderer = new WrappedText(styleDef, widgetStyle, this.text, w, h, cache, this.padding);
      this.invalidateCache();
    }

    this.notifyChanged();
  }

  public void run() {
    if (this.renderer != null) {
      this.renderer.run();
      this.renderer = null;
    }

  }

  /**
   * Without a model, visible and focused stay false. Text is drawn at the given origin plus the
   * cached absolute position, sized to the renderer's widest line and bottom, within the surface
   * clip, with depth passed last.
   */
  public void draw(Surface surface, int depth, int x, int y) {
    WrappedText wrapped = this.renderer;
    if (wrapped == null) {
      return;
    }

    WidgetStyle widgetStyle = wrapped.getParagraph();
    int maxLineWidth = wrapped.getMaxLineWidth();
    int bottom = wrapped.getBottom();
    boolean visible = false;
    boolean focused = false;
    if (this.getModel() != null) {
      visible = this.getModel().isVisible();
      focused = this.getModel().isCurrentFocused();
    }

    this.updatePosition();
    wrapped.draw(
        surface, surface.getClipX(), surface.getClipY(), surface.getClipWidth(), surface.getClipHeight(),
        x + this.getAbsX(), y + this.getAbsY(),
        maxLineWidth, bottom,
        true, true,
        widgetStyle, 0, 0,
        visible, focused,
        depth
    );
  }

  /**
   * Needs a frame; rebuilds the renderer from its atlas and its renderer's definition, and
   * Bounds.insertItem calls this after placing the item.
   */
  public void layout() {
    ViewNode viewNode = this.getFrame();
    this.load(viewNode.getAtlas(), viewNode.getRenderer().getDefinition());
  }

  public void playFrames(int flags) {
  }

  public Operand getStyleSheet() {
    return this.eventHandler;
  }

  public int getFixedWidth() {
    return this.fixedWidth;
  }

  public int getFixedHeight() {
    return this.fixedHeight;
  }

  public int getPadding() {
    return this.padding;
  }

  public void setFixedWidth(int fixedWidth) {
    this.fixedWidth = fixedWidth;
  }

  public void setFixedHeight(int fixedHeight) {
    this.fixedHeight = fixedHeight;
  }

  public void setPadding(int value) {
    this.padding = value;
  }
}
