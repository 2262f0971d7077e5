package unnamed;

/**
 * The device the scripts run on, as the session handler hands it out: the platform, the session,
 * key polling and pointer gestures, the language, stored styles, sync ids and the apps' stores.
 */
public interface Widget {
  boolean isDragCommitted();

  Platform getPlatform();

  void commitDrag();

  void invalidateAll();

  ResourceCache getCache();

  int getWakeCount();

  void clearKeys();

  boolean commitDragIfDue();

  ServerConnection getSession();

  void waitForFrame();

  ScriptSerializer getSerializer();

  boolean isGestureCommitted();

  int pollKeys();

  int getRepeatCount();

  void requestStyle(int id);

  boolean hasSession();

  boolean isAnimating();

  boolean isPaused();

  int getLongPressTime();

  String getLanguage();

  void setLanguage(String name);

  void saveStyleChoice(StyleDefinition context);

  void storeStyle(StyleDefinition context);

  StyleDefinition loadStyle(int index, int flags);

  long getFlickDistance();

  long getCsId();

  long getDsId();

  String getLocalAddress();

  KeyValueStore openStore(String name);

  void dropStore(KeyValueStore child);

  void closeSession();
}
