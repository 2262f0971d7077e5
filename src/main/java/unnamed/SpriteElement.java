/*
 * Draws a nine-patch image from the resource cache inside the AbstractElement box. A RecordTable
 * of key pairs follows the base fields, and spriteIndex picks one row of it. That row's first key
 * is resolved once to a cache position, and its second key goes to NinePatchRenderer. getColors
 * reports every first key, so a containing ElementGroup merges them into its colour list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SpriteElement extends AbstractElement {
  private final RecordTable sprites = new RecordTable();
  private int spriteIndex;
  /**
   * Cache position found for the selected key; -1 until draw first looks it up.
   */
  private int cacheId;

  @Override
  public Object getResult() {
    return this;
  }

  @Override
  public WidgetSkin create(SkinFactory factory) {
    return new SpriteElement();
  }

  @Override
  public int[] getColors() {
    return this.sprites.getKeysA();
  }

  @Override
  protected void draw(Surface canvas, int x, int y, int width, int height) {
    int time = ((int) System.currentTimeMillis()) & Integer.MAX_VALUE;
    ResourceCache cache = this.palette.getOwner();
    // The lookup runs once and its result is kept; read resets cacheId to -1, so new data forces a
    // fresh lookup.
    if (this.spriteIndex != -1 && this.cacheId == -1) {
      this.cacheId = cache.indexOfId(this.sprites.getKeyA(this.spriteIndex));
    }
    NinePatchRenderer.paintBordersFull(canvas, x, y, width, height, cache, this.cacheId, this.sprites.getKeyB(this.spriteIndex), true);
  }

  public void resetState() {
    this.spriteIndex = -1;
    this.cacheId = -1;
  }

  @Override
  public void read(DataInputStream referenceLayout) throws IOException {
    resetState();
    super.read(referenceLayout);
    // Signed, so a stored 0xFFFF gives -1, meaning no row is selected.
    this.spriteIndex = referenceLayout.readShort();
    this.sprites.readFrom(referenceLayout);
  }

  @Override
  public void write(DataOutputStream referenceLayout) throws IOException {
    super.write(referenceLayout);
    referenceLayout.writeShort(this.spriteIndex);
    this.sprites.writeTo(referenceLayout);
  }
}
