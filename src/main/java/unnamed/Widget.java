package unnamed;

/**
 * Contract for a widget: identity, visibility and focus state, timing, attached style context and
 * named children.
 */
public interface Widget {
  boolean isVisible();

  Platform getLayout();

  void dispose();

  void refresh();

  ResourceCache getCache();

  int getId();

  void invalidate();

  boolean isActive();

  ExecutionContext getRenderer();

  void repaint();

  ScriptSerializer getSkin();

  boolean isFocused();

  int getX();

  int getY();

  void setId(int id);

  boolean isEnabled();

  boolean isHidden();

  boolean isLocked();

  int getIndex();

  String getName();

  void setName(String name);

  void setContext(StyleDefinition context);

  void attachContext(StyleDefinition context);

  StyleDefinition getContextAt(int index, int flags);

  long getLastUpdate();

  long getStartTime();

  long getEndTime();

  String getDescription();

  KeyValueStore findChild(String name);

  void addChild(KeyValueStore child);

  void layout();
}
