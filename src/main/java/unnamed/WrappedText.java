/*
 * Breaks a string into lines no wider than maxWidth and draws them on a Surface. The constructor
 * runs doLayout, which scans the text once with three LineCursor objects: cursor for the line
 * being built, breakCursor for the last space where that line may end, and wordCursor for the
 * start of the current word. Each finished line goes through addLine into parallel per-line
 * arrays, which draw and the getters read back. Private-use characters switch font, set an image
 * id or alignment, or insert header glyphs registered with a ResourceCache. run unregisters those
 * glyphs and clears the layout.
 */
package unnamed;

public class WrappedText implements Callback {
    private StyleDefinition source;
    private WidgetStyle paragraph;
    private String text;
    private int maxWidth;
    private int start;
    private int lineLimit;
    private int lineCount;
    /**
     * Parallel per-line arrays indexed by line number. Each starts with 10 slots, grows through
     * DataUtils appends, and is passed lineCount by growArrays once layout ends.
     */
    private short[] lineStarts = new short[10];
    private short[] lineLengths = new short[10];
    private short[] lineWidths = new short[10];
    private short[] lineOffsets = new short[10];
    private short[] lineHeights = new short[10];
    private byte[] lineFlags = new byte[10];
    private byte[] lineFonts = new byte[10];
    private byte[] lineAligns = new byte[10];
    /**
     * Created only when lineLimit is 1; draw saves and restores the surface clip only while it is
     * set.
     */
    private int[] clipState;
    /**
     * Font index in effect when layout begins; getFontOrDefault compares each line's stored index
     * with it.
     */
    private int currentFontIndex;
    private int maxLineWidth = 0;
    /**
     * Sum of every line's extent; visibleHeight sums only the lines within lineLimit.
     */
    private int accumHeight = 0;
    private int visibleHeight = 0;
    private int imageCount;
    private int[] imageIds = new int[10];
    /**
     * Glyph tables taken from the page header; handles has one cache handle per glyph and stays
     * null without a header.
     */
    private int[] glyphIds = null;
    private short[] glyphWidths;
    private int[] handles = null;
    private short[] glyphU = null;
    private short[] glyphV = null;
    private ResourceCache textureCache;
    private boolean singleLine;

    public WrappedText(StyleDefinition source, WidgetStyle paragraph, String text, int maxWidth, int start, ResourceCache cache, int lineLimit) {
        this.source = source;
        this.paragraph = paragraph;
        this.text = text;
        this.maxWidth = maxWidth;
        this.start = start;
        // A non-positive limit falls back to the paragraph's gap value, so a null paragraph needs
        // a positive lineLimit.
        this.lineLimit = lineLimit > 0 ? lineLimit : paragraph.getGapLeft();
        this.initLayout(cache);
    }

    public int[] getHandles() {
        return handles;
    }

    public WidgetStyle getParagraph() {
        return paragraph;
    }

    public String getText() {
        return text;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getStart() {
        return start;
    }

    /**
     * Lines are stacked with a gap of one between neighbours, as draw does. Example: three lines
     * of height 12 give 36 + 2 = 38.
     */
    public int getScrollHeight() {
        return accumHeight + (lineCount > 0 ? lineCount - 1 : 0);
    }

    /**
     * When some lines lie past lineLimit, only the visible lines and their gaps count. Example:
     * limit 2 and heights 10, 10, 10 give 20 + 1 = 21.
     */
    public int getBottom() {
        if (accumHeight == visibleHeight) {
            return getScrollHeight();
        } else {
            return visibleHeight + lineLimit - 1;
        }
    }

    public int getLineCount() {
        return lineCount;
    }

    public TextLayout getFont(int index) {
        return source.getFont(index);
    }

    public int getLineStart(int line) {
        return lineStarts[line];
    }

    /**
     * The end of the line's own characters, before the space or newline it was broken at, so a
     * right-aligned line ends at the right edge as its width says.
     */
    public int getLineEnd(int line) {
        return lineStarts[line] + lineLengths[line];
    }

    public int getLineOffset(int line) {
        return lineOffsets[line];
    }

    public int getLineWidth(int line) {
        return lineWidths[line];
    }

    public int getLineHeight(int line) {
        return lineHeights[line];
    }

    /**
     * The low two bits hold the alignment taken from cursor.align.
     */
    public int getLineFlags(int line) {
        return lineFlags[line] & 3;
    }

    public int getMaxLineWidth() {
        return maxLineWidth;
    }

    /**
     * Returns the fallback only when the line's stored index matches the layout's starting index;
     * otherwise it asks the source for the line's own font.
     */
    public TextLayout getFontOrDefault(int line, TextLayout fallback) {
        byte fontIndex = lineFonts[line];
        return (fontIndex == -1 || fontIndex != currentFontIndex) ? (getFont(fontIndex)) : fallback;
    }

    private void growArrays() {
        lineStarts = DataUtils.resizeShorts(lineStarts, lineCount);
        lineLengths = DataUtils.resizeShorts(lineLengths, lineCount);
        lineOffsets = DataUtils.resizeShorts(lineOffsets, lineCount);
        lineWidths = DataUtils.resizeShorts(lineWidths, lineCount);
        lineHeights = DataUtils.resizeShorts(lineHeights, lineCount);
        lineFlags = DataUtils.resizeBytes(lineFlags, lineCount);
        lineFonts = DataUtils.resizeBytes(lineFonts, lineCount);
        lineAligns = DataUtils.resizeBytes(lineAligns, lineCount);
        imageIds = DataUtils.resizeInts(imageIds, imageCount);
    }

    /**
     * The stored width drops the trailing spacing. Example: two characters of width 5 with spacing
     * 1 leave width 12 and spaceWidth 1, so 11 is stored.
     */
    private void addLine(LineCursor cursor) {
        int width = cursor.width - cursor.spaceWidth;
        int line;
        int index = line = lineCount;
        lineStarts = DataUtils.appendShort(cursor.lineStart, lineStarts, index, 10);
        lineLengths = DataUtils.appendShort(cursor.lineEnd - cursor.lineStart, lineLengths, index, 10);
        lineOffsets = DataUtils.appendShort(cursor.offset, lineOffsets, index, 10);
        lineWidths = DataUtils.appendShort(width, lineWidths, index, 10);
        lineHeights = DataUtils.appendShort(cursor.extent, lineHeights, index, 10);
        lineFlags = DataUtils.appendByte(cursor.align & 3, lineFlags, index, 10);
        lineFonts = DataUtils.appendByte(cursor.imageSlot, lineFonts, index, 10);
        // lineAligns gets the image index from imageIds, or -1 when the line has no image id.
        int imageIndex = -1;
        if (cursor.imageId != -1) {
            imageIndex = DataUtils.indexOfInt(cursor.imageId, imageIds, imageCount);
            if (imageIndex != -1) {
                imageIds = DataUtils.appendInt(cursor.imageId, imageIds, imageCount, 10);
                ++imageCount;
            }
        }

        lineAligns = DataUtils.appendByte(imageIndex, lineAligns, line, 10);
        // Only lines with positive width count, and the first line sets the maximum outright.
        if (width > 0) {
            if (lineCount == 0) {
                maxLineWidth = width;
            } else {
                maxLineWidth = Math.max(maxLineWidth, width);
            }
        }

        accumHeight += cursor.extent;
        ++lineCount;
        // Lines past lineLimit still add to accumHeight but not to visibleHeight.
        if (paragraph == null || lineLimit == 0 || lineCount <= lineLimit) {
            visibleHeight += cursor.extent;
        }

    }

    private void initLayout(ResourceCache cache) {
        try {
            doLayout(cache);
            // A limit of one turns on single-line drawing: draw clips and merges the first two
            // lines.
            if (lineLimit == 1) {
                singleLine = true;
                clipState = new int[4];
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // After printing the trace, layout runs once more, and an exception from that run
            // leaves the constructor.
            doLayout(cache);
        }

    }

    private void doLayout(final ResourceCache cache) {
        // run comes before the cache is replaced, so handles from an earlier pass go back to the
        // cache that issued them.
        this.run();
        textureCache = cache;
        // Null or empty text yields no lines and leaves the arrays as created.
        if (text != null && text.length() != 0) {
            TextLayout[] fonts = source.getFonts();
            int fontIndex = -1;
            int align = 0;
            TextLayout font = null;
            if (paragraph != null) {
                // The paragraph supplies the starting alignment and font; without a paragraph font
                // the source's current index is used.
                align = paragraph.getSizeMode();
                fontIndex = paragraph.getMainIndex();
            }

            if (fontIndex == -1) {
                fontIndex = source.getCurrentIndex();
            }

            // font stays null when no index is known or no fonts are loaded, and then characters
            // measure zero width.
            if (fontIndex != -1 && fonts != null) {
                font = fonts[fontIndex];
            }

            currentFontIndex = fontIndex;
            String content = text;
            int bodyStart = 0;
            int length = content == null ? 0 : content.length();
            PageText page = new PageText(content);
            RecordTable header = page.getHeader();
            if (header != null) {
                // PageText splits off a header, so scanning starts after it while stored line
                // starts stay positions in the full text.
                bodyStart = content.length() - page.getBody().length();
                glyphIds = header.keyA;
                glyphWidths = header.keyB;
                glyphU = header.valueB;
                glyphV = header.valueC;
                handles = new int[glyphIds.length];

                for (int index = 0; index < glyphIds.length; ++index) {
                    short u = glyphU[index];
                    short v = glyphV[index];
                    int mode = header.valueD[index] & 255;
                    // Each header row is registered, and the handle is kept for drawing and for
                    // run to release.
                    handles[index] = cache.register(glyphIds[index], header.valueA[index], u, v, mode);
                }
            }

            // All three cursors start empty at the body start with the starting alignment and font
            // index.
            LineCursor cursor = new LineCursor(bodyStart, bodyStart, align, 0, 0, 0, -1, fontIndex, font);
            LineCursor breakCursor = new LineCursor(cursor);
            LineCursor wordCursor = new LineCursor(cursor);
            int spacing = 0;
            int spaceWidth = 0;
            if (font != null) {
                spacing = font.getSpacing();
                spaceWidth = font.getSpaceWidth();
            }

            // True when the next measured item must grow the line's extent. Font switches, glyphs
            // and new lines set it, and the first character in a font clears it, so a run in one
            // font extends the line once.
            boolean extentPending = true;
            // True while the scan is inside a word; spaces, glyphs, control characters and
            // newlines end it.
            boolean inWord = false;

            while (cursor.lineEnd < length) {
                char ch = content.charAt(cursor.lineEnd);
                boolean isGlyph = false;
                short glyphAdvance = 0;
                short glyphExtent = 0;
                int glyphAscent = 0;
                // inline glyph from the header table
                if (ch >= '\ue400' && ch <= '\ue8ff') {
                    int glyphIndex = ch - '\ue400';
                    inWord = false;
                    isGlyph = true;
                    // The character's offset from the glyph range start indexes the header tables:
                    // glyphU gives the advance, glyphV the height, and ascent is height minus 2.
                    glyphAdvance = glyphU[glyphIndex];
                    glyphExtent = glyphV[glyphIndex];
                    glyphAscent = glyphExtent - 2;
                    extentPending = true;
                } else if (ch >= '\ue001' && ch <= '\ue8ff') {
                    // control characters: font switch, image, alignment
                    if (ch >= '\ue001' && ch <= '\ue0ff') {
                        // Since glyphs are tested first, only characters below the glyph range
                        // reach here. A font switch indexes fonts directly, so fonts must be
                        // loaded and the index in range.
                        fontIndex = ch - '\ue001';
                        font = fonts[fontIndex];
                        spacing = font.getSpacing();
                        spaceWidth = font.getSpaceWidth();
                        extentPending = true;
                    } else if (ch >= '\ue100' && ch <= '\ue1ff') {
                        // The last code in the image range clears the image id.
                        cursor.imageId = ch - '\ue100';
                        if (cursor.imageId == 255) {
                            cursor.imageId = -1;
                        }
                    } else if (ch == '\ue301') {
                        // Alignment changes reach cursor.align only when a new line starts, so
                        // they take effect from the next line. Other codes in this range are
                        // skipped.
                        align = 0;
                    } else if (ch == '\ue303') {
                        align = 2;
                    } else if (ch == '\ue302') {
                        align = 1;
                    }

                    inWord = false;
                    // Control characters take no width, and the scan moves past them without
                    // starting a line.
                    ++cursor.lineEnd;
                    continue;
                }

                if (ch == '\n') {
                    // A blank line gets a quarter of the baseline as its height so it still takes
                    // space. Example: baseline 16 gives extent 4.
                    if (cursor.extent == 0 && font != null) {
                        cursor.extent = font.getBaseline() / 4;
                    }

                    addLine(cursor);
                    ++cursor.lineEnd;
                    cursor.lineStart = cursor.lineEnd;
                    cursor.width = 0;
                    cursor.spaceWidth = 0;
                    cursor.extent = 0;
                    cursor.offset = 0;
                    cursor.font = font;
                    cursor.align = align;
                    cursor.imageSlot = fontIndex;
                    // breakCursor restarts at the new line, so no break point exists until a space
                    // follows a word.
                    breakCursor.copyFrom(cursor);
                    inWord = false;
                    extentPending = true;
                } else {
                    // A font whose file has not arrived yet measures nothing.
                    int charWidth = isGlyph ? glyphAdvance : font == null ? 0 : font.charWidth(ch, fonts);
                    if (ch == ' ') {
                        // A space after a word makes a break point: breakCursor ends before this
                        // space, takes the line's width and trailing spacing at that moment, and
                        // grows its extent to cover the line so far.
                        if (inWord) {
                            breakCursor.lineEnd = cursor.lineEnd;
                            breakCursor.width = cursor.width;
                            breakCursor.spaceWidth = cursor.spaceWidth;
                            breakCursor.extendBy(cursor.offset, cursor.extent);
                        }

                        // A space adds its width plus spacing, and spaceWidth becomes spacing so
                        // addLine can remove it if the line ends here.
                        cursor.width += spaceWidth + spacing;
                        cursor.spaceWidth = spacing;
                        ++cursor.lineEnd;
                        inWord = false;
                    } else {
                        if (!inWord) {
                            // Snapshot at the word start; its width is the line width before the
                            // word, later used to measure the word alone.
                            wordCursor.copyFrom(cursor);
                            wordCursor.font = font;
                            wordCursor.align = align;
                            wordCursor.imageSlot = fontIndex;
                            wordCursor.lineStart = cursor.lineEnd;
                            wordCursor.extent = 0;
                            wordCursor.offset = 0;
                        }

                        inWord = true;
                        // The test ignores trailing spacing and counts an exact fit as overflow.
                        // Example: maxWidth 100, width 96, spaceWidth 1 and charWidth 5 give 100
                        // >= 100.
                        boolean overflow = charWidth + cursor.width - cursor.spaceWidth >= maxWidth;
                        // A positive breakCursor width means an earlier space on this line can end
                        // it.
                        if (breakCursor.width > 0) {
                            if (overflow) {
                                // The line before the last space is emitted, and the current word
                                // becomes the new line's content. Example: width 30 at word start
                                // and 48 now leaves 18. continue skips advancing, so this
                                // character is measured again on the new line.
                                addLine(breakCursor);
                                wordCursor.lineEnd = cursor.lineEnd;
                                wordCursor.width = cursor.width - wordCursor.width;
                                cursor.copyFrom(wordCursor);
                                breakCursor.copyFrom(cursor);
                                breakCursor.offset = 0;
                                breakCursor.extent = 0;
                                breakCursor.width = 0;
                                breakCursor.spaceWidth = 0;
                                extentPending = true;
                                continue;
                            }

                            // While a break point exists, wordCursor's extent keeps pace with the
                            // word, so it is ready if the word moves down.
                            if (charWidth > 0 && extentPending) {
                                if (isGlyph) {
                                    wordCursor.extendBy(glyphAscent, glyphExtent);
                                } else {
                                    wordCursor.extendBy(font.getAscent(), font.getBaseline());
                                }
                            }
                        }

                        // Reached with overflow only when no break point exists: the line ends
                        // before this character, which starts the next line. Clearing overflow
                        // stops the later check from emitting a second line.
                        if (cursor.width > 0 && overflow) {
                            addLine(cursor);
                            cursor.lineStart = cursor.lineEnd;
                            cursor.width = 0;
                            cursor.spaceWidth = 0;
                            cursor.extent = 0;
                            cursor.offset = 0;
                            cursor.font = font;
                            cursor.align = align;
                            cursor.imageSlot = fontIndex;
                            breakCursor.copyFrom(cursor);
                            extentPending = true;
                            overflow = false;
                        }

                        ++cursor.lineEnd;
                        if (charWidth > 0) {
                            cursor.width += charWidth + spacing;
                            cursor.spaceWidth = spacing;
                            // Glyphs leave extentPending set, so every glyph can still raise the
                            // line.
                            if (extentPending) {
                                if (isGlyph) {
                                    cursor.extendBy(glyphAscent, glyphExtent);
                                } else {
                                    cursor.extendBy(font.getAscent(), font.getBaseline());
                                }

                                if (!isGlyph) {
                                    extentPending = false;
                                }
                            }
                        }

                        // Still overflowing with no break point means the line was empty, so one
                        // character at least maxWidth wide gets a line to itself.
                        if (breakCursor.width == 0 && overflow) {
                            addLine(cursor);
                            cursor.lineStart = cursor.lineEnd;
                            cursor.width = 0;
                            cursor.spaceWidth = 0;
                            cursor.extent = 0;
                            cursor.offset = 0;
                            cursor.font = font;
                            cursor.align = align;
                            cursor.imageSlot = fontIndex;
                            breakCursor.copyFrom(cursor);
                            extentPending = true;
                        }
                    }
                }
            }

            // Text left after the last break is emitted only if it has width, so a trailing
            // newline or only control characters add no line.
            if (cursor.width > 0) {
                addLine(cursor);
            }

            // Passes the final lineCount and imageCount to DataUtils to resize each per-line
            // array.
            growArrays();
        }
    }

    /**
     * Acts only when glyphs were registered: it unregisters every handle and drops the text,
     * source, paragraph and lines, so later getters see nulls and zero lines.
     */
    public void run() {
        if (textureCache != null && handles != null) {
            int index = 0;

            for (int count = handles.length; index < count; ++index) {
                int handle = handles[index];
                textureCache.unregister(handle);
            }

            handles = null;
            textureCache = null;
            lineCount = 0;
            growArrays();
            source = null;
            paragraph = null;
            text = null;
            textureCache = null;
            handles = null;
        }

    }

    public Object getResult() {
        return this;
    }

    /**
     * Walks lines with a stride of height + 1 and returns the top of the first line whose bottom
     * plus gap reaches the position; past the end it returns the total. Example: heights 10 and 10
     * with position 15 give 11.
     */
    public int getLineTopAt(int position) {
        int top = 0;

        for (int line = 0; line < lineCount; ++line) {
            int height;
            if ((height = lineHeights[line]) + top + 1 >= position) {
                return top;
            }

            top += height + 1;
        }

        return top;
    }

    /**
     * Returns the end, gap included, of the first line ending strictly after the position.
     * Example: heights 10 and 10 give 22 for position 15 and also for 11, where getLineTopAt
     * returns 0.
     */
    public int getLineBottomAt(int position) {
        int top = 0;

        int bottom;
        for (int line = 0; line < lineCount; ++line) {
            if ((bottom = top + lineHeights[line] + 1) > position) {
                return bottom;
            }

            top = bottom;
        }

        return top;
    }

    public short[] getGlyphWidths() {
        return glyphWidths;
    }

    public void draw(Surface surface, int areaX, int areaY, int areaWidth, int areaHeight, int textX, int textY, int textWidth, int textHeight, boolean elementFlag, boolean elementOption, WidgetStyle style, int offsetX, int offsetY, boolean active, boolean pressed, int drawMode) {
        StyleDefinition definition = style.getDefinition();
        int lines = getLineCount();
        if (lineLimit > 0) {
            lines = Math.min(lineLimit, lines);
        }

        TextLayout[] fonts = definition.getFonts();
        int[] indices = definition.getIndices();
        String content = getText();
        int[] glyphHandles = getHandles();
        short[] glyphWidthTable = getGlyphWidths();
        // The offset moves both the text origin and the visible area, so visibility tests stay
        // consistent.
        if (offsetX != 0 || offsetY != 0) {
            textX += offsetX;
            textY += offsetY;
            areaX += offsetX;
            areaY += offsetY;
        }

        TextLayout defaultFont = style.getMainFont();
        // Inactive uses the inactive font and pressed the pressed font; otherwise the main font is
        // used.
        if (!active) {
            defaultFont = style.getInactiveFont();
        } else if (pressed) {
            defaultFont = style.getPressedFont();
        }

        // Lines starting at or below bottom are not drawn; lines ending above areaY are skipped
        // but still advance lineTop.
        int bottom = areaY + areaHeight;
        int right = textX + textWidth;
        int left = textX;
        int lineTop = textY;
        Element element = new Element();

        surface.applyClip();

        try {
            // clipState exists only for single-line layouts. The finally block calls restoreClip
            // whenever it is set, including after the early return.
            if (clipState != null) {
                surface.saveClip(clipState);
                // The clip rectangle uses maxWidth as width and start as height; if clipRect
                // returns false nothing is drawn.
                if (!surface.clipRect(left, lineTop, maxWidth, start)) {
                    return;
                }
            }

            int line;
            TextLayout font;
            int offset;
            int height;
            if (lineLimit == 1 && getLineCount() > 1) {
                // single-line mode draws the first two lines as one
                font = getFontOrDefault(0, defaultFont);
                offset = Math.max(getLineOffset(0), getLineOffset(1));
                height = Math.max(getLineHeight(0), getLineHeight(1));
                // Nothing is drawn when the merged line falls wholly outside the area vertically.
                if (lineTop >= bottom || lineTop + height < areaY) {
                    return;
                }

                element.set(surface, textX, right, content, getLineStart(0), getLineEnd(1), left, lineTop + offset, getLineWidth(0) + getLineWidth(1), fonts, indices, glyphHandles, glyphWidthTable, textureCache, elementFlag, elementOption, drawMode);
                TextLayout.alignLine(element, getLineFlags(0), font);
            } else {
                for (line = 0; line < lines; ++line) {
                    font = getFontOrDefault(line, defaultFont);
                    offset = getLineOffset(line);
                    height = getLineHeight(line);
                    if (lineTop >= bottom) {
                        break;
                    }

                    if (lineTop + height >= areaY) {
                        element.set(surface, textX, right, content, getLineStart(line), getLineEnd(line), left, lineTop + offset, getLineWidth(line), fonts, indices, glyphHandles, glyphWidthTable, textureCache, elementFlag, elementOption, drawMode);
                        TextLayout.alignLine(element, getLineFlags(line), font);
                    }

                    // Each line advances by its height plus a gap of one, matching
                    // getScrollHeight.
                    lineTop += height + 1;
                }
            }
        } finally {
            if (clipState != null) {
                surface.restoreClip(clipState);
            }

        }

    }

    public StyleDefinition getSource() {
        return source;
    }

    public ResourceCache getTextureCache() {
        return textureCache;
    }
}
