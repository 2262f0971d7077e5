/*
 * Runs the application's screen: it owns a server session, a page controller and a scene renderer,
 * and routes platform callbacks (paint, ticks, keys, pointer and connection events) to them.
 * Startup happens inside paint: early frames tile a background while the frame rate is measured
 * for about a second, then the rate is saved and loadOffline reads a stored or bundled page or
 * asks the server for the home page, after which paint hands each frame to the renderer and
 * overlays a progress bar. Incoming packets are decoded by type in onPacket. Styles are looked up
 * in the store, then in bundled resources, then requested from the server, with stylesAsked
 * preventing duplicate requests. Every paint call ends by waking threads blocked in waitForFrame.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class AppCanvas implements Screen, Widget, ContextProvider, EventSink {

    /**
     * Milliseconds that must pass after the first accepted poll of a held key before canRepeat
     * allows the second one (checked while repeatCount is 1).
     */
    public int firstRepeatDelay = 250;
    /**
     * Milliseconds required between later accepted polls, once repeatCount is 2 or more.
     */
    public int repeatDelay = 50;

    /**
     * Key bits as the polling side sees them; paint copies keyState here once per frame, so a
     * press or release becomes pollable only after the next painted frame.
     */
    private int stateBits;
    /**
     * Live key bits, set and cleared directly by keyPressed and keyReleased.
     */
    private int keyState;
    /**
     * Selects the bits of stateBits that pollKeys returns; keys whose table mask overlaps it are
     * polled instead of being forwarded on press.
     */
    public int keyMask = 30;
    /**
     * Number of polls accepted since the masked key state last dropped to zero or clearKeys ran; 0
     * means the next poll is accepted at once.
     */
    private int repeatCount;
    private long lastRepeatTime;
    
    private Platform platform;
    private ServerConnection session;
    private boolean paused;
    private boolean started;
    /**
     * Counts style requests and completions for the progress bar; its generation counter is
     * advanced once per painted frame.
     */
    private ResourceCache styleSync;
    /** Ids of styles asked for on this connection that have not arrived yet. */
    private final Hashtable stylesAsked = new Hashtable();
    private ScriptSerializer resourcePool;
    private Report messageQueue;
    /**
     * Incremented under lock by notifyWake, so a caller of waitForFrame can compare values to see
     * whether a wake happened.
     */
    private int wakeCount = 0;
    /**
     * Monitor used only by waitForFrame and notifyWake.
     */
    private final Object lock = new Object();
    private UiController pageView;
    private Updatable sceneRenderer;
    private String langCode;
    private long sessionStart;
    /**
     * Set by keyPressed; cleared at the start of loadOffline and again when it fails.
     */
    public boolean keyDown = false;
    private boolean initFailed;
    /**
     * Distance in pixels from the press point, on either axis, beyond which a drag commits;
     * sizeChanged recomputes it.
     */
    public int dragThreshold = 64;
    /**
     * Milliseconds a press must be held before the drag commits without any movement.
     */
    public int longPressTime = 650;
    public int doubleClickTime = 800;
    public int flickDistance = 125;
    /**
     * Set from the first cs value each time saveSyncState runs.
     */
    private long csId;
    private long dsId;
    private String localAddress;
    /**
     * Maps names to KeyValueStore instances from openStore; every access holds this table's own
     * monitor.
     */
    private final Hashtable styleCache = new Hashtable();
    /**
     * Last cs values read by loadSyncState from "sd_cs"; saveSyncState compares new values against
     * them and sendStatus reports them.
     */
    private long csValueA = 0L;
    private long csValueB = 0L;
    private long csValueC = 0L;
    /**
     * Last dse values read by loadSyncState; the first one decides whether saveSyncState rewrites
     * "sd_dsl" and "sd_dse".
     */
    private long dseFirst = 0L;
    private long dseSecond = 0L;
    private long dseThird = 0L;
    private boolean updateNeeded;
    /**
     * Becomes true once the frame rate has been measured; from then on paint has called
     * loadOffline exactly once.
     */
    private boolean fpsDone;
    private long fpsStartTime;
    private int frameCount;
    /**
     * A 6 by 6 buffer filled once in the constructor; fpsImage wraps it and renderBackground tiles
     * it over the screen.
     */
    private Bitmap offscreenImage;
    private StaticImage fpsImage;
    /**
     * Frame rate shown during the splash period; it is set only by a measurement, not from the
     * stored value.
     */
    private int fpsDisplay;
    private int fpsValue;
    /**
     * Five seconds after construction; while the clock is before it, paint draws the measured
     * frame rate in the top left corner.
     */
    private long splashEnd;
    /**
     * Static, so it is shared by all instances; it advances once per frame in which the busy
     * indicator is drawn.
     */
    private static int animFrame;
    private long lastFrameTime = System.currentTimeMillis();
    /**
     * Last pressed key code and character; keyReleased clears them only when the released code
     * matches.
     */
    public int keyCode = 0;
    public char keyChar = '\0';
    long dragStartTime;
    boolean dragging;
    boolean dragCommitted;
    /**
     * Pointer position from the previous event, used to compute per-event deltas.
     */
    int dragX;
    int dragY;
    int dragStartX;
    int dragStartY;
    int dragFlags;
    boolean dragAccepted;
    /**
     * Largest distance from the press point reached so far on each axis, compared against
     * dragThreshold.
     */
    int maxDragX;
    int maxDragY;


    /**
     * The page controller must exist before the serializer and the scene renderer are built on it,
     * and the renderer is then handed back to the controller.
     */
    public AppCanvas(Platform platform) {
        this.platform = platform;
        this.messageQueue = new Report(false, true);
        this.session = this.platform.openSession(this);
        this.loadLang();
        this.styleSync = new ResourceCache(platform, this);
        this.pageView = new UiController(this);
        // The controller resolves the resource urls of the scripts this serializer reads.
        this.resourcePool = ScriptSerializer.create(this.pageView);
        this.sceneRenderer = new SceneRenderer(this.pageView);
        this.pageView.setRenderer(this.sceneRenderer);
        // A stored rate is used only when at least four bytes are present. fpsDone still starts
        // false, so the rate is measured again on every start.
        byte[] bytes = this.platform.getStore().load("fps");
        if (bytes != null && bytes.length >= 4) {
            this.fpsValue = IntBytes.readInt(bytes, 0);
        }

        this.offscreenImage = platform.createBuffer(6, 6);
        Surface surface = this.offscreenImage.getOwner();
        surface.setColor(1073741824);
        surface.fillAll();
        this.fpsImage = new StaticImage(this.offscreenImage);
        this.splashEnd = System.currentTimeMillis() + 5000L;
    }

    /**
     * Any exception from the renderer is reported as not hidden.
     */
    public boolean isAnimating() {
        try {
            return this.sceneRenderer.isActive();
        } catch (Throwable e) {
            return false;
        }
    }

    private void loadLang() {
        // With nothing stored langCode stays null, and saveLang then removes the key rather than
        // storing it.
        byte[] bytes = this.platform.getStore().load("cfg_lang");
        if (bytes != null) {
            this.langCode = DataUtils.bytesToString(bytes);
        }
        Log.println("loadLang: " + this.langCode);
    }

    private void saveLang() {
        if (this.langCode == null) {
            this.platform.getStore().remove("cfg_lang");
        } else {
            this.platform.getStore().store("cfg_lang", DataUtils.stringToBytes(this.langCode));
        }
        Log.println("saveLang: " + this.langCode);
    }

    public boolean isPaused() {
        return this.paused;
    }

    public Platform getPlatform() {
        return this.platform;
    }

    public boolean hasSession() {
        // The field is read once into a local, so closeSession nulling it between the null check
        // and isActive cannot cause a null dereference here.
        ServerConnection session = this.session;
        return session != null && session.isActive();
    }

    /**
     * Advances the session on every call. After closeSession() the session is null, so this must not be
     * called then.
     */
    public ServerConnection getSession() {
        this.session.connect();
        return this.session;
    }

    /**
     * Drops the session, so hasSession reports false afterwards.
     */
    public void closeSession() {
        if (this.session != null) {
            this.session.close();
        }

        this.session = null;
    }

    public int getWakeCount() {
        return this.wakeCount;
    }

    /**
     * Ends with the same renderer reset and unpause that resume performs.
     */
    public void repaint2() {
        TextUtils.formatMagnitude(1060L, ",", " ", "KMB");
        TextUtils.formatMagnitude(1065L, ",", " ", "KMB");
        this.sceneRenderer.reset();
        this.paused = false;
    }

    public void destroy() {
        // Teardown holds the monitor of the scene renderer's lock so it cannot interleave with
        // other code holding that monitor. paused is set before anything is closed.
        synchronized(this.sceneRenderer.getLock()) {
            this.paused = true;
            this.pageView.cancelInput();
            this.pageView.destroy();
            this.styleSync.dispose();
        }

        // Done outside the synchronized block so threads waiting in waitForFrame() are released after
        // teardown.
        this.notifyWake();
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.sceneRenderer.reset();
        this.paused = false;
    }

    public void sizeChanged(int width, int height) {
        this.pageView.resizeView(0, 0, width, height);
        // For example, a 480 by 800 screen gives max(64, 48) = 64, while 1080 by 1920 gives 108.
        this.dragThreshold = Math.max(64, Math.min(width, height) / 10);
    }

    public void loadOffline() {
        this.keyDown = false;

        try {
            // The viewport is set to the full screen before any page source is tried.
            this.pageView.setViewport(0, 0, this.platform.getScreenWidth(), this.platform.getScreenHeight());
            boolean loaded = false;

            try {
                // First source is the store. readPage receives both the stream and the raw bytes,
                // with true here where onPacket passes false.
                byte[] bytes = this.platform.getStore().load("pg_offline.f");
                if (bytes != null) {
                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
                    this.pageView.readPage(stream, bytes, true);
                    loaded = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (!loaded) {
                try {
                    // Reached only when the store had no page or reading it threw; the bundled
                    // resource is copied into a byte array so readPage gets bytes as on the store
                    // path.
                    InputStream is = this.platform.getResourceLoader().open("pg_offline.f");
                    if (is != null) {
                        DataInputStream stream = new DataInputStream(is);
                        byte[] bytes = new byte[stream.available()];
                        stream.readFully(bytes);
                        stream = new DataInputStream(new ByteArrayInputStream(bytes));
                        this.pageView.readPage(stream, bytes, true);
                        loaded = true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (!loaded) {
                // No stored page: request the home page from the server
                String appName = this.platform.getAppProperty("app-name");
                String homePage = this.platform.getAppProperty("home-page");
                if (appName != null && appName.length() > 0) {
                    // Request payload: app name, screen width and height as shorts, an empty
                    // string, a rectangle of 0, 0, width, height, the home page name, then a zero
                    // short.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(buffer);
                    out.writeUTF(appName);
                    out.writeShort(this.platform.getScreenWidth());
                    out.writeShort(this.platform.getScreenHeight());
                    out.writeUTF("");
                    out.writeShort(0);
                    out.writeShort(0);
                    out.writeShort(this.platform.getScreenWidth());
                    out.writeShort(this.platform.getScreenHeight());
                    out.writeUTF(homePage);
                    out.writeShort(0);
                    byte[] bytes = buffer.toByteArray();
                    buffer.reset();
                    // Sent as packet type 3 at high priority; getSession also advances the
                    // connection.
                    this.getSession().sendHigh(new Packet(3, bytes));
                }
            }

            // Reached only when nothing above threw; from the next frame paint takes the renderer
            // path.
            this.started = true;
        } catch (Throwable e) {
            // started stays false, so every later paint, with fpsDone already true, draws only the
            // blank fill.
            e.printStackTrace();
            this.sessionStart = 0L;
            this.initFailed = true;
            this.keyDown = false;
        }

    }

    /**
     * Blocks until the next notifyWake, from a finished frame or from destroy(). Callers can
     * compare getWakeCount() before and after to tell whether a wake occurred.
     */
    public void waitForFrame() {
        try {
            synchronized(this.lock) {
                this.lock.wait();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Counting and notifying under the same monitor that waitForFrame waits on means a waiter sees
     * the new count once it resumes.
     */
    private void notifyWake() {
        synchronized(this.lock) {
            ++this.wakeCount;
            this.lock.notifyAll();
        }
    }

    /**
     * Like tick but without advancing the page controller; failures are logged so the caller's
     * loop keeps running.
     */
    public void tickIdle() {
        try {
            BaseObject.updateAnimations();
            BaseObject.flushRepaints();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void tick() {
        try {
            BaseObject.updateAnimations();
            BaseObject.flushRepaints();
            // Read into a local and checked for null before the controller ticks.
            UiController pageView = this.pageView;
            if (pageView != null) {
                pageView.tick();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void paint(Surface surface) {
        try {
            if (this.started) {
                // Advanced once per frame drawn by the renderer, before painting.
                ++this.styleSync.generation;
                this.sceneRenderer.paint(surface);
                // The live key bits are latched once per frame. When the masked bits become zero,
                // repeat counting restarts, so the next press is accepted by the first poll.
                if (this.stateBits != this.keyState) {
                    this.stateBits = this.keyState;
                    if (this.getMaskedState() == 0) {
                        this.resetRepeat();
                    }
                }

                // The progress bar and busy dot are drawn only when the top form is not extended.
                if (!this.sceneRenderer.isTopFormExtended()) {
                    this.renderProgress(surface);
                }

                // During the splash period the number is drawn twice, once offset by one pixel in
                // a second colour, over the rendered frame.
                if (this.splashEnd > System.currentTimeMillis()) {
                    surface.resetClip();
                    surface.setColor(-16777216);
                    surface.drawText("" + this.fpsDisplay, 1, 1);
                    surface.setColor(-1);
                    surface.drawText("" + this.fpsDisplay, 0, 0);
                    return;
                }

                return;
            }

            // Measure the frame rate over the first second before loading the page
            if (!this.fpsDone) {
                // The first unstarted frame only records the start time; frames are counted from
                // the next call on.
                if (this.fpsStartTime == 0L) {
                    this.fpsStartTime = System.currentTimeMillis();
                    this.frameCount = 0;
                } else {
                    ++this.frameCount;
                    long elapsed = System.currentTimeMillis() - this.fpsStartTime;
                    if (elapsed >= 1000L) {
                        // Frames per second, rounded up: frameCount * 1000 / elapsed. For example,
                        // 30 frames over 1200 ms gives (30000 + 1199) / 1200 = 25, and 59 frames
                        // over exactly 1000 ms gives 59.
                        this.fpsDisplay = this.fpsValue = (int)(((long)this.frameCount * 1000L + elapsed - 1L) / elapsed);
                        // At 16 frames per second or fewer, three animation flags are turned off;
                        // for example 30 frames over 2000 ms gives 15 and disables them.
                        if (this.fpsValue <= 16) {
                            Flags.spriteAnimation = false;
                            Flags.elementMoves = false;
                            Flags.smoothScroll = false;
                        }

                        // Saved as four bytes, which the constructor reads back into fpsValue on
                        // the next start.
                        byte[] bytes = new byte[4];
                        IntBytes.writeInt(this.fpsValue, bytes, 0);
                        this.platform.getStore().store("fps", bytes);
                        this.fpsDone = true;
                        this.renderBlank(surface);
                        // The page is loaded on the painting thread, inside this frame.
                        this.loadOffline();
                        return;
                    }
                }

                // Until the measurement completes each frame shows the tiled background.
                this.renderBackground(surface);
                return;
            }

            // Reached after the measurement when loadOffline did not set started.
            this.renderBlank(surface);
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including early returns and exceptions. Threads blocked in
            // waitForFrame() are therefore released once per frame, and wakeCount advances.
            this.notifyWake();
            this.lastFrameTime = System.currentTimeMillis();
        }

    }

    private void renderBackground(Surface surface) {
        surface.resetClip();
        surface.setColor(0);
        surface.fillAll();
        NinePatchRenderer.paintTile(surface, 0, 0, this.platform.getScreenWidth(), this.platform.getScreenHeight(), this.fpsImage, -1, false);
    }

    public void invalidateAll() {
        // Covers the canvas height, which may differ from the screen height used elsewhere.
        this.platform.setBounds(0, 0, this.platform.getScreenWidth(), this.platform.getCanvasHeight());
    }

    private void renderProgress(Surface surface) {
        int width = this.platform.getScreenWidth();
        int height = this.platform.getScreenHeight();
        int barRow = 0;
        boolean barsShown = false;
        int barWidth = width;
        int fillWidth = 0;
        int total = 0;
        int slot = 0;
        ServerConnection session = this.session;
        if (session != null) {
            // Levels are tried from 2 down to 0, and the first with a non-zero packet length
            // supplies total and received bytes.
            for(int level = 2; level >= 0; --level) {
                total = session.getPacketLength(level);
                if (total > 0) {
                    slot = session.getReceived(level);
                    break;
                }
            }
        }

        // With styles pending the bar shows finished styles and moves through the next one as the
        // current packet arrives. For example width 240, requested 4, completed 1 gives 60; with
        // 500 of 1000 bytes received it becomes (60*500 + 120*500)/1000 = 90.
        int requested = this.styleSync.requested;
        if (requested > 0) {
            barRow = 2;
            barsShown = true;
            int completed = this.styleSync.completed;
            fillWidth = barWidth * completed / requested;
            if (total > 0) {
                fillWidth = (fillWidth * (total - slot) + barWidth * (completed + 1) / requested * slot) / total;
            }
        } else if (total > 0) {
            // Without pending styles the bar shows only packet progress; 250 of 1000 bytes on
            // width 240 gives 60.
            barRow = 2;
            barsShown = true;
            fillWidth = barWidth * slot / total;
        }

        if (barsShown) {
            // Bar height is one fortieth of the screen height; three rectangles are stacked, each
            // inset one pixel further from the top.
            int barHeight = height / 40;
            int barY = 0;
            surface.resetClip();
            surface.setColor(0);
            surface.fillRect(0, barY, barWidth, barHeight);
            surface.setColor(32768);
            surface.fillRect(0, barY + 1, barWidth, barHeight - 2);
            surface.setColor(65280);
            surface.fillRect(0, barY + 2, fillWidth, barHeight - 4);
        }

        // Busy indicator: a dot bouncing back and forth around the centre
        if (this.pageView.isInputLocked()) {
            surface.resetClip();
            int range = 10;
            // phase runs 0 to 19. The dot moves right for phases 0 to 10 and back for 11 to 19; on
            // a 240 wide screen dotStartX is 115, and phase 13 puts the dot at 122.
            int phase = animFrame++ % (2 * range);
            // The dot sits on row 2 when the bar is shown and on row 0 otherwise.
            int dotY = barRow;
            int dotStartX = width / 2 - range / 2;
            int dotX;
            if (phase <= range) {
                dotX = dotStartX + phase;
            } else {
                dotX = dotStartX + (2 * range - phase);
            }

            surface.setColor(8421504);
            surface.fillRect(dotX - 1, dotY - 1, 3, 3);
            surface.setColor(16777215);
            surface.fillRect(dotX, dotY, 1, 1);
        }

    }

    private void renderBlank(Surface surface) {
        surface.resetClip();
        surface.setColor(4210752);
        surface.fillAll();
    }

    private void resetRepeat() {
        this.repeatCount = 0;
        this.lastRepeatTime = 0L;
    }

    public int getMaskedState() {
        return this.stateBits & this.keyMask;
    }

    /**
     * For example, with the defaults a held key is accepted on the first poll, then again only
     * after more than 250 ms, then every time more than 50 ms have passed. A zero lastRepeatTime
     * counts as no time elapsed.
     */
    public boolean canRepeat() {
        if (this.getMaskedState() == 0) {
            return false;
        } else {
            long now = System.currentTimeMillis();
            if (this.repeatCount == 0) {
                return true;
            } else {
                int elapsed = this.lastRepeatTime == 0L ? 0 : (int)(now - this.lastRepeatTime);
                return this.repeatCount == 1 ? elapsed > this.firstRepeatDelay : elapsed > this.repeatDelay;
            }
        }
    }

    /**
     * Returns the masked key bits and counts a repeat only when one is due; otherwise returns 0.
     * getRepeatCount reports the count.
     */
    public int pollKeys() {
        if (this.canRepeat()) {
            ++this.repeatCount;
            this.lastRepeatTime = System.currentTimeMillis();
            return this.stateBits & this.keyMask;
        } else {
            return 0;
        }
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    /**
     * Clears both the latched and live bits, so a key still held is ignored until it is pressed
     * again.
     */
    public void clearKeys() {
        this.stateBits = 0;
        this.keyState = 0;
        this.resetRepeat();
    }

    public void keyPressed(int keyCode, char keyChar) {
        this.keyDown = true;
        this.keyCode = keyCode;
        this.keyChar = keyChar;

        // Key table entries are triples: key code, state mask, action
        int i;
        int mask;
        // The loop does not stop at a match, so a key code listed in several triples sets every
        // listed mask and may forward several actions.
        for(i = 0; i < KeyTables.keyCodes.length; i += 3) {
            if (keyCode == KeyTables.keyCodes[i]) {
                mask = KeyTables.keyCodes[i + 1];
                this.keyState |= mask;
                // A frame copies keyState into the polled stateBits (paint), so one is asked for.
                this.platform.invalidate();
                // Keys whose mask overlaps keyMask are not forwarded on press; they are polled
                // through pollKeys instead. Release below forwards every matching key regardless of
                // the mask.
                if ((mask & this.keyMask) == 0) {
                    this.pageView.onKeyPressed(KeyTables.keyCodes[i + 2], mask);
                }
            }
        }

        // The character is forwarded even when no table entry matched the key code.
        if (keyChar != 0) {
            this.pageView.onCharPressed(keyChar);
        }

    }

    public void keyReleased(int keyCode, char keyChar) {
        int i;
        int mask;
        for(i = 0; i < KeyTables.keyCodes.length; i += 3) {
            if (keyCode == KeyTables.keyCodes[i]) {
                mask = KeyTables.keyCodes[i + 1];
                this.keyState &= ~mask;
                this.platform.invalidate();
                // Release is forwarded for every matching entry, including keys that were polled
                // instead of forwarded on press.
                this.pageView.onKeyReleased(KeyTables.keyCodes[i + 2], mask);
            }
        }

        if (keyChar != 0) {
            this.pageView.releaseChar(keyChar);
        }

        // Releasing an earlier key while a later one is held keeps the later key's code and
        // character.
        if (this.keyCode == keyCode) {
            this.keyCode = 0;
            this.keyChar = 0;
        }

    }

    public boolean isDragCommitted() {
        return this.dragCommitted;
    }

    /**
     * Commits when either axis has moved past dragThreshold or the press has lasted longPressTime.
     * Because an already committed drag fails the first test, it returns true only on the call
     * that commits; for example, maxDragX of 70 against 64 commits on that move.
     */
    public boolean commitDragIfDue() {
        if (this.dragging && !this.dragCommitted) {
            if (!this.dragCommitted && (this.maxDragX > this.dragThreshold || this.maxDragY > this.dragThreshold)) {
                this.dragCommitted = true;
            }

            int elapsed = (int)(System.currentTimeMillis() - this.dragStartTime);
            if (!this.dragCommitted && elapsed >= this.longPressTime) {
                this.dragCommitted = true;
            }

            if (this.dragCommitted) {
                return true;
            }
        }

        return false;
    }

    public void commitDrag() {
        this.dragCommitted = true;
    }

    /**
     * Every press starts a fresh gesture; the controller's answer is kept and passed along with
     * the release.
     */
    public void pointerPressed(int dragStartX, int dragStartY, int flags) {
        this.dragging = true;
        this.dragCommitted = false;
        this.dragStartX = dragStartX;
        this.dragStartY = dragStartY;
        this.maxDragX = 0;
        this.maxDragY = 0;
        this.dragX = dragStartX;
        this.dragY = dragStartY;
        this.dragStartTime = System.currentTimeMillis();
        this.dragAccepted = this.pageView.onPointerPress(dragStartX, dragStartY, flags);
    }

    public void pointerDragged(int dragX, int dragY, int flags) {
        if (this.dragging) {
            // dx and dy are relative to the previous event, while the maxima are measured from the
            // press point.
            int dx = dragX - this.dragX;
            int dy = dragY - this.dragY;
            this.dragX = dragX;
            this.dragY = dragY;
            this.maxDragX = Math.max(this.maxDragX, Math.abs(dragX - this.dragStartX));
            this.maxDragY = Math.max(this.maxDragY, Math.abs(dragY - this.dragStartY));
            this.commitDragIfDue();
            // Moves before the commit are not forwarded, so small jitter below the threshold never
            // reaches the controller.
            if (this.dragCommitted) {
                this.pageView.onPointerDrag(dragX, dragY, this.dragFlags, (int)(System.currentTimeMillis() - this.dragStartTime), dx, dy, this.dragStartX, this.dragStartY, this.maxDragX, this.maxDragY);
            }
        }

    }

    public void pointerReleased(int dragX, int dragY, int flags) {
        if (this.dragging) {
            this.dragging = false;
            int dx = dragX - this.dragX;
            int dy = dragY - this.dragY;
            this.dragX = dragX;
            this.dragY = dragY;
            this.maxDragX = Math.max(this.maxDragX, Math.abs(dragX - this.dragStartX));
            this.maxDragY = Math.max(this.maxDragY, Math.abs(dragY - this.dragStartY));
            // Checked once more so a press held past longPressTime counts as committed. The
            // release is forwarded whether or not the gesture committed.
            this.commitDragIfDue();
            this.pageView.onPointerRelease(dragX, dragY, this.dragFlags, this.dragAccepted, (int)(System.currentTimeMillis() - this.dragStartTime), dx, dy, this.dragStartX, this.dragStartY, this.maxDragX, this.maxDragY);
        }

    }

    public void onConnected(String text) {
        this.pageView.onConnect(text);
    }

    public void onConnectionError(String first, String second, boolean flag) {
        // Style counts and the asked set are cleared, so styles requested on the old connection
        // can be asked for again after reconnecting.
        this.styleSync.resetStates();
        this.stylesAsked.clear();
        this.pageView.onConnectionError(first, second, flag);
    }

    public void onDisconnected(String text) {
        this.styleSync.resetStates();
        this.stylesAsked.clear();
        this.pageView.onDisconnect(text);
    }

    public void onPacket(ServerConnection context, int type, byte[] bytes) {
        try {
            // A null payload gives a null stream, which is still handed to the chosen handler.
            // Types not listed in the switch are ignored.
            DataInputStream stream = bytes == null ? null : new DataInputStream(new ByteArrayInputStream(bytes));
            switch(type) {
                case 1:
                    this.onVersionInfo(context, stream);
                    break;
                case 2:
                    this.applySyncParams(context, stream);
                    break;
                case 4:
                    this.pageView.onServerError(stream, this);
                    break;
                case 5:
                    this.pageView.readPage(stream, bytes, false);
                    break;
                case 6:
                    this.onStyleReceived(stream);
                    break;
                case 8:
                    this.pageView.onFileReceived(stream, this);
                    break;
                case 9:
                    this.pageView.onVariableReceived(stream, this);
                    break;
                case 10:
                    this.readStyles(stream);
            }
        } catch (Throwable e) {
            // Each packet's failure is logged and contained, so later packets are still handled.
            e.printStackTrace();
        }

    }

    /**
     * Payload: an entry list, then optionally a short count (only its low eight bits are used, so
     * 258 gives 2), that many id and version int pairs, and a trailing long that is read and
     * discarded.
     */
    private void readStyles(DataInputStream stream) {
        EntryList2 styleList = new EntryList2();

        try {
            styleList.read(stream);
            // The batch is handed to the cache before the style checks, so a failure in the
            // trailing part does not undo it.
            this.styleSync.requestBatch(styleList);

            try {
                if (stream.available() >= 2) {
                    int count = stream.readShort() & 255;

                    for(int i = 0; i < count; ++i) {
                        System.out.println(" checking style " + i + "/" + count);
                        int styleId = stream.readInt();
                        int styleVersion = stream.readInt();
                        StyleDefinition style = this.loadStyle(styleId, styleVersion);
                        System.out.println(" check style id: " + styleId + " ver:" + styleVersion + " " + style);
                        // A style missing locally, or stored at an older version than listed, is
                        // requested from the server.
                        if (style == null) {
                            this.requestStyle(styleId);
                        }
                    }

                    stream.readLong();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void onClientUpdateNeeded() {
        this.pageView.onClientUpdateNeeded();
    }

    public void configure(String first, String second, String third, String fourth) {
        // The third and fourth arguments reach the platform in swapped order.
        this.platform.configure(first, second, fourth, third);
    }

    public void cancelDrag() {
        // Clearing dragging makes later move and release events do nothing until the next press.
        this.dragging = false;
        this.cancelPointer();
    }

    public ResourceCache getCache() {
        return this.styleSync;
    }

    public void cancelPointer() {
        this.pageView.cancelPointer();
    }

    public void storeStyle(StyleDefinition style) {
        try {
            // Stored under "st_" plus the id plus ".f", for example "st_42.f", the key loadStyle
            // reads.
            this.platform.getStore().store("st_" + style.getId() + ".f", style.toBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when no copy exists, the id differs, the version is lower than asked, or
     * reading throws. A stored copy shadows the bundled one, so a stored version 3 against a
     * request for 5 returns null without trying the bundled file.
     */
    public StyleDefinition loadStyle(int id, int version) {
        StyleDefinition style = null;
        DataInputStream stream = null;
        byte[] bytes = this.platform.getStore().load("st_" + id + ".f");
        if (bytes != null) {
            stream = new DataInputStream(new ByteArrayInputStream(bytes));
        }

        // The bundled resource is read only when the store holds no copy.
        InputStream fileStream = stream != null ? null : this.platform.getResourceLoader().open("st_" + id + ".f");
        if (fileStream != null) {
            stream = new DataInputStream(fileStream);
        }

        if (stream != null) {
            StyleDefinition loaded = new StyleDefinition(this.styleSync);
            try {
                loaded.readFrom(stream);
                if (loaded.getId() == id && loaded.getVersion() >= version) {
                    // Saved font, palette and skin choices are applied before the style is
                    // returned.
                    this.restoreStyle(loaded);
                    style = loaded;
                }
            } catch (Throwable e) {
            }
        }

        return style;
    }

    public String styleFileName(StyleDefinition style) {
        // For example id 42 gives "42.stc".
        return style.getId() + ".stc";
    }

    /**
     * The .stc file holds three nullable strings (font, palette and skin names) in the order
     * saveStyleChoice writes them. Names not found in the style are ignored.
     */
    public void restoreStyle(StyleDefinition style) {
        try {
            String fileName = this.styleFileName(style);
            byte[] bytes = this.platform.getStore().load(fileName);
            if (bytes != null) {
                ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
                DataInputStream in = new DataInputStream(buffer);
                String fontName = DataUtils.readNullableString(in);
                String paletteName = DataUtils.readNullableString(in);
                String skinName = DataUtils.readNullableString(in);
                int index;
                if (fontName != null) {
                    FontBank fonts = style.getFontSets();
                    index = fonts.indexOfName(fontName);
                    if (index != -1) {
                        style.setLayout(fonts.getEntry(index));
                    }
                }

                if (paletteName != null) {
                    EntryList itemList = style.getPalettes();
                    index = itemList.indexOfName(paletteName);
                    if (index != -1) {
                        style.setStyleEntry(itemList.getEntryOrNull(index));
                    }
                }

                if (skinName != null) {
                    SequenceSet stateList = style.getSkins();
                    index = stateList.indexOfName(skinName);
                    if (index != -1) {
                        style.setSheet(stateList.getSequence(index));
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each name is null when nothing is current; the three are written in the order restoreStyle
     * reads them.
     */
    public void saveStyleChoice(StyleDefinition style) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            String fontName = null;
            FontEntry font = style.getFontSets().getCurrent();
            if (font != null) {
                fontName = font.getName();
            }

            String paletteName = null;
            ListEntry palette = style.getPalettes().getSelected();
            if (palette != null) {
                paletteName = palette.getName();
            }

            String skinName = null;
            Sequence skin = style.getSkins().getCurrentSequence();
            if (skin != null) {
                skinName = skin.getName();
            }

            DataUtils.writeNullableString(out, fontName);
            DataUtils.writeNullableString(out, paletteName);
            DataUtils.writeNullableString(out, skinName);
            Log.println("SAVE: fontset:" + fontName + " palette:" + paletteName + " skin:" + skinName);
            String fileName = this.styleFileName(style);
            this.platform.getStore().store(fileName, buffer.toByteArray());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * completeOne runs in finally so the progress count advances even when parsing fails, matching
     * the addRequest made in requestStyle.
     */
    void onStyleReceived(DataInputStream stream) throws IOException {
        try {
            StyleDefinition style = new StyleDefinition(this.styleSync);
            style.readFrom(stream);
            // Removing the id allows a later requestStyle for it to send again.
            this.stylesAsked.remove(new Integer(style.getId()));
            // Saved choices are applied before the controller receives the style.
            this.restoreStyle(style);
            Log.println("onReceivedStyle id:" + style.getId() + " ver:" + style.getVersion());
            this.pageView.onDataLoaded(style);
        } finally {
            this.styleSync.completeOne();
        }

    }

    public boolean isGestureCommitted() {
        return this.dragCommitted;
    }

    public int getLongPressTime() {
        return this.longPressTime;
    }

    public void requestStyle(int id) {
        // A style already asked for is not asked for again before it arrives.
        if (this.stylesAsked.put(new Integer(id), Boolean.TRUE) != null) {
            return;
        }
        try {
            Log.println("queryStyleFromServer id:" + id);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeInt(id);
            // Counted before sending, so the progress bar covers it until onStyleReceived calls
            // completeOne.
            this.styleSync.addRequest();
            this.getSession().sendHigh(new Packet(4, buffer.toByteArray()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public ScriptSerializer getSerializer() {
        return this.resourcePool;
    }

    public String getLanguage() {
        return this.langCode;
    }

    public void setLanguage(String langCode) {
        // A null argument is ignored, so the language cannot be cleared through this method.
        if (langCode != null) {
            if (this.langCode != langCode) {
                this.langCode = langCode;
                this.saveLang();
            }
        }
    }

    public long getFlickDistance() {
        return this.flickDistance;
    }

    public long getCsId() {
        return this.csId;
    }

    public long getDsId() {
        return this.dsId;
    }

    public String getLocalAddress() {
        return this.localAddress;
    }

    public KeyValueStore openStore(String name) {
        KeyValueStore child;
        // Returns the store already mapped to the name, or creates one; either way it is mapped
        // under that name afterwards.
        synchronized(this.styleCache) {
            child = (KeyValueStore)this.styleCache.get(name);
            if (child == null) {
                child = new KeyValueStore(this, name);
            }

            this.styleCache.put(name, child);
        }

        return child;
    }

    public void dropStore(KeyValueStore child) {
        synchronized(this.styleCache) {
            // Removes whatever store is mapped under the child's name.
            this.styleCache.remove(child.getName());
        }
    }

    private void loadSyncState() {
        try {
            byte[] bytes = this.platform.getStore().load("sd_cs");
            // Only a record of exactly 24 bytes is used, as three big-endian longs at offsets 0, 8
            // and 16; any other length leaves the current values.
            if (bytes != null && bytes.length == 24) {
                this.csValueA = DataUtils.readBigEndianLong(bytes, 0);
                this.csValueB = DataUtils.readBigEndianLong(bytes, 8);
                this.csValueC = DataUtils.readBigEndianLong(bytes, 16);
            }
        } catch (Throwable e) {
            this.csValueA = 0L;
            this.csValueB = 0L;
            this.csValueC = 0L;
        }

        try {
            byte[] bytes = this.platform.getStore().load("sd_dse");
            // When "sd_dse" is absent, "sd_dsl" is used instead and copied under "sd_dse".
            if (bytes == null) {
                bytes = this.platform.getStore().load("sd_dsl");
                if (bytes != null) {
                    this.platform.getStore().storeFlagged("sd_dse", bytes, true, false);
                }
            }

            if (bytes != null && bytes.length == 24) {
                this.dseFirst = DataUtils.readBigEndianLong(bytes, 0);
                this.dseSecond = DataUtils.readBigEndianLong(bytes, 8);
                this.dseThird = DataUtils.readBigEndianLong(bytes, 16);
            }
        } catch (Throwable e) {
            this.dseFirst = 0L;
            this.dseSecond = 0L;
            this.dseThird = 0L;
        }

    }

    /**
     * Parameters are the three dse values then the three cs values, the order in which
     * applySyncParams reads six longs.
     */
    private void saveSyncState(long newDseFirst, long newDseSecond, long newDseThird, long newCsValueA, long newCsValueB, long newCsValueC) {
        byte[] bytes = new byte[24];
        DataUtils.writeLongToBytes(newDseFirst, bytes, 0);
        DataUtils.writeLongToBytes(newDseSecond, bytes, 8);
        DataUtils.writeLongToBytes(newDseThird, bytes, 16);
        // "sd_dsl" is rewritten only when the first dse value changes; "sd_dse" also when it is
        // missing from the store.
        if (newDseFirst != this.dseFirst) {
            this.platform.getStore().storeFlaggedWithMeta("sd_dsl", bytes, null, false, false);
        }

        if (newDseFirst != this.dseFirst || !this.platform.getStore().contains("sd_dse")) {
            try {
                this.platform.getStore().storeFlaggedWithMeta("sd_dse", bytes, null, true, false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The cs record is rewritten when any of its three values differs from the loaded ones.
        if (newCsValueA != this.csValueA || newCsValueB != this.csValueB || newCsValueC != this.csValueC) {
            byte[] csBytes = new byte[24];
            DataUtils.writeLongToBytes(newCsValueA, csBytes, 0);
            DataUtils.writeLongToBytes(newCsValueB, csBytes, 8);
            DataUtils.writeLongToBytes(newCsValueC, csBytes, 16);
            this.platform.getStore().storeFlaggedWithMeta("sd_cs", csBytes, null, false, false);
        }

        // The assigned ids answer sys_os_prop "csid" and "dsid".
        this.csId = newCsValueA;
        this.dsId = newDseFirst;

    }

    private void applySyncParams(ServerConnection context, DataInputStream stream) {
        try {
            // Payload: six longs for saveSyncState, then an unsigned short that becomes the
            // connection's maximum chunk size.
            this.saveSyncState(stream.readLong(), stream.readLong(), stream.readLong(), stream.readLong(), stream.readLong(), stream.readLong());
            int cursor = stream.readUnsignedShort();
            context.setMaxChunk(cursor);
            // The local address is read from the connection after the chunk size is set.
            this.localAddress = context.getLocalAddress();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void onVersionInfo(ServerConnection context, DataInputStream stream) {
        // Only the flag the server sends asks for an update; a truncated payload does not.
        this.updateNeeded = false;

        try {
            this.updateNeeded = stream.readBoolean();
            String first = stream.readUTF();
            String second = stream.readUTF();
            String third = stream.readUTF();
            // The payload is a boolean then three UTF strings. configure receives the first
            // string, the client version, then the third and second strings in that order.
            this.configure(first, this.platform.getClientVersion(), second, third);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On a requested update the connection is closed before the controller is told.
        if (this.updateNeeded) {
            context.close();
            this.onClientUpdateNeeded();
        }

    }

    private void sendStatus(ServerConnection context, String text) {
        try {
            String locale = this.platform.getLocale();
            String schema = this.platform.getOsName();
            String catalog = this.platform.getCatalog();
            String description = this.platform.getDeviceLocale();
            String name = this.platform.getDeviceName();
            String realm = this.platform.getRealm();
            String message = this.platform.getMessage();
            String path = this.platform.getPath();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // Header of two ints, then the client version and device strings; a null locale is
            // sent as an empty string.
            out.writeInt(-462954034);
            out.writeInt(1);
            out.writeUTF(this.platform.getClientVersion());
            DataUtils.writeString(out, locale == null ? "" : locale);
            DataUtils.writeString(out, text);
            DataUtils.writeString(out, schema);
            DataUtils.writeString(out, catalog);
            DataUtils.writeString(out, name);
            DataUtils.writeString(out, realm);
            DataUtils.writeString(out, description);
            DataUtils.writeString(out, message);
            DataUtils.writeString(out, path);
            out.writeShort(this.platform.getScreenWidth());
            out.writeShort(this.platform.getScreenHeight());
            // Memory figures come from the running JVM at the moment of sending.
            out.writeLong(Runtime.getRuntime().freeMemory());
            out.writeLong(Runtime.getRuntime().totalMemory());
            out.writeLong(this.platform.getStore().size());
            // These are the values loadSyncState read just before, in onConnecting.
            out.writeLong(this.dseFirst);
            out.writeLong(this.dseSecond);
            out.writeLong(this.dseThird);
            out.writeLong(this.csValueA);
            out.writeLong(this.csValueB);
            out.writeLong(this.csValueC);
            // Properties listed in "q-export-props" are sent as key/value pairs
            String props = this.platform.getAppProperty("q-export-props");
            if (props != null && props.trim().length() > 0) {
                String[] names = StringUtil.split(props, ',');
                out.writeShort(names.length);

                // Pairs are written in reverse list order; "a,b" sends b and then a.
                for(int index = names.length - 1; index >= 0; --index) {
                    String key = names[index];
                    String value = this.platform.getAppProperty(key);
                    out.writeUTF(key);
                    // A key without a value is sent with an empty one.
                    out.writeUTF(value == null ? "" : value);
                }
            } else {
                out.writeShort(0);
            }

            // Sent on the connection given by the callback, not through getSession. An IOException
            // while building the payload means no packet is sent.
            context.sendUrgent(new Packet(1, buffer.toByteArray()));
        } catch (IOException e) {
        }

    }

    public void onConnecting(ServerConnection context, String text) {
        // Persisted sync values must be loaded before the status is built, since the status packet
        // carries them.
        this.loadSyncState();
        this.sendStatus(context, text);
    }

    /**
     * True once the first-second frame measurement is done, which is also when page loading was
     * attempted.
     */
    public boolean isFrameRateKnown() {
        return this.fpsDone;
    }

}
