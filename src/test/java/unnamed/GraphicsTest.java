package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Images, sprite sheets, animations and bitmap fonts built here in the formats CacheEntryLoader and
 * RfntFont read, delivered to the ResourceCache as server answers are (register, then
 * replaceEntry), and drawn through Renderer onto off-screen lcdui images.
 */
public class GraphicsTest {
    static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, YELLOW = 0xFFFF00, WHITE = 0xFFFFFF;

    static AppHost host;
    static ResourceCache cache;

    @BeforeClass
    public static void setUp() {
        Phone.setUp();
        host = new AppHost(null) {
            public int getWidth() {
                return 64;
            }

            public int getHeight() {
                return 64;
            }
        };
        cache = new ResourceCache(host, null);
    }

    /** A page names the file (register); the server's answer (packet 8) lands through replaceEntry. */
    static int deliver(int id, byte[] data) {
        int slot = cache.register(id, 1, 0, 0, 0);
        cache.replaceEntry(slot, new CacheEntry(id, 1, 0, 0, data, 0));
        return slot;
    }

    /** The answer to a file a reader registered itself: the slot is found by id. */
    static void arrive(int id, byte[] data) {
        cache.replaceEntry(-1, new CacheEntry(id, 1, 0, 0, data, 0));
    }

    static byte[] png(int w, int h, int... rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < w * h; i++) {
            image.setRGB(i % w, i / w, 0xFF000000 | rgb[rgb.length == 1 ? 0 : i]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Columns of colour: each pair is a width and a colour, over h rows. */
    static byte[] columns(int h, int... widthColour) throws IOException {
        int w = 0;
        for (int i = 0; i < widthColour.length; i += 2) {
            w += widthColour[i];
        }
        int[] rgb = new int[w * h];
        for (int y = 0, x; y < h; y++) {
            x = 0;
            for (int i = 0; i < widthColour.length; i += 2) {
                for (int k = 0; k < widthColour[i]; k++) {
                    rgb[y * w + x++] = widthColour[i + 1];
                }
            }
        }
        return png(w, h, rgb);
    }

    static void shorts(DataOutputStream out, int... values) throws IOException {
        for (int v : values) {
            out.writeShort(v);
        }
    }

    static ImageHolder buffer(int w, int h) {
        return (ImageHolder) host.createBuffer(w, h);
    }

    static int px(Bitmap buffer, int x, int y) {
        int[] rgb = new int[1];
        ((Image) buffer.getImage()).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * 'CM  ' with one image (imageId, red 4x4 then blue 4x4): object 0 the red region, 1 a timed
     * choice of red and blue (weight byte w, in hundreds of time units), 2 a group of both.
     */
    static byte[] spriteSheet(int imageId, int weight) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x434D2020);
        out.writeByte(0);
        out.writeShort(3);
        out.writeUTF("red");
        out.writeUTF("blink");
        out.writeUTF("pair");
        shorts(out, 0, 0x8000, 0x4000);
        shorts(out, 0, 0, 4, 4);
        out.writeShort(1);
        out.writeInt(imageId);
        shorts(out, 2, 0, 4, 0, 0, 4, 4, 4, 4);
        shorts(out, 1, 0, 2, 0, 1, 0, 4, 0, 0);
        shorts(out, 1, 0);
        out.writeByte(weight);
        shorts(out, 0, 2, 0, 1);
        return bytes.toByteArray();
    }

    /** 'ANIM' 2x2 of the given one-frame PNGs, one 100 ms segment per frame. */
    static byte[] animation(byte[]... frames) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x414E494D);
        shorts(out, 2, 2, 0, 0, frames.length);
        int offset = 0;
        out.writeInt(0);
        for (byte[] f : frames) {
            out.writeInt(offset += f.length);
        }
        for (byte[] f : frames) {
            out.write(f);
        }
        out.writeShort(frames.length);
        for (int i = 0; i <= frames.length; i++) {
            out.writeShort(i);
        }
        for (int i = 0; i < frames.length; i++) {
            out.writeShort(100);
        }
        out.writeShort(frames.length);
        for (int i = 0; i < 3 * frames.length; i++) {
            out.writeShort(i < frames.length ? i : 0);
        }
        return bytes.toByteArray();
    }

    /** A PNG, a sprite sheet whose image arrives after it, and a two-segment animation. */
    @Test
    public void imageSpriteSheetAndAnimationAreDrawnFromTheCache() throws IOException {
        int image = deliver(100, png(2, 2, GREEN));
        int sheet = deliver(102, spriteSheet(101, 2));
        // The set registers its image when first decoded; the image's answer comes after.
        Drawable set = CacheEntryLoader.loadDrawable(cache, sheet, null);
        arrive(101, columns(4, 4, RED, 4, BLUE));
        int anim = deliver(103, animation(png(2, 2, GREEN), png(2, 2, YELLOW)));

        ImageHolder buf = buffer(40, 10);
        Surface s = buf.getOwner();
        CacheEntryLoader.loadDrawable(cache, image, null).draw(s, -1, 0, 0, 0);
        assertEquals(GREEN, px(buf, 1, 1));
        assertEquals(WHITE, px(buf, 2, 2));

        assertTrue(set instanceof SpriteSet);
        set.draw(s, 0, 0, 4, 0);
        set.draw(s, 1, 0, 10, 0);
        set.draw(s, 1, 250, 16, 0);
        set.draw(s, 2, 0, 22, 0);
        assertEquals(RED, px(buf, 7, 3));
        assertEquals(RED, px(buf, 10, 0));
        assertEquals(BLUE, px(buf, 16, 0));
        assertEquals(RED, px(buf, 25, 2));
        assertEquals(BLUE, px(buf, 26, 2));
        assertEquals(400, set.getTotalDuration(1));

        Drawable a = CacheEntryLoader.loadDrawable(cache, anim, null);
        a.reset(-1);
        a.draw(s, -1, 0, 30, 0);
        assertEquals(GREEN, px(buf, 31, 1));
        a.draw(s, -1, 50, 30, 0);
        assertEquals(GREEN, px(buf, 31, 1));
        a.draw(s, -1, 120, 30, 0);
        assertEquals(YELLOW, px(buf, 31, 1));
        assertEquals(200, a.getTotalDuration(-1));
        assertTrue(CacheEntryLoader.loadDrawable(cache, anim, null) == a);
    }

    /**
     * A nine-patch skin (ViewNode.drawSprite): 2x2 red corners, green edges 2 thick and a 4x4 blue
     * centre tile, so the centre's last tile overhangs the right and bottom borders.
     */
    @Test
    public void ninePatchCentreStaysInsideTheBorders() throws IOException {
        int[] rgb = new int[40];
        for (int i = 0; i < 40; i++) {
            int x = i % 10, y = i / 10;
            rgb[i] = x >= 6 ? BLUE : x < 2 && y < 2 ? RED : x == 2 && y < 2 || x < 2 && y == 2 ? GREEN : 0;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x434D2020);
        out.writeByte(4 | 8);
        out.writeShort(9);
        for (int i = 0; i < 9; i++) {
            out.writeUTF("p" + i);
        }
        shorts(out, 0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0);
        int[] w = {2, 1, 2, 2, 4, 2, 2, 1, 2}, h = {2, 2, 2, 1, 4, 1, 2, 2, 2};
        shorts(out, w);
        shorts(out, h);
        out.writeShort(1);
        out.writeInt(111);
        shorts(out, 9, 0, 2, 0, 0, 6, 0, 0, 2, 0);
        shorts(out, 0, 0, 0, 2, 0, 2, 0, 0, 0);
        shorts(out, w);
        shorts(out, h);
        shorts(out, 0, 0, 0);
        int skin = deliver(110, bytes.toByteArray());
        CacheEntryLoader.loadDrawable(cache, skin, null);
        arrive(111, png(10, 4, rgb));

        ImageHolder buf = buffer(12, 12);
        ViewNode.drawSprite(cache, skin, 0, null, 1, 1, 9, 9, buf.getOwner());
        assertEquals(RED, px(buf, 1, 1));
        assertEquals(RED, px(buf, 9, 9));
        assertEquals(GREEN, px(buf, 5, 1));
        assertEquals(GREEN, px(buf, 1, 5));
        assertEquals(BLUE, px(buf, 5, 5));
        assertEquals(BLUE, px(buf, 7, 7));
        assertEquals(GREEN, px(buf, 9, 5));
        assertEquals(GREEN, px(buf, 5, 9));
        assertEquals(WHITE, px(buf, 10, 5));
    }

    /** A style whose one font slot is the RFNT font 201, read as the style packet's font section. */
    static StyleDefinition styleWithFont() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeUTF("f");
        shorts(out, 0, 1);
        out.writeUTF("f");
        shorts(out, 0, 1, 0, 1);
        out.writeInt(201);
        out.writeInt(1);
        out.writeInt(0);
        StyleDefinition style = new StyleDefinition(cache);
        style.getFontSets().read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return style;
    }

    /**
     * 'RFNT' 201 names its glyph strip 202 (PNG: 'A' red, 'B' blue, 3x4 each), glyph tables 203
     * and char index 204; space 2, spacing 1. The style waits for all four files, then a label's
     * text wraps at 9 pixels into "AB" and "A", drawn left, centred and right, and switched from
     * right to centre alignment inside a line.
     */
    @Test
    public void bitmapFontTextWrapsAndAligns() throws IOException {
        StyleDefinition style = styleWithFont();
        style.addRef();
        assertTrue(style.countUnloaded() > 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x52464E54);
        out.writeInt(202);
        out.writeInt(203);
        out.writeInt(204);
        out.write(new byte[] {4, 4, 4, 2, 0, 3});
        arrive(201, bytes.toByteArray());
        assertTrue(style.countUnloaded() > 0);
        arrive(202, columns(4, 3, RED, 3, BLUE));
        arrive(203, new byte[] {0, 2, 0, 3, 0, 0, 3, 3, 4, 0, 0});
        // 257 pages of 128 chars; pages 0 and 256 share block 0, where '\u8000' is 'B'
        byte[] index = new byte[3 + 256 + 128];
        java.util.Arrays.fill(index, (byte) 255);
        index[0] = 1;
        index[1] = index[2] = index[2 + 256] = 0;
        index[259 + 'A'] = 0;
        index[259 + 'B'] = index[259] = 1;
        arrive(204, index);
        assertEquals(0, style.countUnloaded());
        assertEquals(1, style.getFont(0).glyphIndex('\u8000'));
        assertEquals(-1, style.getFont(0).glyphIndex('C'));

        WidgetStyle paragraph = new Sequence(style).getDefaultItem();
        WrappedText text = new WrappedText(style, paragraph, "AB A", 9, 20, cache, 0);
        assertEquals(2, text.getLineCount());
        assertEquals(7, text.getMaxLineWidth());
        assertEquals(3, text.getLineWidth(1));
        assertEquals(9, text.getScrollHeight());
        // a space advances by the font's space width and spacing, not its descent
        assertEquals(10, new WrappedText(style, paragraph, "A A", 50, 20, cache, 0).getLineWidth(0));
        // a word wider than the box breaks inside; an empty line is a quarter of the baseline high
        assertEquals(2, new WrappedText(style, paragraph, "AAAA", 9, 20, cache, 0).getLineCount());
        assertEquals(4 + 1 + 1 + 1 + 4, new WrappedText(style, paragraph, "A\n\nB", 50, 20, cache, 0).getScrollHeight());
        // x of line 1's 'A' when the text box starts at 2: left, centre, right
        int[] lineOneX = {2, 4, 6};
        for (int align = 0; align < 3; align++) {
            paragraph.setSizeMode(align);
            text = new WrappedText(style, paragraph, "AB A", 9, 20, cache, 0);
            ImageHolder buf = buffer(14, 12);
            Surface s = buf.getOwner();
            text.draw(s, s.getClipX(), s.getClipY(), s.getClipWidth(), s.getClipHeight(), 2, 1, text.getMaxLineWidth(), text.getBottom(),
                    true, true, paragraph, 0, 0, true, false, 0);
            assertEquals("align " + align, RED, px(buf, 2, 1));
            assertEquals("align " + align, BLUE, px(buf, 8, 4));
            assertEquals("align " + align, WHITE, px(buf, 2, 5));
            int x = lineOneX[align];
            assertEquals("align " + align, WHITE, px(buf, x - 1, 7));
            assertEquals("align " + align, RED, px(buf, x, 7));
            assertEquals("align " + align, RED, px(buf, x + 2, 9));
            assertEquals("align " + align, WHITE, px(buf, x + 3, 7));
        }
        // a right-aligned line that switches to centre ('\ue302') is drawn centred in 2..14: "AB", 7 wide, from 4
        paragraph.setSizeMode(2);
        text = new WrappedText(style, paragraph, "A\ue302B", 50, 20, cache, 0);
        ImageHolder buf = buffer(16, 6);
        text.draw(buf.getOwner(), 0, 0, 16, 6, 2, 1, 12, 5, true, true, paragraph, 0, 0, true, false, 0);
        assertEquals(WHITE, px(buf, 3, 2));
        assertEquals(RED, px(buf, 4, 2));
        assertEquals(BLUE, px(buf, 10, 2));
        assertEquals(WHITE, px(buf, 11, 2));
    }

    /** One frame as the canvas runs it: animation ticks, then a cleared screen and the items drawn. */
    static void frame(Bounds items, ImageHolder buf) {
        BaseObject.updateAnimations();
        BaseObject.flushRepaints();
        Renderer r = (Renderer) buf.getOwner();
        r.nextFrame();
        r.setColor(WHITE);
        r.fillAll();
        items.drawItems(r, 0, 0, 1, 0);
    }

    static AnimatedSprite sprite(Bounds items, int tag, int object, int dx) {
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.setVisibility(1);
        sprite.setTag(tag);
        sprite.setFrame(sprite.getFrames().getOrAdd(122, 1, 0, 0, 0), object, 0, 0, 4, 4);
        sprite.setOffsetX(dx);
        items.addItem(sprite);
        return sprite;
    }

    /**
     * Sprites of the sheet 122 on an item: elem_move_rel's move, the blink flag, and elem_flip's
     * timed animation, frame by frame with the canvas's per-frame hooks.
     */
    @Test
    public void spriteMovesBlinksAndFlipsOverFrames() throws Exception {
        Bounds items = new Item(new ViewNode(null)).getBounds();
        AnimatedSprite ball = sprite(items, 7, 0, 2);
        AnimatedSprite flip = sprite(items, 8, 1, 20);
        flip.setVisibility(0);
        items.layoutAll(cache, null);
        arrive(122, spriteSheet(121, 1));
        ImageHolder buf = buffer(30, 6);
        frame(items, buf);
        arrive(121, columns(4, 4, RED, 4, BLUE));
        frame(items, buf);
        assertEquals(RED, px(buf, 2, 1));
        assertEquals(RED, px(buf, 5, 4));
        assertEquals(WHITE, px(buf, 21, 2));

        ball.animateBy(10, 0, 150);
        long end = System.currentTimeMillis() + 3000;
        while (!ball.isResizable() && System.currentTimeMillis() < end) {
            frame(items, buf);
            Thread.sleep(10);
        }
        frame(items, buf);
        assertTrue(ball.isResizable());
        assertEquals(WHITE, px(buf, 3, 2));
        assertEquals(RED, px(buf, 12, 2));
        items.layoutAll(cache, null);
        frame(items, buf);
        assertEquals(RED, px(buf, 12, 2));

        ball.setBlinking(true);
        frame(items, buf);
        int first = px(buf, 13, 2);
        frame(items, buf);
        assertEquals(RED | WHITE, first | px(buf, 13, 2));
        assertTrue(first != px(buf, 13, 2));
        ball.setBlinking(false);

        long start = System.currentTimeMillis();
        flip.playFrames(300);
        flip.setVisibility(1);
        assertTrue(flip.isPlaying());
        StringBuilder seen = new StringBuilder();
        end = start + 3000;
        while (flip.isPlaying() && System.currentTimeMillis() < end) {
            frame(items, buf);
            seen.append(px(buf, 21, 2) == RED ? 'R' : 'B');
            Thread.sleep(10);
        }
        long took = System.currentTimeMillis() - start;
        assertFalse(flip.isPlaying());
        // the choice's two members in turn over the flip's 300 ms; the last frame is off the clock
        assertTrue(seen.toString(), seen.toString().matches("R+B+.") && took >= 250);
    }

    /**
     * Cache and decoding rules: a 'PNGT' palette patch of a cached PNG, a newer version replacing
     * the decoded image, a one-segment animation, an animation restarted by reset after running on
     * the clock, and a timed choice whose weight byte is 128 or more, or 0.
     */
    @Test
    public void cacheAndDecodingRules() throws IOException {
        java.awt.image.IndexColorModel palette = new java.awt.image.IndexColorModel(8, 2,
                new byte[] {(byte) 255, 0}, new byte[] {0, 0}, new byte[] {0, (byte) 255});
        BufferedImage indexed = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_INDEXED, palette);
        indexed.getRaster().setSample(1, 0, 0, 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(indexed, "png", bytes);
        deliver(130, bytes.toByteArray());
        int patched = deliver(131, new byte[] {'P', 'N', 'G', 'T', 0, 0, 0, (byte) 130, 1, 0, 1, 0, (byte) 255, 0});
        ImageHolder buf = buffer(20, 4);
        Surface s = buf.getOwner();
        CacheEntryLoader.loadDrawable(cache, patched, null).draw(s, -1, 0, 0, 0);
        assertEquals(GREEN, px(buf, 0, 0));
        assertEquals(BLUE, px(buf, 1, 0));

        int image = deliver(140, png(1, 1, GREEN));
        CacheEntryLoader.loadDrawable(cache, image, null).draw(s, -1, 0, 3, 0);
        cache.register(140, 2, 0, 0, 0);
        cache.replaceEntry(image, new CacheEntry(140, 2, 0, 0, png(1, 1, YELLOW), 0));
        CacheEntryLoader.loadDrawable(cache, image, null).draw(s, -1, 0, 3, 0);
        assertEquals(YELLOW, px(buf, 3, 0));

        CacheEntryLoader.loadDrawable(cache, deliver(150, animation(png(2, 2, BLUE))), null).draw(s, -1, 5000, 5, 0);
        assertEquals(BLUE, px(buf, 5, 0));

        Drawable anim = CacheEntryLoader.loadDrawable(cache, deliver(151, animation(png(2, 2, GREEN), png(2, 2, YELLOW))), null);
        anim.draw(s, -1, 5000, 8, 0);
        anim.reset(-1);
        anim.draw(s, -1, 0, 8, 0);
        anim.draw(s, -1, 120, 8, 0);
        assertEquals(YELLOW, px(buf, 8, 0));

        Drawable set = CacheEntryLoader.loadDrawable(cache, deliver(162, spriteSheet(161, 200)), null);
        arrive(161, columns(4, 4, RED, 4, BLUE));
        set.draw(s, 1, 25000, 12, 0);
        assertEquals(BLUE, px(buf, 12, 0));
        assertEquals(40000, set.getTotalDuration(1));
        // weight 0: the choice stays on its first member
        Drawable still = CacheEntryLoader.loadDrawable(cache, deliver(164, spriteSheet(163, 0)), null);
        arrive(163, columns(4, 4, RED, 4, BLUE));
        still.draw(s, 1, 25000, 16, 0);
        assertEquals(RED, px(buf, 16, 0));
    }

    /** With animations off (slow phones), elem_move_rel's move happens at once and stays. */
    @Test
    public void spriteMoveWithAnimationsOffJumpsToTheEnd() throws Exception {
        Bounds items = new Item(new ViewNode(null)).getBounds();
        AnimatedSprite ball = sprite(items, 9, 0, 2);
        items.layoutAll(cache, null);
        CacheEntryLoader.loadDrawable(cache, deliver(122, spriteSheet(121, 1)), null);
        arrive(121, columns(4, 4, RED, 4, BLUE));
        ImageHolder buf = buffer(30, 6);
        Flags.elementMoves = false;
        try {
            ball.animateBy(10, 0, 150);
            assertTrue(ball.isResizable());
            frame(items, buf);
            assertEquals(RED, px(buf, 12, 2));
            assertEquals(WHITE, px(buf, 3, 2));
            items.layoutAll(cache, null);
            frame(items, buf);
            assertEquals(RED, px(buf, 12, 2));
        } finally {
            Flags.elementMoves = true;
        }
    }

    /** A progress track read with the page's items: only a fill image, drawn to ppos/plen of its width. */
    @Test
    public void progressTrackFillFollowsItsPosition() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeByte(3);
        out.writeInt(5);
        out.writeInt(0x2FF);
        out.writeByte(0);
        shorts(out, 0, 0);
        out.writeInt(0);
        out.writeInt(-1);
        shorts(out, -1, -1, 0, 0, 0, 0, 4, 4);
        out.writeInt(100);
        out.writeInt(50);
        out.writeShort(1);
        out.writeInt(172);
        out.writeInt(1);
        shorts(out, 0, 0);
        out.writeByte(0);
        Bounds items = new Item(new ViewNode(null)).getBounds();
        items.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 2);
        items.layoutAll(cache, null);
        CacheEntryLoader.loadDrawable(cache, deliver(172, spriteSheet(171, 1)), null);
        arrive(171, columns(4, 4, RED, 4, BLUE));
        ImageHolder buf = buffer(10, 6);
        frame(items, buf);
        assertEquals(RED, px(buf, 1, 2));
        assertEquals(WHITE, px(buf, 2, 2));
    }

    /**
     * A style's element groups (registry ids: 0 a reference to a group, 1 a border): group 0 reads
     * a reference past the table and a border whose masks it takes; as a style's window sprite it
     * is placed at the box's right and bottom spans; a group built in code is written with no name.
     */
    @Test
    public void skinGroupsReadPlaceAndWrite() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        shorts(out, 1);
        out.writeUTF("g");
        shorts(out, 2);
        out.writeByte(0);
        shorts(out, 5);
        out.writeByte(1);
        shorts(out, 0, 0, 0, 0, 3, 4, 0, 0, 0, 0);
        StyleDefinition style = new StyleDefinition(cache);
        style.getGroups().read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        ElementGroup group = style.getGroups().getGroup(0);
        assertEquals(3, group.getPaintIfSetMask());
        assertEquals(4, group.getPaintIfClearMask());

        bytes.reset();
        out.writeUTF("window");
        out.writeLong(1L << 25);
        shorts(out, 0);
        WidgetStyle window = new WidgetStyle(new Sequence(style));
        window.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        BoxMetrics box = new BoxMetrics();
        box.origin = new Rect();
        box.bottom = new Rect();
        box.bottom.setBounds(2, 5, 8, 8);
        CacheSet rects = new CacheSet();
        window.paint(false, 0, buffer(4, 4).getOwner(), rects, box, 0, 0);
        assertEquals(2, rects.pageCacheC.left);
        assertEquals(5, rects.pageCacheC.top);

        ElementGroup built = new ElementGroup(ElementRegistry.defaults, style);
        built.addElement(ElementRegistry.defaults.createSkin(style, 0));
        bytes.reset();
        built.write(out);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0}, bytes.toByteArray());
    }

    /** The layout and sheet the first addRef selects are dropped by the last delRef and by a new read. */
    @Test
    public void styleSelectionsAreDroppedOnReleaseAndRead() throws IOException {
        StyleDefinition style = styleWithFont();
        byte[] saved = style.toBytes();
        style.getSkins().addSequence(new Sequence(style));
        style.addRef();
        assertTrue(style.getFonts() != null && style.getCurrentSheet() != null);
        style.delRef();
        assertTrue(style.getFonts() == null && style.getCurrentSheet() == null);
        style.addRef();
        assertTrue(style.getFonts() != null && style.getCurrentSheet() != null);
        style.readFrom(new DataInputStream(new ByteArrayInputStream(saved)));
        assertTrue(style.getFonts() == null && style.getCurrentSheet() == null);
    }

    /** The frame rate measured at start: one frame 1.2 s after the clock starts is 1 per second, kept as "fps". */
    @Test
    public void frameRateIsFramesPerSecond() throws Exception {
        AppHost phone = new AppHost(new AppMidlet());
        AppCanvas app = new AppCanvas(phone);
        Surface s = buffer(8, 8).getOwner();
        try {
            app.paint(s);
            Thread.sleep(1200);
            app.paint(s);
            assertEquals(1, IntBytes.readInt(phone.getStore().load("fps"), 0));
        } finally {
            phone.getStore().remove("fps");
            Flags.smoothScroll = Flags.elementMoves = Flags.spriteAnimation = true;
        }
    }
}
