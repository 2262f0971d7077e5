/*
 * Draws a filled or outlined shape in the box that AbstractElement computes: a rectangle, a
 * rounded rectangle or a triangle pointing up, down, left or right. Colours are looked up through
 * palette indices. A single flags word controls the fill, the shape, which edges are drawn and
 * whether each edge has its own colour. read fills in defaults, reads the base fields, then reads
 * flags and one or four edge colour indices. write emits the same layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BorderElement extends AbstractElement {
  /**
   * Bit 16 turns on the fill, bits 896 hold the shape (0 rect, 128 rounded, 256 up, 384 down, 512
   * left, 640 right), bit 64 gives separate edge colours, and the low four bits select the edges;
   * 768 and 896 match no shape case, so nothing is drawn for them.
   */
  private int flags;
  private int fillIndex;
  /**
   * Edge colour indices, and fillIndex, are positions in palette.getIndices(); after read each one
   * is 0..255.
   */
  private int edge0Index;
  private int edge1Index;
  private int edge2Index;
  private int edge3Index;

  @Override
  public WidgetSkin create(SkinFactory factory) {
    return new BorderElement();
  }

  @Override
  protected void draw(Surface canvas, int x, int y, int width, int height) {
    int type = this.flags & 896;
    int[] indices = this.palette.getIndices();
    if ((this.flags & 16) != 0) {
      canvas.setColor(indices[this.fillIndex]);
      switch (type) {
        case 0:
          canvas.fillRect(x, y, width, height);
          break;
        case 128:
          // The corner arcs are half the box wide and half the box high, so the ends are fully
          // rounded.
          canvas.fillRoundRect(x, y, width, height, width / 2, height / 2);
          break;
        case 256:
          // Triangles get width - 1 and height - 1, which keeps the far corner pixel inside the
          // box.
          canvas.fillTriangleUp(x, y, width - 1, height - 1);
          break;
        case 384:
          canvas.fillTriangleDown(x, y, width - 1, height - 1);
          break;
        case 512:
          canvas.fillTriangleLeft(x, y, width - 1, height - 1);
          break;
        case 640:
          canvas.fillTriangleRight(x, y, width - 1, height - 1);
          break;
      }
    }
    // The low four bits select the edges: 1 left, 2 right, 4 top, 8 bottom (arcs swap left and right).
    int edges = this.flags & 15;
    if (edges != 0) {
      // Edges are drawn one by one unless all four are selected with a single colour. For example,
      // flags 15 draws the whole outline in one call below, while 15 | 64 draws four edges in
      // their own colours.
      if (edges != 15 || (this.flags & 64) != 0) {
        boolean left = (edges & 1) != 0;
        boolean right = (edges & 2) != 0;
        boolean top = (edges & 4) != 0;
        boolean bottom = (edges & 8) != 0;
        if (left) {
          canvas.setColor(indices[this.edge0Index]);
          switch (type) {
            case 0:
              // Rectangle edges are one-pixel fills along the inside of the box: column x, column
              // x + width - 1, row y and row y + height - 1.
              canvas.fillRect(x, y, 1, height);
              break;
            case 128:
              // Each arc spans 90 degrees, from its start angle measured anticlockwise from three
              // o'clock.
              canvas.drawArc(x, y, width, height, -45, 90);
              break;
            // A triangle has only three sides, so each shape omits the edge it lacks: up has no
            // top, down no bottom, left no left and right no right.
            case 256:
              canvas.drawLine(x, (y + height) - 1, x + (width / 2), y);
              break;
            case 384:
              canvas.drawLine(x, y, x + (width / 2), (y + height) - 1);
              break;
            case 640:
              canvas.drawLine(x, y, x, (y + height) - 1);
              break;
          }
        }
        if (right) {
          canvas.setColor(indices[this.edge1Index]);
          switch (type) {
            case 0:
              canvas.fillRect((x + width) - 1, y, 1, height);
              break;
            case 128:
              canvas.drawArc(x, y, width, height, 135, 90);
              break;
            case 256:
              canvas.drawLine(x + (width / 2), y, (x + width) - 1, (y + height) - 1);
              break;
            case 384:
              canvas.drawLine(x + (width / 2), (y + height) - 1, (x + width) - 1, y);
              break;
            case 512:
              canvas.drawLine((x + width) - 1, y, (x + width) - 1, (y + height) - 1);
              break;
          }
        }
        if (top) {
          canvas.setColor(indices[this.edge2Index]);
          switch (type) {
            case 0:
              canvas.fillRect(x, y, width, 1);
              break;
            case 128:
              canvas.drawArc(x, y, width, height, 45, 90);
              break;
            case 384:
              canvas.drawLine(x, y, (x + width) - 1, y);
              break;
            case 512:
              canvas.drawLine((x + width) - 1, y, x, y + (height / 2));
              break;
            case 640:
              canvas.drawLine(x, y, (x + width) - 1, y + (height / 2));
              break;
          }
        }
        if (bottom) {
          canvas.setColor(indices[this.edge3Index]);
          switch (type) {
            case 0:
              canvas.fillRect(x, (y + height) - 1, width, 1);
              break;
            case 128:
              canvas.drawArc(x, y, width, height, 225, 90);
              break;
            case 256:
              canvas.drawLine(x, (y + height) - 1, (x + width) - 1, (y + height) - 1);
              break;
            case 512:
              canvas.drawLine((x + width) - 1, (y + height) - 1, x, y + (height / 2));
              break;
            case 640:
              canvas.drawLine(x, (y + height) - 1, (x + width) - 1, y + (height / 2));
              break;
          }
        }
      } else {
        // The whole outline takes edge0Index, which read copies to the other three whenever bit 64
        // is clear.
        canvas.setColor(indices[this.edge0Index]);
        switch (type) {
          case 0:
            canvas.drawRect(x, y, width, height);
            break;
          case 128:
            canvas.drawRoundRect(x, y, width, height, width / 2, height / 2);
            break;
          case 256:
            canvas.drawTriangleUp(x, y, width - 1, height - 1);
            break;
          case 384:
            canvas.drawTriangleDown(x, y, width - 1, height - 1);
            break;
          case 512:
            canvas.drawTriangleLeft(x, y, width - 1, height - 1);
            break;
          case 640:
            canvas.drawTriangleRight(x, y, width - 1, height - 1);
            break;
        }
      }
    }
  }

  /**
   * Sets every index to -1 and the flags to 0; read then overwrites all of them.
   */
  void resetState() {
    this.flags = 0;
    this.fillIndex = -1;
    this.edge2Index = -1;
    this.edge1Index = -1;
    this.edge3Index = -1;
    this.edge0Index = -1;
  }

  @Override
  public void read(DataInputStream referenceLayout) throws IOException {
    resetState();
    super.read(referenceLayout);
    // After the 16 base bytes come 2 flag bytes and 1 byte each for fill and first edge. That
    // makes 20 bytes in all, or 23 when bit 64 adds three more edge bytes.
    this.flags = referenceLayout.readUnsignedShort();
    this.fillIndex = referenceLayout.readUnsignedByte();
    this.edge0Index = referenceLayout.readUnsignedByte();
    if ((this.flags & 64) != 0) {
      this.edge1Index = referenceLayout.readUnsignedByte();
      this.edge2Index = referenceLayout.readUnsignedByte();
      this.edge3Index = referenceLayout.readUnsignedByte();
      return;
    }
    // Without bit 64 only one edge colour is stored, so all four edges share it; write then writes
    // that one byte alone.
    this.edge1Index = this.edge0Index;
    this.edge2Index = this.edge0Index;
    this.edge3Index = this.edge0Index;
  }

  @Override
  public void write(DataOutputStream referenceLayout) throws IOException {
    super.write(referenceLayout);
    referenceLayout.writeShort(this.flags);
    referenceLayout.writeByte(this.fillIndex);
    referenceLayout.writeByte(this.edge0Index);
    if ((this.flags & 64) != 0) {
      referenceLayout.writeByte(this.edge1Index);
      referenceLayout.writeByte(this.edge2Index);
      referenceLayout.writeByte(this.edge3Index);
    }
  }

  @Override
  public Object getResult() {
    return this;
  }

  @Override
  public void run() {
  }
}
