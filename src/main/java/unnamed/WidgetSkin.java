/*
 * Contract for widget skins: a skin is created through a SkinFactory, bound to a style, painted
 * for a state given as an int, and serialized. Its tables name the skin parts and states.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface WidgetSkin extends Callback
{
  static final String[] SKIN_KEYS =
  {
    "wl", "wt", "wc", "wr", "wb", "bl", "bt", "bc", "br", "bb",
    "cl", "ct", "cc", "cr", "cb"
  };
  /**
   * Parallel to SKIN_KEYS: both hold 15 entries, so one index addresses both.
   */
  static final int[] SKIN_KEY_INDEX =
  {
    2, 2, 10, 18, 18, 0, 0, 8, 16, 16,
    4, 4, 12, 20, 20
  };
  static final String[] STATE_NAMES =
  {
    "default",
    "lighted",
    "focused",
    "selected",
    "disabled",
    "pressed",
    "checked",

    "static",

    "hscroll",
    "hscroll_min",
    "hscroll_max",
    "vscroll",
    "vscroll_min",
    "vscroll_max"
  };

  WidgetSkin create( SkinFactory manager );

  void bind( StyleDefinition style );

  int getPaintIfSetMask();

  int getPaintIfClearMask();

  int getSkipIfSetMask();

  int getSkipIfClearMask();

  int[] getColors();

  void paint( Surface canvas, CacheSet resources, int state );

  void read( DataInputStream dis ) throws IOException;

  void write( DataOutputStream dos ) throws IOException;
}
