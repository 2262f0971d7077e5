/*
 * Callbacks a script runtime uses to act on its host: setting view properties, finding scripts,
 * forms, containers and items by name, opening and closing forms and popups, text input, network
 * requests, focus moves, copying and moving items between containers, loading and saving pages,
 * starting scripts on queues or threads, and screen orientation. Most methods take the
 * ScriptRunner making the call and report back with a boolean or an int. It extends ErrorHandler,
 * so an implementation must supply those methods too.
 */
package unnamed;

import java.io.IOException;

public interface SessionHandler extends ErrorHandler {

	/**
	 * The view setters take the runner last, while the ItemContainer overloads of setChecked and
	 * setStyle take it first; the parameter types tell the overloads apart.
	 */
	void setId(ViewNode view, String value, ScriptRunner runner);

	void setStyle(ViewNode view, String value, ScriptRunner runner);

	void setChecked(ViewNode view, boolean value, ScriptRunner runner);

	void setEnabled(ViewNode view, boolean value, ScriptRunner runner);

	void setVisible(ViewNode view, boolean value, ScriptRunner runner);

	void setFocusable(ViewNode view, int value, ScriptRunner runner);

	void setValue(ViewNode view, String value, ScriptRunner runner);

	void setBgcolor(ViewNode view, String value, ScriptRunner runner);

	void setChecked(ScriptRunner runner, ItemContainer container, boolean value);

	void setStyle(ScriptRunner runner, ItemContainer container, String value);

	Variant lookup(ScriptRunner runner, String value);

	Script findScript(ScriptRunner runner, String name);

	Node2 findForm(ScriptRunner runner, String name);

	ItemContainer findContainer(ScriptRunner runner, String name, Node2 form);

	/**
	 * The context is a plain Object rather than a typed node.
	 */
	ViewNode findItem(ScriptRunner runner, String id, Object context);

	boolean formBack(String value);

	/**
	 * form_open and form_popup: true when the form is then on top.
	 */
	boolean openForm(ScriptRunner runner, Node2 form, int animation, int dx, int dy, boolean tab);

	boolean openPopup(ScriptRunner runner, Node2 form, int x, int y, int width, int height, int animation, int dx, int dy);

	void clearFormStack(String value);

	/**
	 * Both popup-closing calls return an int, unlike the boolean from openPopup.
	 */
	int closePopup(Node2 node);

	int closePopups();

	boolean openInput(ScriptRunner runner, String value, int maxChars, String type, String title, String info, String ok, String cancel, String menu, String menuForm);

	void restoreInput();

	void cancelInput();

	void insertInput(String value);

	String getInputText();

	void disconnect();

	/**
	 * The only method here that declares IOException, so callers must catch it or pass it on.
	 */
	void sendRequest(ScriptRunner runner, String value, String[] keys, String[] values) throws IOException;

	void yieldAndRepaint(int value);

	void onContainerFocus(ItemContainer container, ViewNode oldLeaf, ItemContainer oldContainer);

	void onContainerBlur(ItemContainer container);

	void onItemFocus(ViewNode leaf, ViewNode oldLeaf, ItemContainer oldContainer);

	void onItemBlur(ViewNode leaf);

	/**
	 * Returns a ViewNode, while moveItemTo returns nothing.
	 */
	ViewNode copyItemTo(ScriptRunner runner, ViewNode item, ItemContainer target, int x, int y, boolean focus);

	void moveItemTo(ScriptRunner runner, ViewNode item, ItemContainer target, int x, int y, boolean focus);

	void removeItem(ScriptRunner runner, ViewNode item);

	boolean focusContainer(ScriptRunner runner, ItemContainer container);

	void focusPrevContainer(ScriptRunner runner, boolean carry, Node2 form);

	void focusNextContainer(ScriptRunner runner, boolean carry, Node2 form);

	/**
	 * items_copy_to and items_move_to return the number of items copied or moved.
	 */
	int copyItemsTo(ScriptRunner runner, ItemContainer source, ItemContainer target, int x, int y, boolean focus);

	int moveItemsTo(ScriptRunner runner, ItemContainer source, ItemContainer target, int x, int y, boolean focus);

	int removeAllItems(ScriptRunner runner, ItemContainer container);

	int removeItemRange(ScriptRunner runner, ItemContainer container, int from, int count);

	boolean runContainerSelection(ScriptRunner runner, ItemContainer container);

	void unlockInput();

	void lockInput();

	boolean openUrl(ScriptRunner runner, String value);

	boolean shareMessage(ScriptRunner runner, String a, String b, String c, String d);

	boolean focusItem(ScriptRunner runner, ViewNode item);

	boolean unloadPage(ScriptRunner runner, String value);

	boolean sendSms(String a, String b);

	/**
	 * Typed as a plain Object, so callers can use it only for its identity, such as the monitor of
	 * a synchronized block.
	 */
	Object getRenderLock();

	void exit();

	boolean execScript(ScriptRunner runner, String name, Node2 form, ItemContainer container, ViewNode item, VariantList args);

	String getLanguage();

	void setLanguage(String value);

	int getScreenWidth();

	int getCanvasHeight();

	String getViewId();

	int getViewX();

	int getViewY();

	int getViewWidth();

	int getViewHeight();

	String getText(String a, String b);

	void onFormShown(Container stack, Node2 form);

	void onFormRemoved(Container stack, Node2 form, boolean endPage, boolean endRecord);

	boolean setFontSet(Page page, String value);

	boolean setPalette(Page page, String value);

	boolean setSkin(Page page, String value);

	void refreshPage(Page page);

	ResourceCache getCache();

	Platform getPlatform();

	boolean pageExists(ScriptRunner runner, String a, String b);

	Page loadPage(ScriptRunner runner, String value, String result);

	boolean savePage(ScriptRunner runner, Page page, String value);

	void resetPage(Page page);

	/**
	 * A script that does not run inline: startScript puts a labelled one on its queue, else on a
	 * thread; startThread (exec_thread) answers 1 when the thread started.
	 */
	void startScript(ScriptRunner runner);

	int startThread(ScriptRunner runner);

	void newQueue(String value, ScriptRunner runner);

	void stopQueue(String value, ScriptRunner runner);

	void onStart();

	void onStop();

	Widget getDevice();

	void focusObj(Item obj);

	void backToOtherApp(ScriptRunner runner);

	/**
	 * Three separate calls, none taking an argument, select automatic, portrait or landscape
	 * orientation.
	 */
	void orientationAuto();

	void orientationPortrait();

	void orientationLandscape();

	int uploadImage(ScriptRunner runner, String value, int a, int b, boolean flag, int mode);

	boolean precachePort(String pattern, String value);
}
