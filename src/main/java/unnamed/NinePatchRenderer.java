/*
 * Paints a rectangle framed by up to eight border pieces and a tiled center, each piece a Drawable
 * looked up in a ResourceCache by id and drawn with a frame number. paintBorders places the four
 * corners, then tiles the right, left, bottom and top edges between them, shrinking row, column
 * and band bounds after each piece so later pieces are clipped away from earlier ones; the center
 * fills what those bounds leave. The center and the single-image variants all end in
 * paintTileRegion, which repeats one frame across an area inside a clip region. A piece id of -1
 * skips that piece.
 */
package unnamed;

public class NinePatchRenderer {
    /**
     * Sums the widest of frames 0, 3 and 6 with the widest of frames 2, 5 and 8; if no drawable is
     * loaded the result is 0.
     */
    public static int getBorderSize(ResourceCache cache, int id) {
        int left = 0;
        int right = 0;
        Drawable drawable = CacheEntryLoader.loadDrawable(cache, id, (Object) null);
        if (drawable != null) {
            left = Math.max(left, drawable.getWidth(0));
            left = Math.max(left, drawable.getWidth(3));
            left = Math.max(left, drawable.getWidth(6));
            right = Math.max(right, drawable.getWidth(2));
            right = Math.max(right, drawable.getWidth(5));
            right = Math.max(right, drawable.getWidth(8));
        }

        return left + right;
    }

    /**
     * Draws the four corners first, then tiles the edges between them and finally fills the remaining center.
     */
    public static void paintBorders(Surface surface, int x, int y, int width, int height, int offsetX, int offsetY, int areaWidth, int areaHeight, ResourceCache cache, int centerId, int centerFrame, int topLeftId, int topLeftFrame, int topId, int topFrame, int topRightId, int topRightFrame, int leftId, int leftFrame, int rightId, int rightFrame, int bottomLeftId, int bottomLeftFrame, int bottomId, int bottomFrame, int bottomRightId, int bottomRightFrame, boolean clip) {
        // Twelve bounds start as the full rectangle: band bounds used by the edges, and per-row
        // and per-column spans that the corners cut down. With x 0, width 100 and a 10-pixel
        // bottom-right corner, bottomRowRight drops to 90 and rightColumnBottom to y + height -
        // 10.
        int bandTop = y;
        int bandBottom = y + height;
        int bandLeft = x;
        int bandRight = x + width;
        int topRowLeft = x;
        int topRowRight = x + width;
        int bottomRowLeft = x;
        int bottomRowRight = x + width;
        int leftColumnTop = y;
        int leftColumnBottom = y + height;
        int rightColumnTop = y;
        int rightColumnBottom = y + height;
        // When clip is true and clipRect refuses the outer rectangle, corners and edges are
        // skipped, but the center below is still painted from the unshrunk bounds.
        if (!clip || surface.clipRect(x, y, width, height)) {
            // loadedId and drawable carry over between pieces, so consecutive pieces with the same
            // id reuse one loaded Drawable instead of loading it again.
            int loadedId = -1;
            Drawable drawable = null;
            // The clock in milliseconds, masked to a non-negative int, is passed to every draw of
            // this call.
            int time = (int) System.currentTimeMillis() & Integer.MAX_VALUE;
            if (bottomRightId != -1) {
                if (loadedId != bottomRightId) {
                    drawable = null;
                }

                if (drawable == null) {
                    drawable = CacheEntryLoader.loadDrawable(cache, bottomRightId, (Object) null);
                }

                // A Drawable that supports timing is skipped when its frame is -1; one without
                // timing is drawn with whatever frame is given.
                if (drawable != null && (!drawable.supportsTiming() || bottomRightFrame != -1)) {
                    loadedId = bottomRightId;
                    int tileWidth = drawable.getWidth(bottomRightFrame);
                    int tileHeight = drawable.getHeight(bottomRightFrame);
                    if (tileWidth > 0 && tileHeight > 0) {
                        // The bottom-right corner is drawn first with no clip of its own, anchored
                        // to the rectangle's bottom-right; it then cuts its width off the bottom
                        // row and its height off the right column.
                        drawable.draw(surface, bottomRightFrame, time, x + width - tileWidth, y + height - tileHeight);
                        bottomRowRight -= tileWidth;
                        rightColumnBottom -= tileHeight;
                    }
                }
            }

            if (bottomLeftId != -1) {
                if (loadedId != bottomLeftId) {
                    drawable = null;
                }

                if (drawable == null) {
                    drawable = CacheEntryLoader.loadDrawable(cache, bottomLeftId, (Object) null);
                }

                if (drawable != null && (!drawable.supportsTiming() || bottomLeftFrame != -1)) {
                    loadedId = bottomLeftId;
                    int tileWidth = drawable.getWidth(bottomLeftFrame);
                    int tileHeight = drawable.getHeight(bottomLeftFrame);
                    if (tileWidth > 0 && tileHeight > 0) {
                        // Clipped to the bottom row span left by the first corner, so it cannot
                        // overdraw the bottom-right corner; the spans shrink even if this clip is
                        // refused.
                        if (surface.clipRect(bottomRowLeft, leftColumnTop, bottomRowRight - bottomRowLeft, leftColumnBottom - leftColumnTop)) {
                            drawable.draw(surface, bottomLeftFrame, time, x, y + height - tileHeight);
                        }

                        bottomRowLeft += tileWidth;
                        leftColumnBottom -= tileHeight;
                    }
                }
            }

            if (topRightId != -1) {
                if (loadedId != topRightId) {
                    drawable = null;
                }

                if (drawable == null) {
                    drawable = CacheEntryLoader.loadDrawable(cache, topRightId, (Object) null);
                }

                if (drawable != null && (!drawable.supportsTiming() || topRightFrame != -1)) {
                    loadedId = topRightId;
                    int tileWidth = drawable.getWidth(topRightFrame);
                    int tileHeight = drawable.getHeight(topRightFrame);
                    if (tileWidth > 0 && tileHeight > 0) {
                        // Clipped to the right column above the bottom-right corner, so the two
                        // right corners do not overlap.
                        if (surface.clipRect(topRowLeft, rightColumnTop, topRowRight - topRowLeft, rightColumnBottom - rightColumnTop)) {
                            drawable.draw(surface, topRightFrame, time, x + width - tileWidth, y);
                        }

                        topRowRight -= tileWidth;
                        rightColumnTop += tileHeight;
                    }
                }
            }

            if (topLeftId != -1) {
                if (loadedId != topLeftId) {
                    drawable = null;
                }

                if (drawable == null) {
                    drawable = CacheEntryLoader.loadDrawable(cache, topLeftId, (Object) null);
                }

                if (drawable != null && (!drawable.supportsTiming() || topLeftFrame != -1)) {
                    loadedId = topLeftId;
                    int tileWidth = drawable.getWidth(topLeftFrame);
                    int tileHeight = drawable.getHeight(topLeftFrame);
                    if (tileWidth > 0 && tileHeight > 0) {
                        // Clipped by the spans the other three corners left, keeping clear of the
                        // top-right and bottom-left corners.
                        if (surface.clipRect(topRowLeft, leftColumnTop, topRowRight - topRowLeft, leftColumnBottom - leftColumnTop)) {
                            drawable.draw(surface, topLeftFrame, time, x, y);
                        }

                        topRowLeft += tileWidth;
                        leftColumnTop += tileHeight;
                    }
                }
            }

            if (rightId != -1) {
                if (loadedId != rightId) {
                    drawable = null;
                }

                if (drawable == null) {
                    drawable = CacheEntryLoader.loadDrawable(cache, rightId, (Object) null);
                }

                if (drawable != null && (!drawable.supportsTiming() || rightFrame != -1)) {
                    loadedId = rightId;
                    int tileWidth = drawable.getWidth(rightFrame);
                    int tileHeight = drawable.getHeight(rightFrame);
                    // The right edge fills the right column between its corners and narrows the
                    // band by its width only when the clip is accepted.
                    if (tileWidth > 0 && tileHeight > 0 && surface.clipRect(bandLeft, rightColumnTop, bandRight - bandLeft, rightColumnBottom - rightColumnTop)) {
                        int tileX = x + width - tileWidth;

                        // Tiles step down from the top of the span and the last one may run past
                        // rightColumnBottom, where the clip cuts it; a 50-pixel span with 16-pixel
                        // tiles draws at 0, 16, 32 and 48 below its top.
                        for (int tileY = rightColumnTop; tileY < rightColumnBottom; tileY += tileHeight) {
                            drawable.draw(surface, rightFrame, time, tileX, tileY);
                        }

                        bandRight -= tileWidth;
                    }
                }
            }

            if (leftId != -1) {
                if (loadedId != leftId) {
                    drawable = null;
                }

                if (drawable == null) {
                    drawable = CacheEntryLoader.loadDrawable(cache, leftId, (Object) null);
                }

                if (drawable != null && (!drawable.supportsTiming() || leftFrame != -1)) {
                    loadedId = leftId;
                    int tileWidth = drawable.getWidth(leftFrame);
                    int tileHeight = drawable.getHeight(leftFrame);
                    // The left edge is clipped to the band already narrowed by the right edge, so
                    // the two edges do not overlap on a narrow rectangle.
                    if (tileWidth > 0 && tileHeight > 0 && surface.clipRect(bandLeft, leftColumnTop, bandRight - bandLeft, leftColumnBottom - leftColumnTop)) {
                        int tileX = x;

                        for (int tileY = leftColumnTop; tileY < leftColumnBottom; tileY += tileHeight) {
                            drawable.draw(surface, leftFrame, time, tileX, tileY);
                        }

                        bandLeft += tileWidth;
                    }
                }
            }

            if (bottomId != -1) {
                if (loadedId != bottomId) {
                    drawable = null;
                }

                if (drawable == null) {
                    drawable = CacheEntryLoader.loadDrawable(cache, bottomId, (Object) null);
                }

                if (drawable != null && (!drawable.supportsTiming() || bottomFrame != -1)) {
                    loadedId = bottomId;
                    int tileWidth = drawable.getWidth(bottomFrame);
                    int tileHeight = drawable.getHeight(bottomFrame);
                    // The bottom edge tiles across the bottom row between its corners, aligned to
                    // the rectangle's bottom, then lifts bandBottom so the top edge stays above
                    // it.
                    if (tileWidth > 0 && tileHeight > 0 && surface.clipRect(bottomRowLeft, bandTop, bottomRowRight - bottomRowLeft, bandBottom - bandTop)) {
                        int tileY = y + height - tileHeight;

                        for (int tileX = bottomRowLeft; tileX < bottomRowRight; tileX += tileWidth) {
                            drawable.draw(surface, bottomFrame, time, tileX, tileY);
                        }

                        bandBottom -= tileHeight;
                    }
                }
            }

            if (topId != -1) {
                if (loadedId != topId) {
                    drawable = null;
                }

                if (drawable == null) {
                    drawable = CacheEntryLoader.loadDrawable(cache, topId, (Object) null);
                }

                if (drawable != null && (!drawable.supportsTiming() || topFrame != -1)) {
                    int tileWidth = drawable.getWidth(topFrame);
                    int tileHeight = drawable.getHeight(topFrame);
                    // The top edge runs last, so it sets no loadedId; it lowers bandTop for the
                    // center.
                    if (tileWidth > 0 && tileHeight > 0 && surface.clipRect(topRowLeft, bandTop, topRowRight - topRowLeft, bandBottom - bandTop)) {
                        int tileY = y;

                        for (int tileX = topRowLeft; tileX < topRowRight; tileX += tileWidth) {
                            drawable.draw(surface, topFrame, time, tileX, tileY);
                        }

                        bandTop += tileHeight;
                    }
                }
            }
        }

        if (centerId != -1) {
            // The center is the intersection of every shrunk bound: with width 100, 10-pixel
            // corners and 8-pixel side edges, left becomes max(8, 10, 10) = 10 and right min(92,
            // 90, 90) = 90.
            int centerLeft = Math.max(bandLeft, Math.max(topRowLeft, bottomRowLeft));
            int centerRight = Math.min(bandRight, Math.min(topRowRight, bottomRowRight));
            int centerTop = Math.max(bandTop, Math.max(leftColumnTop, rightColumnTop));
            int centerBottom = Math.min(bandBottom, Math.min(leftColumnBottom, rightColumnBottom));
            int centerWidth = centerRight - centerLeft;
            int centerHeight = centerBottom - centerTop;
            if (surface.clipRect(centerLeft, centerTop, centerWidth, centerHeight)) {
                // The tiling area starts at the center minus the offsets, so a nonzero offset
                // shifts the tile pattern while the clip keeps it inside the center.
                paintBordersRegion(surface, centerLeft, centerTop, centerWidth, centerHeight, centerLeft - offsetX, centerTop - offsetY, areaWidth, areaHeight, cache, centerId, centerFrame, clip);
            }
        }

    }

    public static void paintBordersSliced(Surface surface, int x, int y, int width, int height, ResourceCache cache, int centerId, int centerFrame, int topLeftId, int topLeftFrame, int topId, int topFrame, int topRightId, int topRightFrame, int leftId, int leftFrame, int rightId, int rightFrame, int bottomLeftId, int bottomLeftFrame, int bottomId, int bottomFrame, int bottomRightId, int bottomRightFrame, boolean clip) {
        // Offsets of 0 and an area of width by height start the center tiles at the center's
        // top-left corner.
        paintBorders(surface, x, y, width, height, 0, 0, width, height, cache, centerId, centerFrame, topLeftId, topLeftFrame, topId, topFrame, topRightId, topRightFrame, leftId, leftFrame, rightId, rightFrame, bottomLeftId, bottomLeftFrame, bottomId, bottomFrame, bottomRightId, bottomRightFrame, clip);
    }

    public static void paintBordersFull(Surface surface, int x, int y, int width, int height, ResourceCache cache, int id, int frame, boolean clip) {
        // Uses the rectangle both as clip region and as tiling area, so one image fills it.
        paintBordersRegion(surface, x, y, width, height, x, y, width, height, cache, id, frame, clip);
    }

    public static void paintBordersRegion(Surface surface, int clipX, int clipY, int clipWidth, int clipHeight, int areaX, int areaY, int areaWidth, int areaHeight, ResourceCache cache, int id, int frame, boolean clip) {
        // When the load yields null, paintTileRegion draws nothing.
        Drawable drawable = CacheEntryLoader.loadDrawable(cache, id, (Object) null);
        paintTileRegion(surface, clipX, clipY, clipWidth, clipHeight, areaX, areaY, areaWidth, areaHeight, drawable, frame, clip);
    }

    public static void paintTile(Surface surface, int x, int y, int width, int height, Drawable drawable, int frame, boolean clip) {
        paintTileRegion(surface, x, y, width, height, x, y, width, height, drawable, frame, clip);
    }

    public static void paintTileRegion(Surface surface, int clipX, int clipY, int clipWidth, int clipHeight, int areaX, int areaY, int areaWidth, int areaHeight, Drawable drawable, int frame, boolean clip) {
        if (drawable != null && (!drawable.supportsTiming() || frame != -1)) {
            // The clip rectangle is the overlap of the area and the given clip region; clipRect is
            // called only when clip is true.
            int left = Math.max(areaX, clipX);
            int right = Math.min(areaX + areaWidth, clipX + clipWidth);
            int top = Math.max(areaY, clipY);
            int bottom = Math.min(areaY + areaHeight, clipY + clipHeight);
            if (!clip || surface.clipRect(left, top, right - left, bottom - top)) {
                int time = (int) System.currentTimeMillis() & Integer.MAX_VALUE;
                int tileWidth = drawable.getWidth(frame);
                int tileHeight = drawable.getHeight(frame);
                // Frames with zero or negative size are skipped, which also keeps the loops from
                // stepping by zero.
                if (tileWidth > 0 && tileHeight > 0) {
                    int originX = drawable.getXOffset(frame);
                    int originY = drawable.getYOffset(frame);
                    // Tiles start at the area's corner shifted back by the frame's offsets and
                    // step by the frame size until they pass the area's end; areaX 0, width 50,
                    // 16-pixel tiles and offset 0 give columns at 0, 16, 32 and 48, the last
                    // reaching past 50.
                    int startX = areaX - originX;
                    int startY = areaY - originY;
                    int endX = areaX + areaWidth - originX;
                    int endY = areaY + areaHeight - originY;

                    for (int tileY = startY; tileY < endY; tileY += tileHeight) {
                        for (int tileX = startX; tileX < endX; tileX += tileWidth) {
                            drawable.draw(surface, frame, time, tileX, tileY);
                        }
                    }

                }
            }
        }
    }
}
