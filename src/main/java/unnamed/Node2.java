/*
 * Streams a form's contents in one fixed order and routes input to its widgets. writeTo and
 * readFrom share the sequence name, label, flag byte, scripts and widgets, followed by geometry
 * only when the extended flag is set. Calls that depend on focus go through the widget list's
 * selected container. findAction searches outward from its focused leaf, the scroll methods
 * forward to it, and the hit tests scan containers from last to first so later ones win. The
 * remaining fields are timestamps and flags that callers set and read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A form holding a name, an optional label, a flag byte, form scripts, widgets and, when
 * extended, geometry with a handler and argument.
 */
public class Node2 implements Streamable {
    Page host;
    private String name;
    private String label;
    /**
     * Bit layout: bits 0-1 hold the type, bit 2 means hidden and bit 3 means extended; for
     * example, 13 is type 1, hidden and extended.
     */
    private int flags;
    private ScriptCollection scripts;
    private WidgetList widgets;
    private int focusIndex;
    public final Rect events;
    public boolean enabled;
    private boolean visible;
    private long pressTime;
    private long releaseTime;
    private long lastTime;
    private boolean dirty;
    private int left;
    private int top;
    private int width;
    private int height;
    private String handler;
    private String argument;
    private WidgetStyle normalSkin;
    private WidgetStyle focusedSkin;
    private boolean modified;

    public Node2(Page host) {
        this.focusIndex = -1;
        this.events = new Rect();
        this.pressTime = 0L;
        this.releaseTime = -1L;
        this.lastTime = 0L;
        this.host = host;
        // Scripts and widgets exist before any readFrom, which fills these same objects in place.
        this.scripts = new ScriptCollection(host.getContext());
        this.createWidgets();
    }

    private void createWidgets() {
        this.widgets = new WidgetList(this.host, this);
    }

    /**
     * The low two bits of the flags, so always 0 to 3.
     */
    public int getType() {
        return this.flags & 3;
    }

    /**
     * True when the given type is greater than or equal to this form's type; with type 2,
     * arguments 2 and 3 pass and 1 fails.
     */
    public boolean isAtLeast(int type) {
        return type >= this.getType();
    }

    public ScriptCollection getScripts() {
        return this.scripts;
    }

    public WidgetList getWidgets() {
        return this.widgets;
    }

    public Page getHost() {
        return this.host;
    }

    public String getName() {
        return this.name;
    }

    public boolean isExtended() {
        return (this.flags & 8) != 0;
    }

    /**
     * Sets the extended bit so writeTo includes the geometry, and clears both skins, leaving them
     * null until they are set again.
     */
    public void setGeometry(int left, int top, int width, int height, String handler, String argument) {
        this.flags |= 8;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.argument = argument;
        this.normalSkin = null;
        this.focusedSkin = null;
    }

    public int getLeft() {
        return this.left;
    }

    public int getTop() {
        return this.top;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getHandler() {
        return this.handler;
    }

    public String getArgument() {
        return this.argument;
    }

    public WidgetStyle getSkinNormal() {
        return this.normalSkin;
    }

    public void setSkinNormal(WidgetStyle style) {
        this.normalSkin = style;
    }

    public WidgetStyle getSkinFocused() {
        return this.focusedSkin;
    }

    public void setSkinFocused(WidgetStyle style) {
        this.focusedSkin = style;
    }

    /**
     * Bit 2 of the flags.
     */
    public boolean isHidden() {
        return (this.flags & 4) != 0;
    }

    /**
     * Order must match readFrom: name, label, one flag byte, scripts, widgets, then the extended
     * fields. Geometry is written as 16-bit shorts, so values outside -32768..32767 do not
     * round-trip.
     */
    public void writeTo(DataOutputStream output) throws IOException {
        output.writeUTF(this.name);
        DataUtils.writeNullableString(output, this.label);
        output.writeByte(this.flags);
        this.scripts.write(output);
        this.widgets.writeTo(output);
        if (this.isExtended()) {
            output.writeShort(this.left);
            output.writeShort(this.top);
            output.writeShort(this.width);
            output.writeShort(this.height);
            // writeUTF rejects null, so an extended form needs both handler and argument set
            // before it is written.
            output.writeUTF(this.handler);
            output.writeUTF(this.argument);
        }

    }

    public void readFrom(DataInputStream input, int version) throws IOException {
        this.name = input.readUTF();
        this.label = DataUtils.readNullableString(input);
        // The flag byte must be read before the optional fields because isExtended below tests it.
        this.flags = input.readUnsignedByte();
        this.scripts.read(input, version);
        this.widgets.readFrom(input, version);
        if (this.isExtended()) {
            this.left = input.readShort();
            this.top = input.readShort();
            this.width = input.readShort();
            this.height = input.readShort();
            this.handler = input.readUTF();
            this.argument = input.readUTF();
            // Skins are cleared whenever new geometry is read, just as setGeometry clears them.
            this.normalSkin = null;
            this.focusedSkin = null;
        }

    }

    public String toString() {
        return this.name;
    }

    public void setHost(Page host) {
        this.host = host;
    }

    /**
     * Lookup order, first match wins. For the focused leaf, its hotkey maps to on_click, then a
     * script named name is tried, then its container's script, then the search moves outward
     * through parent nodes. After that the widgets are searched, then the form's scripts. The
     * runner's target and first argument are an adapter for whatever matched.
     */
    public ScriptRunner findAction(SessionHandler session, String name) {
        Script script;
        ItemContainer group;
        // walk from the focused leaf outwards through its containers
        for (ViewNode leaf = this.getFocusedLeaf(); leaf != null; leaf = group.getParentItem()) {
            script = null;
            // A hotkey equal to the requested name runs the leaf's on_click script; if the leaf
            // has none, a script with the requested name itself is tried.
            if (leaf.getHotkey() != null && leaf.getHotkey().equals(name)) {
                script = leaf.getSubItems().find("on_click");
            }

            if (script == null) {
                script = leaf.getSubItems().find(name);
            }

            if (script != null) {
                // The runner gets one adapter of the leaf in both adapter slots, and a separate
                // adapter of the same leaf as its single argument.
                VariantList anchor = new VariantList();
                anchor.addObj(new ItemAdapter(leaf));
                ItemAdapter adapter = new ItemAdapter(leaf);
                return new ScriptRunner(this.host.getContext().getEngine(), session, this.host, this, adapter, adapter, script, anchor, null);
            }

            // The containing group is checked next, and its getParentItem supplies the next leaf,
            // so the loop ends when a group has no parent item.
            group = leaf.getParent();
            Script groupScript = group.getStore().find(name);
            if (groupScript != null) {
                VariantList groupArgs = new VariantList();
                groupArgs.addObj(new ContainerAdapter(group));
                ContainerAdapter groupAdapter = new ContainerAdapter(group);
                return new ScriptRunner(this.host.getContext().getEngine(), session, this.host, this, groupAdapter, groupAdapter, groupScript, groupArgs, null);
            }
        }

        // Once the focus chain yields nothing, each widget container's click actions are searched
        // in list order.
        ScriptRunner runner = this.widgets.findAction(session, name);
        if (runner != null) {
            return runner;
        } else {
            // Form-level scripts come last; null means nothing handles the name.
            script = this.scripts.find(name);
            if (script != null) {
                VariantList list = new VariantList();
                list.addObj(new FormAdapter(this));
                FormAdapter formAdapter = new FormAdapter(this);
                return new ScriptRunner(this.host.getContext().getEngine(), session, this.host, this, formAdapter, formAdapter, script, list, null);
            } else {
                return null;
            }
        }
    }

    /**
     * Delegates to WidgetList.findNode, which matches items by label.
     */
    public ViewNode findNode(String name) {
        return this.widgets.findNode(name);
    }

    /**
     * With an empty or null container name every container is searched by item name; otherwise
     * only the named container is searched.
     */
    public ViewNode findNodeIn(String name, String containerName) {
        return this.widgets.findNodeIn(name, containerName);
    }

    /**
     * Null when no container is selected.
     */
    public ViewNode getFocusedLeaf() {
        ItemContainer wlmItem = this.widgets.getSelected();
        return wlmItem == null ? null : wlmItem.getFocusedLeaf();
    }

    /**
     * Prefers the selected container's focused inner container and falls back to the selected
     * container itself; null when nothing is selected.
     */
    public ItemContainer getFocusTarget() {
        ItemContainer item = this.widgets.getSelected();
        if (item == null) {
            return null;
        } else {
            ItemContainer target = item.getFocusedContainer();
            return target != null ? target : item;
        }
    }

    public void selectFirstFocusable() {
        this.widgets.selectFirstFocusable();
    }

    /**
     * Scroll calls delegate to the selected item and return false without one. The mapping is up
     * to navigateForward, down to navigateBackward, left to navigateLeft and right to
     * navigateRight.
     */
    public boolean scrollUp(boolean highlight, boolean z) {
        ItemContainer item = this.widgets.getSelected();
        return item == null ? false : item.navigateForward(highlight, z);
    }

    public boolean scrollDown(boolean highlight, boolean z) {
        ItemContainer item = this.widgets.getSelected();
        return item == null ? false : item.navigateBackward(highlight, z);
    }

    public boolean scrollLeft(boolean highlight, boolean z) {
        ItemContainer item = this.widgets.getSelected();
        return item == null ? false : item.navigateLeft(highlight, z);
    }

    public boolean scrollRight(boolean highlight, boolean z) {
        ItemContainer item = this.widgets.getSelected();
        return item == null ? false : item.navigateRight(highlight, z);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Uses the current clock, so every release also triggers the repaint done in setReleaseTime.
     */
    public void markReleased() {
        this.setReleaseTime(System.currentTimeMillis());
    }

    /**
     * Every call asks the platform for a repaint (its save invalidates the screen).
     */
    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
        this.host.getHandler().getPlatform().save();
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * Only stores the time; unlike a release, a press does not request a repaint.
     */
    public void markPressed() {
        this.pressTime = System.currentTimeMillis();
    }

    /**
     * Scans from the last container to the first, so a later container that overlaps an earlier
     * one takes the hit.
     */
    public Placement hitTest(int x, int y) {
        for(int i = this.widgets.getCount() - 1; i >= 0; --i) {
            ItemContainer item = this.widgets.getItem(i);
            if (item.canvasSize.contains(x, y)) {
                BoxMetrics metrics = item.layoutMetrics;
                // Inside the content origin the coordinates become origin-relative: with origin
                // left 10 and top 20, a tap at 15,30 is passed on as 5,10, together with the
                // original point.
                if (metrics.origin.contains(x, y)) {
                    int origX = x;
                    int origY = y;
                    x -= metrics.origin.left;
                    y -= metrics.origin.top;
                    Placement hit = item.hitTestItem(x, y, origX, origY);
                    if (hit != null) {
                        return hit;
                    }
                }

                // A point inside the container that no item claims yields a Placement holding only
                // the container. It carries the translated coordinates if the origin contained the
                // point, and the raw ones otherwise.
                return new Placement(item, null, x, y);
            }
        }

        return null;
    }

    /**
     * Like hitTest, but it checks container bounds only and never descends into items.
     */
    public Placement hitTestBounds(int x, int y) {
        for(int i = this.widgets.getCount() - 1; i >= 0; --i) {
            ItemContainer item = this.widgets.getItem(i);
            if (item.canvasSize.contains(x, y)) {
                return new Placement(item, null, x, y);
            }
        }

        return null;
    }

    public void clearRedrawFlags() {
        for(int i = this.widgets.getCount() - 1; i >= 0; --i) {
            this.widgets.getItem(i).clearRedrawFlag();
        }

    }

    /**
     * The |= keeps stepping every container even after one reports pending work; the result is
     * true when any of them did.
     */
    public boolean stepScroll() {
        boolean pending = false;
        int count = this.widgets.getCount();

        for(int i = 0; i < count; ++i) {
            pending |= this.widgets.getItem(i).stepScroll();
        }

        return pending;
    }

    /**
     * Stops at the first container that reports scrolling.
     */
    public boolean isScrolling() {
        int i = this.widgets.getCount();

        for(int index = 0; index < i; ++index) {
            if (this.widgets.getItem(index).isScrolling()) {
                return true;
            }
        }

        return false;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean v) {
        this.visible = v;
    }

    public void recenterScroll() {
        int count = this.widgets.getCount();

        for(int i = 0; i < count; ++i) {
            ItemContainer item = this.widgets.getItem(i);
            item.recenterScroll();
        }

    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isModified() {
        return this.modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
