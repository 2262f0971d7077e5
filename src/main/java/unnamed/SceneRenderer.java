package unnamed;

/**
 * Translation animations processor.
 */
public class SceneRenderer implements Updatable {

    private Bitmap buffer;
    
    private Drawable background;
    
    /**
     * An image of the bottom form.
     */
    private Bitmap bottomImage;

    /**
     * An image of the top form.
     */
    private Bitmap topImage;
    
    /**
     * Slide transition length in milliseconds.
     */
    private static int frameDelay = 200;
    
    /**
     * The display to which this processor is attached.
     */
    UiController owner;
    
    /**
     * A drawer bound to the display on which background and top images are drawn
     * during the animation.
     */
    Platform graphics;
    
    ResourceCache effects;
    
    /**
     * The horizontal direction flag.
     */
    private int deltaX;
    
    /**
     * The vertical direction flag.
     */
    private int deltaY;
    
    private int holdFrames;
    
    private long startTime;
    
    private int anchorX;

    private int anchorY;

    private int pendingCount;

    /**
     * <code>true</code> is the display content has changed.
     */
    public boolean dirty;

    private int frameCount;
    
    private boolean needsStart;
    
    private long startTime2;
    
    /**
     * <code>true</code> while the transition animation is running.
     */
    private boolean fading;

    private boolean dirty2 = true;

    private boolean flushRequested;
   
    public int colorA = 0x90FF90;
        
    public int colorB = 0x409040;
        
    public int colorC = 0x102010;

    private int startStamp;
    
    /**
     * Creates a new processor for the specified display.
     *
     * @param owner the display.
     */
    public SceneRenderer(UiController owner) {
        this.owner = owner;
        this.graphics = owner.getPlatform();
        this.effects = owner.getCache();

        // 256 entries fill the 16 by 16 tile, all with one value; the tile is laid behind hidden
        // popups.
        int[] colors = new int[256];
                
        for(int i = 0; i < colors.length; i++) {
            colors[i] = 0x99000000;
        }
        buffer = graphics.decodeInts(colors, 16, 16);
        
        background = new StaticImage(buffer);
    }

    public void stop() {
    }
    
    /**
     * Disposes the top and bottom images used by this animation during its
     * execution.
     */
    private synchronized void disposeImages() {
        if (topImage != null) {
            graphics.release(topImage);
            topImage = null;
        }
        if (bottomImage != null) {
            graphics.release(bottomImage);
            bottomImage = null;
        }
    }
    
    /**
     * Snapshots both forms into off-screen buffers and arms the slide, which starts on the next
     * paint. With Flags.pageSlides off, only the old images are released.
     */
    public synchronized void startSlide(Node2 top, int dx, int dy,
			Node2 bottom) {
		this.disposeImages(); // Dispose leftovers from the last animation,
		// if any,
		// before creating new images.
		if (Flags.pageSlides) {
			// Create the image of the bottom form.
			if (bottom != null) {
				bottomImage = graphics.createBuffer(graphics.getScreenWidth(), graphics.getScreenHeight());
				renderScene(bottomImage.getOwner(), bottom, 0, 0, startStamp);
			}

			// Create the image of the top form.
			if (top != null) {
				topImage = graphics.createBuffer(graphics.getScreenWidth(), graphics.getScreenHeight());
				renderScene(topImage.getOwner(), top, 0, 0, startStamp);
			}

			// Start the animation.
			this.frameCount = 0;
			this.deltaX = dx;
			this.deltaY = dy;
			this.needsStart = true;
		}
    }
    
    public void transferSimple(Node2 node, int x, int y) {
        synchronized(this) {
        this.holdFrames = 300;
        this.startTime = 0;
        this.anchorX = x;
        this.anchorY = y;
        node.clearRedrawFlags();
        }
    }

    
    public boolean isActive() {
        return isAnimating();
    }
    
    /**
     * Determines if any animation is in progress.
     * 
     * @return {@code true} if a transition, pending work, a dirty display or
     * an animating form needs further drawing; {@code false} otherwise.
     */
    public boolean isAnimating() {
        boolean isDirty = isDirty();
        boolean hasChildren = hasChildAnimating();
        return fading || (pendingCount > 0) || isDirty || hasChildren;
    }

    /**
     * Popups are checked from the top down. Any popup or top form with isScrolling keeps the
     * renderer active.
     */
    private boolean hasChildAnimating() {
        Container popups = owner.popupStack;
        for (int i = popups.size() - 1; i >= 0; i--) {
            Node2 child = popups.getEntry(i);
            if(child.isScrolling()) {
                return true;
            }
        }
        
        Node2 top = owner.getTopForm();

        if(top != null && top.isScrolling()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Determines whether continuous animation is needed on the display.
     *
     * @return {@code true} if the display needs periodic refresh, {@code false}
     * otherwise.
     */
    public boolean isDirty() {
        return dirty;
    }
    
    /**
     * Paints each widget at its canvas offset plus x and y. A null node gives an empty frame in
     * colour 0.
     */
    public static void renderScene(Surface g, Node2 node, int x, int y, int startStamp) {
        g.resetClip();
        
        if(node == null) {
            g.setColor(0);
            g.fillAll();
            return;
        }

        WidgetList components = node.getWidgets();
        int componentCount = components.getCount();
        
        g.resetClip();
        for (int i = 0; i < componentCount; i++) {

            ItemContainer widget = components.getItem(i);
            Rect ext = widget.canvasSize;
            
            int gx = x + ext.left;
            int gy = y + ext.top;
            
            widget.paint(g,
                    gx, gy, ext.width, ext.height,
                    gx, gy, ext.width, ext.height,
                    gx, gy, ext.width, ext.height,
                    true, true, true, true, true, startStamp, 0, 0);
        }
    }
    
    public void paint(Surface view) {

        view.resetClip();
        
        this.dirty = false;
        long utc = System.currentTimeMillis();
        // Low 31 bits of the clock, so the stamp is never negative.
        int startStamp = (int)(utc & 0x7FFFFFFF);
        this.startStamp = startStamp;
        
        effects.view = null;
        
        synchronized(this) {
        
        Node2 top = owner.getTopForm();
        
        // An inactive owner gets only the clear above.
        if(!owner.isActive()) {
            return;
        }

        if(top == null) {
            view.resetClip();
            view.setColor(0);
            view.fillAll();
            return;
        }

        // process page animation
    animation: {
    if(!Flags.pageSlides) {
        fading = false;
    } else {
        if (needsStart)
        {
        // The clock starts at the first frame after startSlide, not when startSlide was called.
        startTime2 = System.currentTimeMillis();
            needsStart = false;
        fading = true;
        }
        if (fading) {
        int MAXTIME = frameDelay;
        int timepoint = DataUtils.clamp(
            (int)  (System.currentTimeMillis() - startTime2) , 0, MAXTIME);
        // The end position is drawn for three frames (frameCount 0, 1, 2); the fourth releases the
        // images and ends the fade.
        if (timepoint==MAXTIME) {
            if (frameCount > 2) {
                disposeImages();
                fading = false;
                break animation;
            }
            frameCount++;
        }
        int ml = deltaX * view.getWidth();
        // Quadratic ease-in: a 240-pixel width with deltaX 1 at 100 of 200 ms gives
        // 240*100*100/200/200 = 60.
        int lx = ml*timepoint*timepoint/MAXTIME/MAXTIME;

        int mh = deltaY * view.getHeight();
        int ly = mh*timepoint*timepoint/MAXTIME/MAXTIME;

        
        view.resetClip();
        if (bottomImage != null) {
            view.drawSprite(bottomImage, lx, ly);
        }
        if (topImage != null) {
            // The top image starts one full span away and reaches 0 when the bottom image has
            // moved the full span.
            view.drawSprite(topImage, -ml + lx, -mh + ly);
            }
            graphics.isDirty();
        // While fading, page and progress bar rendering are skipped.
        return;
        }
    }
    }
            
    // render current page
    if (!fading && top != null) {
        Container popups = owner.popupStack;
        int popupCount = popups.size();
        
        top.markPressed();
        renderScene(view, top, 0, 0, startStamp);
        for (int i = 0; i < popupCount; i++) {

            Node2 form = popups.getEntry(i);
            // A hidden popup has the dim tile stretched over the whole view before it is drawn.
            if(form.isHidden()) {
                view.resetClip();
                NinePatchRenderer.paintTile(view, 0, 0, view.getWidth(), view.getHeight(), this.background, 0xFFFFFFFF, false);
            }
            form.markPressed();
            renderScene(view, form, 0, 0, startStamp);
        }
        
        // Any form with pending work keeps dirty set, which keeps isAnimating true.
        boolean isDirty = top.stepScroll();
        for (int i = 0; i < popupCount; i++) {
            Node2 form = popups.getEntry(i);
            isDirty |= form.stepScroll();
        }
        
        this.dirty = isDirty;
        
        // Set by tick; unused objects are freed once, on the next full page render.
        if(flushRequested) {
            flushRequested = false;
            effects.freeUnusedObjects();
        }
        
        
    } else {
        view.resetClip();
        view.setColor(0x00FF00FF);
        view.fillAll();
    }

    // render progress bars
    if(top.isExtended()) {

        int x = top.getLeft();
        int y = top.getTop();
        int w = top.getWidth();
        int h = top.getHeight();
        WidgetStyle skinNormal = top.getSkinNormal();
        WidgetStyle skinFocused = top.getSkinFocused();
        
        // Skins are looked up once and cached on the form. A failed lookup leaves null, and that
        // layer is skipped.
        if(skinNormal == null) {
            try {
                skinNormal = top.getHost().getSlot().getCurrentSheet().findItem(top.getHandler());
                top.setSkinNormal(skinNormal);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    
        if(skinFocused == null) {
            try {
                skinFocused = top.getHost().getSlot().getCurrentSheet().findItem(top.getArgument());
                top.setSkinFocused(skinFocused);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
        
        int pw = 0;
        
        boolean updateNeeded = false;
        
        int e = 0;
        int speed = 0;
        int ww;
        
        Widget listener = owner.getDevice();
        ServerConnection stub = listener.hasSession() ? listener.getSession() : null;
        
        if(stub != null) {
        // The highest slot with a positive count supplies the total e and the received amount
        // speed.
        for(int i = 2; i >= 0; i--) {
            ww = stub.getPacketLength(i);
            if(ww > 0) {
                e = ww;
                speed = stub.getReceived(i);
                break;
            }
        }
        }
        
        if(effects.requested > 0) {
            updateNeeded = true;
            pw = w * effects.completed / effects.requested;
            
            if(e > 0) {
                // Interpolates toward the next step by the received share. With w=200,
                // completed=1, requested=4, e=1000, speed=250: (100*250 + 50*750)/1000 = 62.
                pw = (w * (effects.completed + 1) / effects.requested * speed + pw * (e - speed)) / e;
            }
            
        } else if(e > 0) {
            updateNeeded = true;
            // With no effects requested, the bar is the received share: w=200, speed=250, e=1000
            // gives 50.
            pw = w * speed / e;
        }
        
        if(pw > w) {
            pw = w;
        }
        if(!updateNeeded && top.isModified()) {
            updateNeeded = true;
            // Once marked modified, a form with no progress source keeps a full bar.
            pw = w;
        }
        
        if(updateNeeded) {
            top.setModified(true);

            int border = h / 40;
            
            view.resetClip();
            
            if(skinNormal != null) {

                int index = -1;
                int low = skinNormal.getSizeLow();
                if (low != -1) {
                    index = skinNormal.getOwner().getHandle(low);
                }
                ViewNode.drawSprite(skinNormal.getDefinition().getOwner(), index, 0, null, x, y, w, h, view);
                this.graphics.setBounds(x, y, x + w, y + h);
                
            }
            
            if(skinFocused != null) {

                int index2 = -1;
                int low = skinFocused.getSizeLow();
                if (low != -1) {
                    index2 = skinFocused.getOwner().getHandle(low);
                }

                int min = NinePatchRenderer.getBorderSize(effects, index2);

                // Fill width is the skin's border size plus pw scaled over the rest; w must be
                // nonzero. w=200, border 10, pw=50 gives 10 + 50*190/200 = 57.
                min = min + ((pw * (w - min)) / w);
                ViewNode.drawSprite(skinFocused.getDefinition().getOwner(), index2, 0, null, x, y, min, h, view);
                
            }
        }
        
    }
            
        }
    }
    
    
    public void reset() {
        this.dirty2 = true;
    }

    public Object getLock() {
    
        return this;
    }

    public synchronized void requestFlush() {
        // Only requests the flush; the work happens in the next paint.
        this.flushRequested = true;
    }

    /**
     * False without an owner; otherwise true only while the top form is extended.
     */
    public boolean isTopFormExtended() {
        if(owner == null) {
            return false;
        }
        Node2 page = owner.getTopForm();
        return (page != null && page.isExtended());
    }
}
