package unnamed;

import java.util.Vector;

/**
 * Stand-in for the client's server (the real server can't be had): the pages, styles, errors and
 * variables it answers with. Not part of the MIDlet. StubServer does the wire work and calls these
 * builders; each returns the packet's payload, or null when it has nothing to send.
 */
public class StubPages {

  /**
   * The page (packet 5) for a page request (packet 3).
   *
   * TODO(lead): build it with the project's own classes once they compile (Page, Node2,
   * WidgetList, ItemContainer, ViewNode, PageLayout, ItemList/Item/Bounds/Sprite, Script,
   * ScriptSerializer and the commands) and write it with their write methods (Page.writeTo, the
   * layout UiController.readPage reads with flag false). The pairs of the request must reach the
   * page (for example as an item's text). Add every file the page uses to resources (id, version
   * StubFiles.VERSION, width, height, flags; ViewNode.getAttributes() and EntryList2.addAllFrom
   * collect them) and every style id to styles (Integer): StubServer lists both in packet 10
   * before the page. File ids: StubFiles (fontId(size), PICTURE.., SKIN, SPRITES, ANIMATION,
   * SOUND).
   */
  public static byte[] buildPage(String app, String page, String[] keys, String[] values,
      EntryList2 resources, Vector styles) {
    return null;
  }

  /**
   * The style (packet 6) with the given id, answering a style query (packet 4).
   *
   * TODO(lead): a StyleDefinition (format 8) with its FontBank (FontEntry metrics naming
   * StubFiles.fontId(...) with version StubFiles.VERSION), EntryList, GroupList and SequenceSet
   * (skins naming StubFiles.SKIN), written with StyleDefinition.writeTo/toBytes.
   */
  public static byte[] buildStyle(int id) {
    return null;
  }

  /**
   * A server error (packet 4) carrying the message.
   *
   * TODO(lead): the payload UiController.onServerError reads (written down by the controller
   * area in the README / protocol notes).
   */
  public static byte[] buildError(String message) {
    return null;
  }

  /**
   * A variable (packet 9) with the given name and value.
   *
   * TODO(lead): the payload UiController.onVariableReceived reads (controller area).
   */
  public static byte[] buildVariable(String name, String value) {
    return null;
  }
}
