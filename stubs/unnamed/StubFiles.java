package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the client's server (the real server can't be had): the files it serves in answer
 * to file queries (packet 5), computed on request in the formats the client's readers take.
 * Not part of the MIDlet.
 *
 * Ids:
 * - 1000 + 10 * size: a bitmap font of that pixel size ('RFNT', RfntFont). It names three more
 *   files: +1 glyph tables (GlyphData), +2 char index (RfntFont.glyphIndex), +3 glyph strip (PNG).
 * - 2000..2999: a picture (PNG) of the size asked for (default 64 x 48).
 * - 3000: a nine-patch skin ('CM  ', SpriteSet): four states of nine pieces in the order
 *   ViewNode.drawSprite uses; 3001 is its image. 3002 and 3003 the same in green, for the
 *   loading progress bar.
 * - 4000: a sprite sheet ('CM  '): objects "ball", "star", "blink" (timed choice), "spin" (timed
 *   choice), "pair" (group); 4001 and 4002 are its two images.
 * - 5000: an animation ('ANIM', FrameAnimation): a spinner of eight PNG frames.
 * - 6000: a short sound, a PCM WAV (audio/x-wav) the phone's media API plays.
 * Every file has version 1.
 */
public class StubFiles {
  public static final int VERSION = 1;
  public static final int FONT_BASE = 1000;
  public static final int PICTURE = 2000;
  public static final int SKIN = 3000;
  public static final int BAR_SKIN = 3002;
  public static final int SPRITES = 4000;
  public static final int ANIMATION = 5000;
  public static final int SOUND = 6000;

  /** Tag of sprite sets and skins, read by CacheEntryLoader.loadDrawable. */
  static final int TAG_CM = 0x434D2020;
  static final int TAG_ANIM = 0x414E494D;
  static final int TAG_RFNT = 0x52464E54;

  /** Corner and border size of the skin pieces. */
  static final int SKIN_EDGE = 6;

  /** The id of the font of the given pixel height (8..60). */
  public static int fontId(int size) {
    return FONT_BASE + size * 10;
  }

  /** The ids a page can list to have them fetched up front (the sub-files are fetched by the readers). */
  public static int[] mainIds() {
    return new int[] {fontId(12), fontId(16), PICTURE, SKIN, SPRITES, ANIMATION, SOUND};
  }

  /**
   * The file's bytes, or null if the id names no file. width and height are the size the client
   * asked for (0 when unknown); only pictures use them, and set size[0..1] to the size made.
   */
  public static byte[] build(int id, int width, int height, int[] size) throws IOException {
    if (id >= FONT_BASE && id < PICTURE) {
      int fontSize = (id - FONT_BASE) / 10;
      if (fontSize < 8 || fontSize > 60) {
        return null;
      }
      return font(fontSize, id % 10);
    }
    if (id >= PICTURE && id < SKIN) {
      if (width <= 0 || height <= 0) {
        width = 64;
        height = 48;
      }
      size[0] = width;
      size[1] = height;
      return picture(id, width, height);
    }
    switch (id) {
    case SKIN:
      return skinSet(SKIN + 1);
    case SKIN + 1:
      return png(skinImage(SKIN_COLORS));
    case BAR_SKIN:
      return skinSet(BAR_SKIN + 1);
    case BAR_SKIN + 1:
      return png(skinImage(BAR_COLORS));
    case SPRITES:
      return spriteSet();
    case SPRITES + 1:
      return png(ballsImage());
    case SPRITES + 2:
      return png(starsImage());
    case ANIMATION:
      return animation();
    case SOUND:
      return sound();
    }
    return null;
  }

  // ---------------------------------------------------------------- fonts

  /**
   * part 0: the RFNT header: tag, ids of the glyph strip, glyph tables and index, then line height,
   * ascent, the cell's top above the baseline, space width, spacing - 1 and height - 1 as bytes.
   * part 1: GlyphData: u16 count, i16 x and i16 y of each glyph in the strip, i8 advance (also the
   * drawn width), then i8 cell height, i8 descent, i8 line spacing.
   * part 2: the index RfntFont.glyphIndex reads: u16 last page, one block number per 128-char page
   * (-1 none), then the blocks, one glyph number (255 none) per char.
   * part 3: the glyph strip, a palette PNG (black with 16 alpha levels, so its PLTE/tRNS can be
   * patched).
   */
  static byte[] font(int size, int part) throws IOException {
    Font font = new Font(Font.SANS_SERIF, Font.PLAIN, size);
    Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    FontMetrics metrics = scratch.getFontMetrics(font);
    scratch.dispose();
    int ascent = metrics.getAscent();
    int descent = metrics.getDescent();
    int cellHeight = Math.min(127, ascent + descent);
    Vector chars = new Vector();
    for (char ch = 0x21; ch <= 0xFF; ch++) {
      if ((ch < 0x7F || ch > 0xA0) && font.canDisplay(ch)) {
        chars.addElement(new Character(ch));
      }
    }
    int count = chars.size();
    int perRow = 32;
    short[] xs = new short[count];
    short[] ys = new short[count];
    byte[] advances = new byte[count];
    int stripWidth = 1;
    int x = 0;
    for (int i = 0; i < count; i++) {
      if (i % perRow == 0) {
        x = 0;
      }
      char ch = ((Character) chars.elementAt(i)).charValue();
      int advance = Math.max(1, Math.min(127, metrics.charWidth(ch)));
      xs[i] = (short) x;
      ys[i] = (short) (i / perRow * cellHeight);
      advances[i] = (byte) advance;
      x += advance;
      stripWidth = Math.max(stripWidth, x);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    int id = fontId(size);
    switch (part) {
    case 0:
      out.writeInt(TAG_RFNT);
      out.writeInt(id + 3);
      out.writeInt(id + 1);
      out.writeInt(id + 2);
      out.writeByte(cellHeight);
      out.writeByte(ascent);
      // TextLayout draws a glyph's cell this far above the baseline: the cell's ascent.
      out.writeByte(ascent);
      out.writeByte(Math.max(2, metrics.charWidth(' ')));
      // Spacing - 1: the advances already hold the gap between glyphs.
      out.writeByte(-1);
      out.writeByte(cellHeight - 1);
      break;
    case 1:
      out.writeShort(count);
      for (int i = 0; i < count; i++) {
        out.writeShort(xs[i]);
      }
      for (int i = 0; i < count; i++) {
        out.writeShort(ys[i]);
      }
      out.write(advances);
      out.writeByte(cellHeight);
      out.writeByte(descent);
      out.writeByte(0);
      break;
    case 2:
      int lastChar = ((Character) chars.lastElement()).charValue();
      int lastPage = lastChar >>> 7;
      byte[] pages = new byte[lastPage + 1];
      for (int p = 0; p <= lastPage; p++) {
        pages[p] = (byte) p;
      }
      byte[] blocks = new byte[(lastPage + 1) * 128];
      for (int i = 0; i < blocks.length; i++) {
        blocks[i] = (byte) 255;
      }
      for (int i = 0; i < count; i++) {
        blocks[((Character) chars.elementAt(i)).charValue()] = (byte) i;
      }
      out.writeShort(lastPage);
      out.write(pages);
      out.write(blocks);
      break;
    case 3:
      int rows = (count + perRow - 1) / perRow;
      BufferedImage strip = new BufferedImage(stripWidth, rows * cellHeight, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = strip.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g.setFont(font);
      g.setColor(Color.BLACK);
      for (int i = 0; i < count; i++) {
        // each glyph inside its own cell: marks taller or wider than the cell are cut off
        g.setClip(xs[i], ys[i], advances[i], cellHeight);
        g.drawString(String.valueOf(((Character) chars.elementAt(i)).charValue()), xs[i], ys[i] + ascent);
      }
      g.dispose();
      return png(toPalette(strip));
    default:
      return null;
    }
    out.flush();
    return bytes.toByteArray();
  }

  /** Black in 16 alpha levels, index 0 fully transparent. */
  static BufferedImage toPalette(BufferedImage argb) {
    byte[] black = new byte[16];
    byte[] alpha = new byte[16];
    for (int i = 0; i < 16; i++) {
      alpha[i] = (byte) (i * 17);
    }
    IndexColorModel model = new IndexColorModel(8, 16, black, black, black, alpha);
    BufferedImage indexed = new BufferedImage(argb.getWidth(), argb.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, model);
    for (int y = 0; y < argb.getHeight(); y++) {
      for (int x = 0; x < argb.getWidth(); x++) {
        int a = argb.getRGB(x, y) >>> 24;
        indexed.getRaster().setSample(x, y, 0, (a + 8) / 17);
      }
    }
    return indexed;
  }

  // ---------------------------------------------------------------- pictures

  /** A vertical gradient whose hue follows the id, a light disc and the id as text. */
  static byte[] picture(int id, int width, int height) throws IOException {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = antialiased(image);
    float hue = (id % 12) / 12f;
    for (int y = 0; y < height; y++) {
      g.setColor(Color.getHSBColor(hue, 0.6f, 1f - 0.5f * y / height));
      g.drawLine(0, y, width - 1, y);
    }
    int d = Math.min(width, height) * 2 / 3;
    g.setColor(new Color(255, 255, 255, 170));
    g.fillOval((width - d) / 2, (height - d) / 2, d, d);
    g.setColor(Color.BLACK);
    g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, d / 3)));
    String text = String.valueOf(id);
    FontMetrics metrics = g.getFontMetrics();
    g.drawString(text, (width - metrics.stringWidth(text)) / 2, (height + metrics.getAscent() - metrics.getDescent()) / 2);
    g.dispose();
    return png(image);
  }

  // ---------------------------------------------------------------- nine-patch skin

  /** Fill and outline of the four states, slots 0..3 of ViewNode.computeSlot. */
  static final int[][] SKIN_COLORS = {
    {0xE8E8E8, 0x808080}, {0xCFE3FF, 0x2060C0}, {0x90B8F0, 0x103880}, {0xF4F4F4, 0xC0C0C0}};
  static final int[][] BAR_COLORS = {
    {0x60C060, 0x207020}, {0x60C060, 0x207020}, {0x60C060, 0x207020}, {0x60C060, 0x207020}};

  /**
   * Each state is a 17 x 13 block: a 13 x 13 rounded box cut into corners of SKIN_EDGE and edges
   * one pixel long (so tiling never overhangs), and a 4 x 4 fill tile beside it for the center.
   * The outline sits in the outer pixel, so a center tile that overhangs into an edge by up to
   * three pixels only paints fill over fill.
   */
  static BufferedImage skinImage(int[][] colors) {
    int e = SKIN_EDGE;
    int box = 2 * e + 1;
    BufferedImage image = new BufferedImage(4 * (box + 4), box, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = antialiased(image);
    for (int s = 0; s < 4; s++) {
      int x = s * (box + 4);
      Color fill = new Color(colors[s][0]);
      g.setColor(fill);
      g.fillRoundRect(x, 0, box, box, 8, 8);
      g.setColor(new Color(colors[s][1]));
      g.setStroke(new BasicStroke(1));
      g.drawRoundRect(x, 0, box - 1, box - 1, 8, 8);
      g.setColor(fill);
      g.fillRect(x + box, 0, 4, 4);
    }
    g.dispose();
    return image;
  }

  /** 36 image regions of one image: state by state, the pieces 0..8 as drawSprite takes them. */
  static byte[] skinSet(int imageId) throws IOException {
    int e = SKIN_EDGE;
    int box = 2 * e + 1;
    // x, y, w, h of the nine pieces: top-left, top, top-right, left, center, right, bottom-left,
    // bottom, bottom-right.
    int[][] pieces = {
      {0, 0, e, e}, {e, 0, 1, e}, {e + 1, 0, e, e},
      {0, e, e, 1}, {box, 0, 4, 4}, {e + 1, e, e, 1},
      {0, e + 1, e, e}, {e, e + 1, 1, e}, {e + 1, e + 1, e, e}};
    String[] pieceNames = {"tl", "t", "tr", "l", "c", "r", "bl", "b", "br"};
    int n = 36;
    String[] names = new String[n];
    short[] codes = new short[n];
    short[][] regions = new short[4][n];
    for (int s = 0; s < 4; s++) {
      for (int p = 0; p < 9; p++) {
        int i = s * 9 + p;
        names[i] = "s" + s + "_" + pieceNames[p];
        codes[i] = (short) i;
        regions[0][i] = (short) (s * (box + 4) + pieces[p][0]);
        regions[1][i] = (short) pieces[p][1];
        regions[2][i] = (short) pieces[p][2];
        regions[3][i] = (short) pieces[p][3];
      }
    }
    return spriteSet(names, codes, regions[2], regions[3], new int[] {imageId}, null, regions,
        new short[0][], new short[0][], 0, new short[0][]);
  }

  // ---------------------------------------------------------------- sprite sheet

  /** Four 16 x 16 discs of different colours. */
  static BufferedImage ballsImage() {
    BufferedImage image = new BufferedImage(64, 16, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = antialiased(image);
    int[] colors = {0xE03030, 0x30B040, 0x3060E0, 0xE0C020};
    for (int i = 0; i < 4; i++) {
      g.setColor(new Color(colors[i]));
      g.fillOval(i * 16 + 1, 1, 14, 14);
      g.setColor(new Color(255, 255, 255, 150));
      g.fillOval(i * 16 + 4, 3, 5, 4);
    }
    g.dispose();
    return image;
  }

  /** A five-pointed star in four turns of 18 degrees. */
  static BufferedImage starsImage() {
    BufferedImage image = new BufferedImage(64, 16, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = antialiased(image);
    g.setColor(new Color(0xF0A000));
    for (int i = 0; i < 4; i++) {
      int[] px = new int[10];
      int[] py = new int[10];
      for (int k = 0; k < 10; k++) {
        double r = k % 2 == 0 ? 7.5 : 3.2;
        double a = Math.PI * (k / 5.0 + i / 10.0) - Math.PI / 2;
        px[k] = (int) Math.round(i * 16 + 8 + r * Math.cos(a));
        py[k] = (int) Math.round(8 + r * Math.sin(a));
      }
      g.fillPolygon(px, py, 10);
    }
    g.dispose();
    return image;
  }

  /**
   * Regions 0..3 are the discs (image 4001), 4..7 the stars (image 4002). Objects: "ball" region
   * 0, "star" region 4, "blink" a timed choice of the discs, "spin" one of the stars (200 time
   * units each), "pair" a group of a disc and a star side by side.
   */
  static byte[] spriteSet() throws IOException {
    String[] names = {"ball", "star", "blink", "spin", "pair"};
    short[] codes = {0, 4, (short) 0x8000, (short) 0x8001, 0x4000};
    short[] widths = {16, 16, 16, 16, 32};
    short[][] regions = new short[4][8];
    byte[] frameMap = new byte[8];
    for (int i = 0; i < 8; i++) {
      regions[0][i] = (short) (i % 4 * 16);
      regions[1][i] = 0;
      regions[2][i] = 16;
      regions[3][i] = 16;
      frameMap[i] = (byte) (i / 4);
    }
    short[][] groups = {{0, 4}};
    short[][] groupPositions = {{0, 16}, {0, 0}};
    short[][] choices = {{0, 1, 2, 3}, {4, 5, 6, 7}};
    return spriteSet(names, codes, widths, null, new int[] {SPRITES + 1, SPRITES + 2}, frameMap,
        regions, groups, groupPositions, 200, choices);
  }

  /**
   * Writes the 'CM  ' layout SpriteSet reads. Per-object widths (flag 4) always; per-object
   * heights (flag 8) when heights is given, else 16 for all; offsets 0; all objects solid
   * (flag 32). regions holds the x, y, w, h columns; groupPositions the x and y columns of the
   * members of all groups in turn; a choice shows each member for weight time units.
   */
  static byte[] spriteSet(String[] names, short[] codes, short[] widths, short[] heights,
      int[] imageIds, byte[] frameMap, short[][] regions, short[][] groups,
      short[][] groupPositions, int weight, short[][] choices) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    int n = names.length;
    out.writeInt(TAG_CM);
    out.writeByte(4 | 32 | (heights != null ? 8 : 0));
    out.writeShort(n);
    DataUtils.writeUTFs(out, names, n);
    DataUtils.writeShorts(out, codes, n);
    out.writeShort(0);
    out.writeShort(0);
    DataUtils.writeShorts(out, widths, n);
    if (heights != null) {
      DataUtils.writeShorts(out, heights, n);
    } else {
      out.writeShort(16);
    }
    out.writeShort(imageIds.length);
    DataUtils.writeInts(out, imageIds, imageIds.length);
    int count = regions[0].length;
    out.writeShort(count);
    if (imageIds.length > 1) {
      out.write(frameMap, 0, count);
    }
    for (int c = 0; c < 4; c++) {
      DataUtils.writeShorts(out, regions[c], count);
    }
    writeRuns(out, groups, true);
    int members = 0;
    for (int i = 0; i < groups.length; i++) {
      members += groups[i].length;
    }
    for (int i = 0; i < groups.length; i++) {
      DataUtils.writeShorts(out, groups[i], groups[i].length);
    }
    for (int c = 0; c < 2 && members > 0; c++) {
      DataUtils.writeShorts(out, groupPositions[c], members);
    }
    out.writeShort(choices.length);
    // A nonzero fixed weight stands for every choice, so no per-choice weights follow; with no
    // choices there are none to write either.
    out.writeShort(weight);
    writeRuns(out, choices, false);
    for (int i = 0; i < choices.length; i++) {
      DataUtils.writeShorts(out, choices[i], choices[i].length);
    }
    out.flush();
    return bytes.toByteArray();
  }

  /** The count (groups only) and, when there are runs, count + 1 start offsets. */
  static void writeRuns(DataOutputStream out, short[][] runs, boolean withCount) throws IOException {
    if (withCount) {
      out.writeShort(runs.length);
    }
    if (runs.length > 0) {
      int start = 0;
      for (int i = 0; i < runs.length; i++) {
        out.writeShort(start);
        start += runs[i].length;
      }
      out.writeShort(start);
    }
  }

  // ---------------------------------------------------------------- animation

  /**
   * 'ANIM' as FrameAnimation.load reads it: u16 width, height, i16 origin x, y, u16 frame count,
   * count + 1 i32 offsets into the frame data, the frame data (one PNG per frame), u16 segment
   * count, count + 1 i16 entry starts, count i16 durations (ms), u16 entry count, then the frame,
   * x and y columns of the entries. Here: a 24 x 24 spinner, eight segments of 100 ms, each
   * showing one frame.
   */
  static byte[] animation() throws IOException {
    int frames = 8;
    int size = 24;
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    int[] offsets = new int[frames + 1];
    for (int f = 0; f < frames; f++) {
      BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = antialiased(image);
      for (int k = 0; k < 8; k++) {
        double a = Math.PI * 2 * k / 8;
        int level = (k - f + 8) % 8;
        g.setColor(new Color(40, 80, 200, 255 - level * 28));
        g.fillOval((int) Math.round(size / 2 - 2.5 + 8 * Math.cos(a)), (int) Math.round(size / 2 - 2.5 + 8 * Math.sin(a)), 5, 5);
      }
      g.dispose();
      data.write(png(image));
      offsets[f + 1] = data.size();
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(TAG_ANIM);
    out.writeShort(size);
    out.writeShort(size);
    out.writeShort(0);
    out.writeShort(0);
    out.writeShort(frames);
    DataUtils.writeInts(out, offsets, frames + 1);
    data.writeTo(out);
    out.writeShort(frames);
    for (int s = 0; s <= frames; s++) {
      out.writeShort(s);
    }
    for (int s = 0; s < frames; s++) {
      out.writeShort(100);
    }
    out.writeShort(frames);
    for (int s = 0; s < frames; s++) {
      out.writeShort(s);
    }
    for (int c = 0; c < 2 * frames; c++) {
      out.writeShort(0);
    }
    out.flush();
    return bytes.toByteArray();
  }

  // ---------------------------------------------------------------- sound

  /** A 0.3 s two-note chime: 8 kHz, 16-bit signed mono PCM in a WAV file. */
  static byte[] sound() throws IOException {
    float rate = 8000f;
    int samples = (int) (rate * 0.3f);
    byte[] pcm = new byte[samples * 2];
    for (int i = 0; i < samples; i++) {
      double t = i / rate;
      double frequency = i < samples / 2 ? 660 : 880;
      double envelope = Math.min(1.0, (samples - i) / (rate * 0.05)) * Math.min(1.0, i / (rate * 0.005));
      int value = (int) (Math.sin(2 * Math.PI * frequency * t) * envelope * 12000);
      pcm[2 * i] = (byte) value;
      pcm[2 * i + 1] = (byte) (value >> 8);
    }
    AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
    AudioInputStream stream = new AudioInputStream(new ByteArrayInputStream(pcm), format, samples);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    AudioSystem.write(stream, AudioFileFormat.Type.WAVE, bytes);
    return bytes.toByteArray();
  }

  // ---------------------------------------------------------------- helpers

  static Graphics2D antialiased(BufferedImage image) {
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    return g;
  }

  static byte[] png(BufferedImage image) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    if (!ImageIO.write(image, "png", bytes)) {
      throw new IOException("no PNG writer");
    }
    return bytes.toByteArray();
  }
}
