package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * The page view controller AppCanvas creates. It holds the current page, the form stack and the
 * popup stack, lays pages out, routes keys and the pointer to the top popup or else the top form,
 * answers the server's page, error, file and variable packets, and is the SessionHandler every
 * script reaches the program through, and the CallHandler of its serializer.
 */
public class UiController implements SessionHandler, CallHandler, CommandListener {

    private final AppCanvas listener;
    private Updatable renderer;
    private final PageLayouter layouter;
    private final Container formStack;
    public final Container popupStack;
    private final Hashtable queues = new Hashtable();
    private final ScriptThreadPool threads;
    private Page page;
    /** Pages whose style has been asked for; the one being opened is shown when it arrives. */
    private final Vector waiting = new Vector();
    private Page opening;
    /** A page whose style changed: laid out again once the new fonts and skins are loaded. */
    private Page restyling;
    private boolean alive = true;
    private boolean inputLocked;
    private int viewX, viewY, viewWidth, viewHeight;
    private Placement pressed;
    private int pressedBar;
    // the text editor of input
    private final Object editorLock = new Object();
    private TextBox editor;
    private Displayable editorReturn;
    private ScriptRunner editorRunner;
    private String editorMenuForm;
    private String editorText;
    private int editorResult;

    public UiController(AppCanvas listener) {
        this.listener = listener;
        this.layouter = new PageLayouter(this);
        this.formStack = new Container(this);
        this.popupStack = new Container(this);
        this.threads = new ScriptThreadPool(this);
    }

    public void setRenderer(Updatable renderer) {
        this.renderer = renderer;
    }

    public Node2 getTopForm() {
        return this.formStack.peek();
    }

    public boolean isActive() {
        return this.alive;
    }

    /** The form input goes to: the top popup, else the top form. */
    private Node2 getInputForm() {
        Node2 form = this.popupStack.peek();
        return form != null ? form : this.formStack.peek();
    }

    private void invalidate() {
        this.getPlatform().invalidate();
    }

    private void relayout(Node2 form) {
        if (form != null) {
            this.layouter.relayoutForm(form);
            this.invalidate();
        }
    }

    /** Event scripts run off the event thread: a labelled one on its queue, else on a thread. */
    private void start(ScriptRunner runner) {
        if (runner != null) {
            this.startScript(runner);
        }
    }

    private void fire(Script script, Node2 form, Operand target) {
        if (script != null && form != null) {
            VariantList args = new VariantList();
            args.addObj(target);
            this.start(new ScriptRunner(this, this, form.getHost(), form, target, target, script, args, null));
        }
    }

    // ---- pages

    /**
     * Reads a page record and resolves its style. A style that is not stored is asked for, and the
     * page is laid out when onDataLoaded brings it.
     */
    private Page preparePage(DataInputStream in) throws IOException {
        Page p = new Page(this, this.listener.getSerializer());
        p.readFrom(in);
        StyleDefinition style = this.listener.loadStyle(p.getStyleId(), p.getStyleVersion());
        if (style != null) {
            this.installStyle(p, style);
        } else {
            this.waiting.addElement(p);
            this.listener.requestStyle(p.getStyleId());
        }
        return p;
    }

    private void installStyle(Page p, StyleDefinition style) {
        style.addRef();
        p.setSlot(style);
        if (style.countUnloaded() == 0) {
            this.layouter.refreshPage(p);
        }
    }

    /** A page whose style's fonts and skins are still loading is laid out and shown by tick. */
    private void showPage(Page p) {
        if (p.getSlot().countUnloaded() != 0) {
            this.opening = p;
            return;
        }
        this.opening = null;
        this.page = p;
        this.popupStack.popAll(true, true);
        if (p.getPageList().getFormCount() > 0) {
            this.openForm(null, p.getPageList().getForm(0), 0, 0, 0, false);
        }
    }

    /**
     * The page packet (5) and the stored page pg_offline.f: the whole payload is one Page record.
     */
    public void readPage(DataInputStream in, byte[] bytes, boolean fromStore) throws IOException {
        Page p = this.preparePage(in);
        this.opening = p;
        if (p.getSlot() != null) {
            this.showPage(p);
        }
    }

    public void onDataLoaded(StyleDefinition style) {
        this.listener.storeStyle(style);
        for (int i = this.waiting.size() - 1; i >= 0; i--) {
            Page p = (Page) this.waiting.elementAt(i);
            if (p.getStyleId() == style.getId()) {
                this.waiting.removeElementAt(i);
                this.installStyle(p, style);
                if (p == this.opening) {
                    this.showPage(p);
                }
            }
        }
    }

    public void setViewport(int x, int y, int width, int height) {
        this.viewX = x;
        this.viewY = y;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void resizeView(int x, int y, int width, int height) {
        this.setViewport(x, y, width, height);
        this.formStack.visitForms(this.layouter);
        this.popupStack.visitForms(this.layouter);
        this.invalidate();
    }

    /** A page saved as "offline" is the start page pg_offline.f. */
    private static String pageKey(String name) {
        return "pg_" + name + ".f";
    }

    public boolean pageExists(ScriptRunner runner, String name, String app) {
        return this.getPlatform().getStore().contains(pageKey(name));
    }

    /** A page on the form stack, else one saved in the store. */
    public Page loadPage(ScriptRunner runner, String name, String app) {
        Page loaded = this.formStack.findForm(app, name);
        if (loaded != null) {
            return loaded;
        }
        byte[] bytes = this.getPlatform().getStore().load(pageKey(name));
        try {
            return bytes == null ? null : this.preparePage(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean savePage(ScriptRunner runner, Page page, String name) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            page.writeTo(new DataOutputStream(buffer));
            return this.getPlatform().getStore().store(pageKey(name), buffer.toByteArray()) >= 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean unloadPage(ScriptRunner runner, String name) {
        String key = pageKey(name);
        Storage store = this.getPlatform().getStore();
        if (!store.contains(key)) {
            return false;
        }
        store.remove(key);
        return true;
    }

    /** A page whose style changed is laid out again. */
    public void refreshPage(Page page) {
        this.layouter.refreshPage(page);
        this.invalidate();
    }

    public void resetPage(Page page) {
        this.layouter.resetPage(page);
    }

    // ---- server packets

    /** Packet 4: UTF message. The request it answers gets no page, so input is unlocked. */
    public void onServerError(DataInputStream in, AppCanvas app) throws IOException {
        Log.error("server error: " + in.readUTF());
        this.inputLocked = false;
    }

    /**
     * Packet 8, the answer to one record of query 5: int id, short slot, int version, short width,
     * short height, byte flags, int length, then the bytes; a negative length means no data.
     */
    public void onFileReceived(DataInputStream in, AppCanvas app) throws IOException {
        int id = in.readInt();
        int slot = in.readShort();
        int version = in.readInt();
        int width = in.readShort();
        int height = in.readShort();
        int flags = in.readUnsignedByte();
        int length = in.readInt();
        ResourceCache cache = this.getCache();
        if (length >= 0) {
            byte[] data = new byte[length];
            in.readFully(data);
            cache.replaceEntry(slot, new CacheEntry(id, version, width, height, data, flags));
            return;
        }
        slot = slot == -1 ? cache.indexOfId(id) : slot;
        if (slot == -1) {
            cache.completeOne();
        } else {
            cache.completeEntry(slot, id);
        }
    }

    /** Packet 9: a 16-bit count of UTF name and value pairs, set as variables of the page. */
    public void onVariableReceived(DataInputStream in, AppCanvas app) throws IOException {
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            Variant v = new Variant(in.readUTF(), in.readUTF());
            if (this.page != null) {
                this.page.getVariables().setOrAdd(v);
            }
        }
    }

    public void onConnect(String url) {
        Log.println("connected: " + url);
    }

    public void onConnectionError(String url, String message, boolean connected) {
        Log.error("connection error: " + url + " " + message);
        this.inputLocked = false;
    }

    public void onDisconnect(String url) {
        Log.println("disconnected: " + url);
    }

    /** The server asks for a newer client: the update url of packet 1 is opened. */
    public void onClientUpdateNeeded() {
        String url = this.getPlatform().getClientUrl();
        if (url != null) {
            this.getPlatform().openUrl(url);
        }
    }

    /**
     * Packet 3: UTF app, short screen width and height, UTF source page, short x, y, width and height
     * of the view, UTF url, a 16-bit count of UTF name and value pairs.
     */
    public void sendRequest(ScriptRunner runner, String url, String[] keys, String[] values) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        Page p = runner.getCallback();
        out.writeUTF(runner.getAppName());
        out.writeShort(this.getPlatform().getScreenWidth());
        out.writeShort(this.getPlatform().getScreenHeight());
        out.writeUTF(p == null ? "" : p.getTitle());
        out.writeShort(this.viewX);
        out.writeShort(this.viewY);
        out.writeShort(this.viewWidth);
        out.writeShort(this.viewHeight);
        out.writeUTF(url);
        out.writeShort(keys.length);
        for (int i = 0; i < keys.length; i++) {
            out.writeUTF(keys[i]);
            out.writeUTF(values[i]);
        }
        this.listener.getSession().sendHigh(new Packet(3, buffer.toByteArray()));
    }

    /** Packet 7: UTF app, UTF url, int length and the picture's bytes. Returns the length sent. */
    public int uploadImage(ScriptRunner runner, String url, int width, int height, boolean crop, int quality) {
        byte[] image = this.getPlatform().readImage(url, width, height, crop, quality);
        if (image == null) {
            return 0;
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeUTF(runner.getAppName());
            out.writeUTF(url);
            out.writeInt(image.length);
            out.write(image);
            this.listener.getSession().sendLow(new Packet(7, buffer.toByteArray()));
            return image.length;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void disconnect() {
        if (this.listener.hasSession()) {
            this.listener.getSession().close();
        }
    }

    // ---- input

    public boolean isInputLocked() {
        return this.inputLocked;
    }

    public void lockInput() {
        this.inputLocked = true;
    }

    public void unlockInput() {
        this.inputLocked = false;
    }

    /**
     * Named keys run the script of that name or hotkey in the form, else a page script of that name
     * down the form stack; select falls back to on_click.
     */
    public void onKeyPressed(int action, int mask) {
        Node2 form = this.getInputForm();
        if (form == null || this.inputLocked) {
            return;
        }
        String name = KeyTables.keyNames[action];
        ScriptRunner runner = form.findAction(this, name);
        if (runner == null && action == 5) {
            runner = form.findAction(this, "on_click");
        }
        this.start(runner != null ? runner : this.formStack.search(name, form.getType()));
    }

    /** Keys act on press. */
    public void onKeyReleased(int action, int mask) {
    }

    public void onCharPressed(char c) {
        Node2 form = this.getInputForm();
        if (form != null && !this.inputLocked) {
            this.start(form.findAction(this, String.valueOf(c)));
        }
    }

    public void releaseChar(char c) {
    }

    public boolean onPointerPress(int x, int y, int flags) {
        Node2 form = this.getInputForm();
        this.pressed = form == null || this.inputLocked ? null : form.hitTest(x, y);
        if (this.pressed == null) {
            return false;
        }
        // a hit on an item names the item only; its container is the item's parent
        if (this.pressed.parent == null) {
            this.pressed.parent = this.pressed.child.getParent();
        }
        ItemContainer c = this.pressed.parent;
        // 32 is the vertical scroll bar, 16 the horizontal one
        this.pressedBar = c.hitTest(x - c.canvasSize.left, y - c.canvasSize.top) & 48;
        return true;
    }

    public void onPointerDrag(int x, int y, int flags, int ms, int dx, int dy, int startX, int startY, int maxDx, int maxDy) {
        if (this.pressed != null) {
            ItemContainer c = this.pressed.parent;
            if ((this.pressedBar & 32) != 0) {
                c.dragVertical(x - c.canvasSize.left, y - c.canvasSize.top);
            } else if ((this.pressedBar & 16) != 0) {
                c.dragHorizontal(x - c.canvasSize.left, y - c.canvasSize.top);
            } else {
                c.scrollByOffsetInstant(-dx, -dy);
            }
        }
    }

    /** A tap that never became a drag focuses the item under it and selects it. */
    public void onPointerRelease(int x, int y, int flags, boolean accepted, int ms, int dx, int dy, int startX, int startY, int maxDx, int maxDy) {
        Placement p = this.pressed;
        this.pressed = null;
        if (accepted && p != null && p.child != null && !this.listener.isDragCommitted()) {
            p.child.activate();
            this.onKeyPressed(5, 32);
        }
    }

    public void cancelPointer() {
        this.pressed = null;
    }

    /** Each frame: the file queries ResourceCache has queued, and the arrow keys with repeat. */
    public void tick() {
        this.getCache().sendQueuedQueries();
        Page p = this.opening;
        if (p != null && p.getSlot() != null && p.getSlot().countUnloaded() == 0) {
            this.layouter.refreshPage(p);
            this.showPage(p);
        }
        p = this.restyling;
        if (p != null && p.getSlot().countUnloaded() == 0) {
            this.restyling = null;
            this.refreshPage(p);
        }
        Node2 form = this.getInputForm();
        if (form == null || this.inputLocked) {
            return;
        }
        int keys = this.listener.pollKeys();
        if ((keys & 2) != 0 && !form.scrollUp(false, false)) {
            form.getWidgets().movePrev(true);
        }
        if ((keys & 4) != 0 && !form.scrollDown(false, false)) {
            form.getWidgets().moveNext(true);
        }
        if ((keys & 8) != 0) {
            form.scrollLeft(false, false);
        }
        if ((keys & 16) != 0) {
            form.scrollRight(false, false);
        }
    }

    // ---- life cycle

    /** input_cancel, and the first step of teardown. */
    public void cancelInput() {
        this.finishEditor(false);
    }

    public void destroy() {
        this.alive = false;
        for (Enumeration e = this.queues.elements(); e.hasMoreElements();) {
            ((ScriptQueue) e.nextElement()).abort();
        }
        this.queues.clear();
        this.threads.shutdown();
        this.popupStack.popAll(false, false);
        this.formStack.popAll(false, false);
    }

    public void exit() {
        this.getPlatform().exit();
    }

    public boolean isAlive() {
        return this.alive;
    }

    public void onQueuedScriptFailed(ScriptQueue queue, ScriptRunner runner, Throwable error) {
        Log.error("queued script failed: " + runner.describe() + " " + error);
    }

    public void onThreadedScriptFailed(ScriptThread thread, ScriptRunner runner, Throwable error) {
        Log.error("script failed: " + runner.describe() + " " + error);
    }

    // ---- item and container properties

    public void setId(ViewNode view, String value, ScriptRunner runner) {
        view.setId(value);
        this.relayout(view.getOwnerWindow());
    }

    public void setStyle(ViewNode view, String value, ScriptRunner runner) {
        view.setStyle(value);
        this.relayout(view.getOwnerWindow());
    }

    public void setValue(ViewNode view, String value, ScriptRunner runner) {
        view.setValue(value);
        this.relayout(view.getOwnerWindow());
    }

    public void setBgcolor(ViewNode view, String value, ScriptRunner runner) {
        view.setIndices(DataUtils.parseColors(value));
        this.invalidate();
    }

    public void setChecked(ViewNode view, boolean value, ScriptRunner runner) {
        view.setChecked(value);
        this.invalidate();
    }

    public void setEnabled(ViewNode view, boolean value, ScriptRunner runner) {
        view.setEnabled(value);
        this.relayout(view.getOwnerWindow());
    }

    public void setVisible(ViewNode view, boolean value, ScriptRunner runner) {
        view.setVisible(value);
        this.relayout(view.getOwnerWindow());
    }

    public void setFocusable(ViewNode view, int value, ScriptRunner runner) {
        view.setActive(value != 0);
        this.invalidate();
    }

    /** The container's visibility. */
    public void setChecked(ScriptRunner runner, ItemContainer container, boolean value) {
        container.setVisible(value);
        this.relayout(container.getNavigator());
    }

    public void setStyle(ScriptRunner runner, ItemContainer container, String value) {
        container.setStyleName(value);
        this.relayout(container.getNavigator());
    }

    // ---- lookups

    /** A variable of the run, else of the page. */
    public Variant lookup(ScriptRunner runner, String name) {
        Variant v = runner.getVariables().getByName(name);
        if (v == null && runner.getCallback() != null) {
            v = runner.getCallback().getVariables().getByName(name);
        }
        return v;
    }

    /** A function: a script of the runner's form, else of its page. */
    public Script findScript(ScriptRunner runner, String name) {
        Script script = runner.getPage() == null ? null : runner.getPage().getScripts().find(name);
        if (script == null && runner.getCallback() != null) {
            script = runner.getCallback().getScripts().find(name);
        }
        return script;
    }

    /** A form of the runner's page by name; null gives the runner's form, else the input form. */
    public Node2 findForm(ScriptRunner runner, String name) {
        if (name == null) {
            Node2 form = runner == null ? null : runner.getPage();
            return form != null ? form : this.getInputForm();
        }
        Page p = runner != null && runner.getCallback() != null ? runner.getCallback() : this.page;
        return p == null ? null : p.getPageList().findForm(name);
    }

    public ItemContainer findContainer(ScriptRunner runner, String name, Node2 form) {
        if (form == null) {
            form = this.findForm(runner, null);
        }
        if (form == null) {
            return null;
        }
        return form.getWidgets().findItem(name);
    }

    /** An item in a form, a container, or else the current form. */
    public ViewNode findItem(ScriptRunner runner, String id, Object context) {
        if (context instanceof ItemContainer) {
            return ((ItemContainer) context).findItemByName(id);
        }
        Node2 form = context instanceof Node2 ? (Node2) context : this.findForm(runner, null);
        return form == null ? null : form.findNodeIn(id, null);
    }

    public String getText(String lang, String id) {
        return this.page == null ? null : this.page.resolveText(lang != null ? lang : this.getLanguage(), id);
    }

    // ---- forms

    /** form_open: push the form, with a slide when asked; a tab switch replaces the top form. */
    public boolean openForm(ScriptRunner runner, Node2 form, int animation, int dx, int dy, boolean tab) {
        Node2 old = this.formStack.peek();
        this.formStack.push(form, tab && old != null);
        this.slide(form, animation, dx, dy, old);
        return this.formStack.peek() == form;
    }

    /** form_popup: the form at the given rectangle, on top of the popup stack. */
    public boolean openPopup(ScriptRunner runner, Node2 form, int x, int y, int width, int height, int animation, int dx, int dy) {
        Node2 old = this.getInputForm();
        this.layouter.applyFormBounds(form, x, y, width, height);
        this.popupStack.push(form, false);
        this.slide(form, animation, dx, dy, old);
        return this.popupStack.peek() == form;
    }

    private void slide(Node2 top, int animation, int dx, int dy, Node2 bottom) {
        if (animation != 0 && (dx != 0 || dy != 0) && this.renderer != null) {
            this.renderer.startSlide(top, dx, dy, bottom);
        }
        this.invalidate();
    }

    /** form_back. */
    public boolean formBack(String context) {
        if (this.formStack.size() < 2) {
            return false;
        }
        this.formStack.pop();
        return true;
    }

    /** form_back "module": back to the last form of another app. */
    public void backToOtherApp(ScriptRunner runner) {
        this.formStack.push(this.formStack.peekPreviousOther(), false);
    }

    /** form_clear_stack. */
    public void clearFormStack(String fromFormId) {
        this.formStack.popUntil(fromFormId);
    }

    /** close_popup: that popup, or the top one. */
    public int closePopup(Node2 form) {
        if (form == null) {
            this.popupStack.pop();
        } else {
            this.popupStack.removeEntry(form);
        }
        this.invalidate();
        return this.popupStack.size();
    }

    /** close_popups. */
    public int closePopups() {
        int n = this.popupStack.size();
        this.popupStack.popAll(true, true);
        this.invalidate();
        return n;
    }

    /** A form was shown: it is laid out for the current view and gets a focus. */
    public void onFormShown(Container stack, Node2 form) {
        this.layouter.refreshPageIfResized(form.getHost());
        if (form.getFocusTarget() == null) {
            form.selectFirstFocusable();
        }
        this.invalidate();
    }

    /** A form was removed: the renderer frees what it no longer draws. */
    public void onFormRemoved(Container stack, Node2 form, boolean endPage, boolean endRecord) {
        if (this.renderer != null) {
            this.renderer.requestFlush();
        }
        this.invalidate();
    }

    // ---- focus

    public void onContainerFocus(ItemContainer container, ViewNode oldLeaf, ItemContainer oldContainer) {
        this.fire(container.getStore().find("on_focus"), container.getNavigator(), new ContainerAdapter(container));
    }

    public void onContainerBlur(ItemContainer container) {
        this.fire(container.getStore().find("on_blur"), container.getNavigator(), new ContainerAdapter(container));
    }

    public void onItemFocus(ViewNode leaf, ViewNode oldLeaf, ItemContainer oldContainer) {
        this.fire(leaf.getSubItems().find("on_focus"), leaf.getOwnerWindow(), new ItemAdapter(leaf));
        this.invalidate();
    }

    public void onItemBlur(ViewNode leaf) {
        this.fire(leaf.getSubItems().find("on_blur"), leaf.getOwnerWindow(), new ItemAdapter(leaf));
    }

    /** An obj of a focused item takes the focus. */
    public void focusObj(Item obj) {
        obj.select();
        this.fire(obj.findAttribute("on_focus"), obj.getContext().getOwnerWindow(), new ObjProperties(obj));
    }

    /** container_focus. */
    public boolean focusContainer(ScriptRunner runner, ItemContainer container) {
        return container.activateFocused() || container.isFocused();
    }

    /** container_focus_prev. */
    public void focusPrevContainer(ScriptRunner runner, boolean carry, Node2 form) {
        form.getWidgets().movePrev(carry);
    }

    /** container_focus_next. */
    public void focusNextContainer(ScriptRunner runner, boolean carry, Node2 form) {
        form.getWidgets().moveNext(carry);
    }

    /** exec_container_selection: the on_click of the container's focused item. */
    public boolean runContainerSelection(ScriptRunner runner, ItemContainer container) {
        ViewNode leaf = container == null ? null : container.getFocusedLeaf();
        Script script = leaf == null ? null : leaf.getSubItems().find("on_click");
        this.fire(script, leaf == null ? null : leaf.getOwnerWindow(), leaf == null ? null : new ItemAdapter(leaf));
        return script != null;
    }

    /** item_focus. */
    public boolean focusItem(ScriptRunner runner, ViewNode item) {
        return item.activate();
    }

    // ---- item and items copy, move, remove; x and y are the target cell (column, row)

    private void place(ViewNode item, ItemContainer target, int x, int y, boolean focus) {
        target.insertItem(item, target.gridToIndex(x, y));
        if (focus) {
            item.activate();
        }
        this.relayout(target.getNavigator());
    }

    /** item_copy_to. */
    public ViewNode copyItemTo(ScriptRunner runner, ViewNode item, ItemContainer target, int x, int y, boolean focus) {
        ViewNode copy = item.copy(this.listener.getSerializer());
        this.place(copy, target, x, y, focus);
        return copy;
    }

    /** item_move_to. */
    public void moveItemTo(ScriptRunner runner, ViewNode item, ItemContainer target, int x, int y, boolean focus) {
        this.removeItem(runner, item);
        this.place(item, target, x, y, focus);
    }

    /** item_remove. */
    public void removeItem(ScriptRunner runner, ViewNode item) {
        ItemContainer source = item.getParent();
        if (source != null) {
            source.removeItemByRef(item);
            this.relayout(source.getNavigator());
        }
    }

    /** items_copy_to: returns the number copied. */
    public int copyItemsTo(ScriptRunner runner, ItemContainer source, ItemContainer target, int x, int y, boolean focus) {
        int n = source.getItemCount();
        int index = target.gridToIndex(x, y);
        // All copies are taken before the first insert, which may land in the source itself.
        ViewNode[] items = new ViewNode[n];
        for (int i = 0; i < n; i++) {
            items[i] = source.getItem(i).copy(this.listener.getSerializer());
        }
        this.placeItems(target, items, index, focus);
        return n;
    }

    /** items_move_to: returns the number moved. */
    public int moveItemsTo(ScriptRunner runner, ItemContainer source, ItemContainer target, int x, int y, boolean focus) {
        int n = source.getItemCount();
        int index = target.gridToIndex(x, y);
        // All items leave the source before the first insert, which may land in the source itself.
        ViewNode[] items = new ViewNode[n];
        for (int i = 0; i < n; i++) {
            items[i] = source.getItem(0);
            source.removeItem(0);
        }
        this.relayout(source.getNavigator());
        this.placeItems(target, items, index, focus);
        return n;
    }

    /** Inserts the items in their order at the index, focuses the first of them if asked, lays out. */
    private void placeItems(ItemContainer target, ViewNode[] items, int index, boolean focus) {
        int n = items.length;
        for (int i = 0; i < n; i++) {
            target.insertItem(items[i], index + i);
        }
        if (focus && n > 0) {
            target.getItem(Math.min(index, target.getItemCount() - n)).activate();
        }
        this.relayout(target.getNavigator());
    }

    /** items_remove_all: returns the number removed. */
    public int removeAllItems(ScriptRunner runner, ItemContainer container) {
        int n = container.getItemCount();
        container.clearItems();
        this.relayout(container.getNavigator());
        return n;
    }

    /** items_remove_range: returns the number removed. */
    public int removeItemRange(ScriptRunner runner, ItemContainer container, int from, int count) {
        int n = 0;
        for (; n < count && from >= 0 && from < container.getItemCount(); n++) {
            container.removeItem(from);
        }
        this.relayout(container.getNavigator());
        return n;
    }

    // ---- the text editor of input

    private static int constraints(String type) {
        if ("number".equals(type)) {
            return TextField.NUMERIC;
        } else if ("decimal".equals(type)) {
            return TextField.DECIMAL;
        } else if ("phone".equals(type)) {
            return TextField.PHONENUMBER;
        } else if ("email".equals(type)) {
            return TextField.EMAILADDR;
        } else if ("url".equals(type)) {
            return TextField.URL;
        } else if ("password".equals(type)) {
            return TextField.ANY | TextField.PASSWORD;
        }
        return TextField.ANY;
    }

    /**
     * input: a TextBox on the phone's display until the user accepts or cancels; true on accept,
     * with the text in getInputText. The menu command opens menuForm as a popup, from which
     * input_insert, input_restore and input_cancel act on the editor.
     */
    public boolean openInput(ScriptRunner runner, String value, int maxChars, String type, String title, String info, String ok, String cancel, String menu, String menuForm) {
        Display display = (Display) this.getPlatform().getDisplay();
        TextBox box = new TextBox(title, null, maxChars > 0 ? maxChars : 1000, constraints(type));
        try {
            box.setString(value);
        } catch (IllegalArgumentException e) {
        }
        if (info != null && info.length() > 0) {
            box.setTicker(new Ticker(info));
        }
        box.addCommand(new Command(ok, Command.OK, 1));
        box.addCommand(new Command(cancel, Command.CANCEL, 2));
        if (menu != null) {
            box.addCommand(new Command(menu, Command.SCREEN, 3));
        }
        box.setCommandListener(this);
        synchronized (this.editorLock) {
            this.editor = box;
            this.editorRunner = runner;
            this.editorMenuForm = menuForm;
            this.editorResult = 0;
            this.editorReturn = display.getCurrent();
            display.setCurrent(box);
            try {
                while (this.editorResult == 0 && runner.canRun() && this.alive) {
                    this.editorLock.wait(500);
                }
            } catch (InterruptedException e) {
            }
            this.editor = null;
        }
        display.setCurrent(this.editorReturn);
        return this.editorResult == 1;
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.SCREEN) {
            ((Display) this.getPlatform().getDisplay()).setCurrent(this.editorReturn);
            Node2 form = this.editorMenuForm == null ? null : this.findForm(this.editorRunner, this.editorMenuForm);
            if (form != null) {
                this.openPopup(this.editorRunner, form, 0, 0, this.getPlatform().getScreenWidth(), this.getPlatform().getScreenHeight(), 0, 0, 0);
            }
        } else {
            this.finishEditor(c.getCommandType() == Command.OK);
        }
    }

    private void finishEditor(boolean accepted) {
        synchronized (this.editorLock) {
            if (this.editor != null) {
                this.editorText = this.editor.getString();
                this.editorResult = accepted ? 1 : 2;
                this.editorLock.notifyAll();
            }
        }
    }

    public String getInputText() {
        return this.editorText;
    }

    /** input_restore: the editor is shown again. */
    public void restoreInput() {
        TextBox box = this.editor;
        if (box != null) {
            ((Display) this.getPlatform().getDisplay()).setCurrent(box);
        }
    }

    /** input_insert. */
    public void insertInput(String text) {
        TextBox box = this.editor;
        if (box != null) {
            box.insert(text, box.getCaretPosition());
        }
    }

    // ---- scripts

    public void startScript(ScriptRunner runner) {
        String label = runner.getScript().getLabel();
        if (label != null) {
            this.newQueue(label, runner);
            ((ScriptQueue) this.queues.get(label)).enqueue(runner);
        } else {
            this.threads.submit(runner);
        }
    }

    /** exec_thread: 1 when the thread started. */
    public int startThread(ScriptRunner runner) {
        return this.threads.submit(runner) ? 1 : 0;
    }

    public synchronized void newQueue(String name, ScriptRunner runner) {
        if (!this.queues.containsKey(name)) {
            this.queues.put(name, new ScriptQueue(this, name));
        }
    }

    public synchronized void stopQueue(String name, ScriptRunner runner) {
        ScriptQueue queue = (ScriptQueue) this.queues.remove(name);
        if (queue != null) {
            queue.abort();
        }
    }

    /**
     * exec_script: the named script of the item, else its container, else the form, run with the
     * arguments; inline unless restricted or labelled.
     */
    public boolean execScript(ScriptRunner runner, String name, Node2 form, ItemContainer container, ViewNode item, VariantList args) {
        Script script = null;
        Operand target = null;
        if (item != null && (script = item.getSubItems().find(name)) != null) {
            target = new ItemAdapter(item);
        } else if (container != null && (script = container.getStore().find(name)) != null) {
            target = new ContainerAdapter(container);
        } else if (form != null && (script = form.getScripts().find(name)) != null) {
            target = new FormAdapter(form);
        }
        if (script == null) {
            return false;
        }
        ScriptRunner child = new ScriptRunner(this, this, form.getHost(), form, target, target, script, args, runner.getLogger());
        if (script.isRestricted() || script.hasLabel()) {
            this.startScript(child);
            return true;
        }
        try {
            script.run(child);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The render lock sync_render and the element moves hold. */
    public Object getRenderLock() {
        return this.renderer.getLock();
    }

    /** The lock is all a batch needs before it runs. */
    public void onStart() {
    }

    public void onStop() {
        this.invalidate();
    }

    /** sys_sleep with no time: give way to the other threads and repaint. */
    public void yieldAndRepaint(int value) {
        this.invalidate();
        Thread.yield();
    }

    // ---- language, sizes, look

    public String getLanguage() {
        return this.listener.getLanguage();
    }

    public void setLanguage(String lang) {
        this.listener.setLanguage(lang);
        if (this.page != null) {
            this.refreshPage(this.page);
        }
    }

    public int getScreenWidth() {
        return this.getPlatform().getScreenWidth();
    }

    public int getCanvasHeight() {
        return this.getPlatform().getScreenHeight();
    }

    public String getViewId() {
        Node2 form = this.formStack.peek();
        return form == null ? null : form.getName();
    }

    public int getViewX() {
        return this.viewX;
    }

    public int getViewY() {
        return this.viewY;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    /** The choice is kept, and every page drawn with the style is laid out again once. */
    private boolean restyled(Page page, boolean changed) {
        if (changed) {
            this.listener.saveStyleChoice(page.getSlot());
            this.formStack.clearActive();
            this.popupStack.clearActive();
            this.formStack.reprocessPages(page.getSlot());
            this.popupStack.reprocessPages(page.getSlot());
            this.restyling = page;
        }
        return changed;
    }

    public boolean setFontSet(Page page, String name) {
        StyleDefinition style = page.getSlot();
        int i = style.getFontSets().indexOfName(name);
        return this.restyled(page, i != -1 && style.setLayout(style.getFontSets().getEntry(i)));
    }

    public boolean setPalette(Page page, String name) {
        StyleDefinition style = page.getSlot();
        int i = style.getPalettes().indexOfName(name);
        return this.restyled(page, i != -1 && style.setStyleEntry(style.getPalettes().getEntryOrNull(i)));
    }

    public boolean setSkin(Page page, String name) {
        StyleDefinition style = page.getSlot();
        int i = style.getSkins().indexOfName(name);
        return this.restyled(page, i != -1 && style.setSheet(style.getSkins().getSequence(i)));
    }

    /** orientation_auto, orientation_portrait, orientation_landscape. */
    public void orientationAuto() {
        this.getPlatform().setOrientation(0);
    }

    public void orientationPortrait() {
        this.getPlatform().setOrientation(1);
    }

    public void orientationLandscape() {
        this.getPlatform().setOrientation(2);
    }

    // ---- the host

    public ResourceCache getCache() {
        return this.listener.getCache();
    }

    public Platform getPlatform() {
        return this.listener.getPlatform();
    }

    public Widget getDevice() {
        return this.listener;
    }

    public boolean openUrl(ScriptRunner runner, String url) {
        return this.getPlatform().openUrl(url);
    }

    public boolean shareMessage(ScriptRunner runner, String caption, String title, String text, String type) {
        return this.getPlatform().shareMessage(runner, caption, title, text, type);
    }

    public boolean sendSms(String phone, String text) {
        return this.getPlatform().sendSms(phone, text);
    }

    public boolean precachePort(String app, String port) {
        return this.getPlatform().precachePort(app, port);
    }

    // ---- CallHandler: resource urls of a page

    /**
     * A resource url stands for the file whose id is the url's String.hashCode; its version and
     * size are not known until the file arrives. A sprite sheet in the cache or the store also names
     * its objects.
     */
    public ResourceInfo resolveResource(String url, Report report, Object tag) {
        ResourceCache cache = this.getCache();
        // Registered only to look: a file in the cache, or in the store, brings its bytes.
        int index = cache.register(url.hashCode(), 0, -1, -1, 0);
        CacheEntry entry = cache.getEntry(index);
        ResourceInfo info = new ResourceInfo(url.hashCode());
        try {
            if (entry.data != null && entry.data.length >= 4 && DataUtils.readBigEndianInt(entry.data, 0) == 0x434D2020) {
                // A sprite sheet ('CM  '), read without a cache so that none of its images is registered.
                SpriteSet set = new SpriteSet(null, entry.data, false);
                int[] entries = new int[set.objectCount * 4];
                for (int i = 0; i < set.objectCount; i++) {
                    entries[i * 4] = set.getXOffset(i);
                    entries[i * 4 + 1] = set.getYOffset(i);
                    entries[i * 4 + 2] = set.getWidth(i);
                    entries[i * 4 + 3] = set.getHeight(i);
                }
                info = new ResourceInfo(url.hashCode(), entry.version, entry.width, entry.height, set.objectNames, entries);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        cache.unregister(index);
        return info;
    }

    public void registerFiles(EntryList2 list, int[] ids, int flags, Report report, Object tag) {
        for (int i = 0; ids != null && i < ids.length; i++) {
            list.getOrAdd(ids[i], 0, -1, -1, flags);
        }
    }
}
