/*
 * Keeps prototype skins whose positions are their stream ids; createSkin clones one through create
 * and binds it to a style. Skins match by class name, so register keeps one prototype per class.
 */
package unnamed;

import java.util.Vector;

public class ElementRegistry implements SkinFactory {
  private final Vector elements = new Vector();
  public static final ElementRegistry defaults = createDefaults();

  public void register(WidgetSkin element) {
    if (getSkinId(element) == -1) {
      this.elements.addElement(element);
    }
  }

  public int getCount() {
    return this.elements.size();
  }

  private WidgetSkin getElement(int index) {
    if (index >= 0 && index < this.elements.size()) {
      return (WidgetSkin) this.elements.elementAt(index);
    }
    return null;
  }

  public int getSkinId(WidgetSkin element) {
    String name = element.getClass().getName();
    for (int i = getCount() - 1; i >= 0; i--) {
      if (name.equals(getElement(i).getClass().getName())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Gives null when the id is out of range or when create or bind throws.
   */
  public WidgetSkin createSkin(StyleDefinition context, int index) {
    try {
      WidgetSkin skin = getElement(index);
      if (skin == null) {
        return null;
      }
      WidgetSkin newSkin = skin.create(this);
      newSkin.bind(context);
      return newSkin;
    } catch (Throwable th) {
      th.printStackTrace();
      return null;
    }
  }

  public static ElementRegistry createDefaults() {
    ElementRegistry defaults = new ElementRegistry();
    try {
      // This order fixes the ids stored in layouts: GroupReference 0, BorderElement 1,
      // ThemedWidget 2 and SpriteElement 3. Reordering changes what saved data means.
      defaults.register(new GroupReference());
      defaults.register(new BorderElement());
      defaults.register(new ThemedWidget());
      defaults.register(new SpriteElement());
    } catch (Throwable th) {
      th.printStackTrace();
    }
    return defaults;
  }
}
