package unnamed;

import java.io.IOException;

/**
 * Bridge between a ScriptRunner and the view layer. It extends ErrorHandler, so implementations
 * must also provide that interface's methods. Most calls take the calling ScriptRunner as an
 * argument.
 */
public interface SessionHandler extends ErrorHandler {

	/**
	 * The view setters below all take the target view first and the runner last. The item and node
	 * calls further down take the runner first.
	 */
	void setText(ViewNode view, String value, ScriptRunner runner);

	void setLabel(ViewNode view, String value, ScriptRunner runner);

	void setChecked(ViewNode view, boolean value, ScriptRunner runner);

	void setEnabledFlag(ViewNode view, boolean value, ScriptRunner runner);

	void setVisibleFlag(ViewNode view, boolean value, ScriptRunner runner);

	void setIntValue(ViewNode view, int value, ScriptRunner runner);

	void setHint(ViewNode view, String value, ScriptRunner runner);

	void setTooltip(ViewNode view, String value, ScriptRunner runner);

	void insertItemFlag(ScriptRunner runner, ItemContainer container, boolean value);

	void setItemText(ScriptRunner runner, ItemContainer container, String value);

	Variant createFrame(ScriptRunner runner, String value);

	Script createGroup(ScriptRunner runner, String value);

	Node2 createNode(ScriptRunner runner, String value);

	ItemContainer createItem(ScriptRunner runner, String value, Node2 parent);

	ViewNode createElement(ScriptRunner runner, String value, Object data);

	boolean isKnown(String value);

	/**
	 * Takes one width and a visibility flag. layoutNodeFull takes four more ints in place of the
	 * flag. Both return a boolean result.
	 */
	boolean layoutNode(ScriptRunner runner, Node2 node, int x, int y, int width, boolean visible);

	boolean layoutNodeFull(ScriptRunner runner, Node2 node, int x, int y, int width, int a, int b, int c, int d);

	void logMessage(String value);

	int nodeIndex(Node2 node);

	int count();

	boolean applyRecord(ScriptRunner runner, String value, int flags, String a, String b, String c, String d, String e, String f, String g);

	void open();

	void close();

	void removeKey(String value);

	String getKeyName();

	void flush();

	/**
	 * This is the only method here declared to throw IOException, so callers must handle read
	 * failure. Keys and values arrays are passed in side by side.
	 */
	void readEntries(ScriptRunner runner, String value, String[] keys, String[] values) throws IOException;

	void setMode(int value);

	void attachItem(ItemContainer container, ViewNode view, ItemContainer parent);

	void detachItem(ItemContainer container);

	void moveElement(ViewNode view, ViewNode parent, ItemContainer item);

	void removeElement(ViewNode view);

	ViewNode findElement(ScriptRunner runner, ViewNode parent, ItemContainer item, int x, int y, boolean flag);

	void scanElement(ScriptRunner runner, ViewNode view, ItemContainer item, int x, int y, boolean flag);

	void bindElement(ScriptRunner runner, ViewNode view);

	boolean hasItem(ScriptRunner runner, ItemContainer container);

	void setNodeFlag(ScriptRunner runner, boolean value, Node2 node);

	void clearNodeFlag(ScriptRunner runner, boolean value, Node2 node);

	/**
	 * Takes exactly the same arguments as compareItemsRev and returns an int.
	 */
	int compareItems(ScriptRunner runner, ItemContainer a, ItemContainer b, int x, int y, boolean flag);

	int compareItemsRev(ScriptRunner runner, ItemContainer a, ItemContainer b, int x, int y, boolean flag);

	int indexOfItem(ScriptRunner runner, ItemContainer container);

	int moveItem(ScriptRunner runner, ItemContainer container, int a, int b);

	boolean isItemVisible(ScriptRunner runner, ItemContainer container);

	void reset();

	boolean hasName(ScriptRunner runner, String value);

	boolean matchNames(ScriptRunner runner, String a, String b, String c, String d);

	boolean canBind(ScriptRunner runner, ViewNode view);

	boolean isBound(ScriptRunner runner, String value);

	boolean equalsPair(String a, String b);

	Object getValue();

	void dispose();

	boolean applyModel(ScriptRunner runner, String value, Node2 node, ItemContainer container, ViewNode view, VariantList variants);

	String getName();

	void setName(String value);

	int getWidth();

	int getHeight();

	String getTitle();

	int getDepth();

	int getCount();

	int getOffset();

	int getIndex();

	String resolveKey(String a, String b);

	void addNode(Container stack, Node2 node);

	void addNodeOpts(Container stack, Node2 node, boolean a, boolean b);

	boolean hasRecord(Page page, String value);

	boolean isRecordLocked(Page page, String value);

	boolean isRecordDirty(Page page, String value);

	void saveRecord(Page page);

	ResourceCache getTheme();

	ScriptContext getResource();

	boolean checkPair(ScriptRunner runner, String a, String b);

	Page findRecord(ScriptRunner runner, String value, String result);

	boolean checkRecord(ScriptRunner runner, Page page, String value);

	void unlockRecord(Page page);

	/**
	 * beginSession and endSession both take the runner. sessionState reports on that same runner.
	 */
	void beginSession(ScriptRunner runner);

	int sessionState(ScriptRunner runner);

	void notifyName(String value, ScriptRunner runner);

	void notifyValue(String value, ScriptRunner runner);

	void onStart();

	void onStop();

	Widget getListener();

	void handleEvent(Item item);

	void endSession(ScriptRunner runner);

	void pause();

	void resume();

	void suspend();

	int computeIndex(ScriptRunner runner, String value, int a, int b, boolean flag, int mode);

	boolean matchesPattern(String pattern, String value);
}
