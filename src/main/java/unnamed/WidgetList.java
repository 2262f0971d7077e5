/*
 * Keeps an ordered list of item containers for one page, tracks which one is selected, and moves
 * focus between them. List positions serve as the indices throughout: addItem stamps each
 * container with its position and selectedIndex stores one of them. The optional order array lists
 * positions in navigation order and replaces plain list order when present. Lookups scan
 * containers in list order, except the nested search in findItem, which runs from the end. writeTo
 * and readFrom stream the containers and then the order array, and readFrom replaces the whole
 * list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class WidgetList implements Streamable {
  private Page host;
  private Node2 page;
  private final Vector items;
  /**
   * -1 means no selection; otherwise it is a list position.
   */
  private int selectedIndex;
  /**
   * Navigation order as list positions, or null to use list order; entries are signed bytes, so
   * only positions up to 127 fit.
   */
  private byte[] order;

  public WidgetList(Page host, Node2 page) {
    this.items = new Vector();
    this.selectedIndex = -1;
    this.host = host;
    this.page = page;
  }

  /**
   * This constructor leaves page null, so getPage returns null.
   */
  public WidgetList(Page host) {
    this.items = new Vector();
    this.selectedIndex = -1;
    this.host = host;
  }

  public Page getHost() {
    return this.host;
  }

  public Node2 getPage() {
    return this.page;
  }

  public ItemContainer getSelected() {
    if (this.selectedIndex == -1) {
      return null;
    } else {
      return this.getItem(this.selectedIndex);
    }
  }

  /**
   * The outgoing and incoming containers both get refreshTime, and reselecting the current
   * container does nothing. The new index comes from the item's getSelectedIndex.
   */
  public void setSelected(ItemContainer item) {
    ItemContainer current = this.getSelected();
    if (current == item) {
      return;
    }

    if (current != null) {
      current.refreshTime();
    }

    if (item == null) {
      this.selectedIndex = -1;
    } else {
      this.selectedIndex = item.getSelectedIndex();
      item.refreshTime();
    }

  }

  public int getCount() {
    return this.items.size();
  }

  /**
   * -1 maps to null; any other index outside the list makes Vector.elementAt throw.
   */
  public ItemContainer getItem(int index) {
    if (index == -1) {
      return null;
    } else {
      return (ItemContainer)this.items.elementAt(index);
    }
  }

  /**
   * Returns a position within order, not a list index: with order {2,0,1}, the container at list
   * index 0 gives 1. Returns -1 when the container is absent or there is no order.
   */
  public int indexInOrder(ItemContainer item) {
    if (this.order != null) {
      int length = this.order.length;

      for(int i = 0; i < length; ++i) {
        if (this.getItem(this.order[i]) == item) {
          return i;
        }
      }
    }

    return -1;
  }

  /**
   * The hint index is tried first. Otherwise items are matched by getName(), returning -1 when
   * none matches.
   */
  public int indexOfItem(String name, int hint) {
    // name must not be null because it is the receiver of equals, while the loop tolerates
    // containers that have no name.
    if (hint != -1 && name.equals(this.getItem(hint).getName())) {
      return hint;
    } else {
      int count = this.getCount();

      for(int i = 0; i < count; ++i) {
        ItemContainer item = this.getItem(i);
        if (item.getName() != null && item.getName().equals(name)) {
          return i;
        }
      }

      return -1;
    }
  }

  /**
   * Top-level containers are matched by name first; only then are nested containers searched, from
   * the last container back to the first.
   */
  public ItemContainer findItem(String name) {
    int index = this.indexOfItem(name, -1);
    if (index == -1) {
      for(int i = this.getCount() - 1; i >= 0; --i) {
        ItemContainer found = this.getItem(i).findContainerByName(name);
        if (found != null) {
          return found;
        }
      }

      return null;
    } else {
      return this.getItem(index);
    }
  }

  /**
   * Stamps the container with its new list position.
   */
  public void addItem(ItemContainer item) {
    this.items.addElement(item);
    item.selectedIndex = this.getCount() - 1;
  }

  /**
   * Resets selection and order along with the items so stale indices cannot outlive a reload.
   */
  private void clear() {
    this.items.removeAllElements();
    this.selectedIndex = -1;
    this.order = null;
  }

  /**
   * Format: a 16-bit container count, each container, then the order array or a single zero byte
   * meaning none.
   */
  public void writeTo(DataOutputStream output) throws IOException {
    output.writeShort(this.items.size());

    for(int i = 0; i < this.items.size(); ++i) {
      this.getItem(i).writeTo(output);
    }

    if (this.order != null) {
      DataUtils.writeByteArray(output, this.order);
    } else {
      output.writeByte(0);
    }

  }

  public void readFrom(DataInputStream input, int version) throws IOException {
    // Clearing first makes a re-read replace the list, and addItem renumbers the containers from 0
    // upward.
    this.clear();
    int count = input.readUnsignedShort();

    for(int i = 0; i < count; ++i) {
      ItemContainer item = new ItemContainer(this.getContext(), this);
      item.readFrom(input, version);
      this.addItem(item);
    }

    // The order length is one unsigned byte, and zero restores plain list order.
    int orderLength = input.readUnsignedByte();
    if (orderLength == 0) {
      this.order = null;
    } else {
      this.order = DataUtils.readBytes(input, orderLength);
    }
  }

  public ScriptSerializer getContext() {
    return this.host.getContext();
  }

  /**
   * Returns the first click action found for the name, checking containers in list order.
   */
  public ScriptRunner findAction(SessionHandler session, String name) {
    int count = this.getCount();

    for(int i = 0; i < count; ++i) {
      ScriptRunner runner = this.getItem(i).findClickAction(session, name);
      if (runner != null) {
        return runner;
      }
    }

    return null;
  }

  public ViewNode findNode(String label) {
    int count = this.getCount();

    for(int i = 0; i < count; ++i) {
      ViewNode node = this.getItem(i).findItemByLabel(label);
      if (node != null) {
        return node;
      }
    }

    return null;
  }

  /**
   * When a container name is given but no such container exists, the result is null and the other
   * containers are not searched.
   */
  public ViewNode findNodeIn(String name, String containerName) {
    if (containerName != null && containerName.length() > 0) {
      ItemContainer container = this.findItem(containerName);
      if (container != null) {
        return container.findItemByName(name);
      }
    } else {
      int count = this.getCount();

      for(int i = 0; i < count; ++i) {
        ViewNode node = this.getItem(i).findItemByName(name);
        if (node != null) {
          return node;
        }
      }
    }

    return null;
  }

  /**
   * The first container in navigation order whose focusFirst succeeds becomes selected; if none
   * succeeds, the selection is left unchanged.
   */
  public void selectFirstFocusable() {
    if (this.order != null) {
      int length = this.order.length;

      for(int i = 0; i < length; ++i) {
        byte index = this.order[i];
        if (this.getItem(index).focusFirst()) {
          this.selectedIndex = index;
          return;
        }
      }
    } else {
      int count = this.getCount();

      for(int i = 0; i < count; ++i) {
        if (this.getItem(i).focusFirst()) {
          this.selectedIndex = i;
          return;
        }
      }
    }

  }

  public void moveNext(boolean carryFocus) {
    this.moveNextFrom(this.getSelected(), carryFocus);
  }

  /**
   * Moves to the next item, wrapping to the start. With order, a current item missing from it
   * gives position -1, so order[0] is chosen. An order entry of -1 ends the move. Items with no
   * active entries are skipped by continuing from them, once round the list at most.
   */
  public void moveNextFrom(ItemContainer current, boolean carryFocus) {
    this.moveNextFrom(current, carryFocus, current == null ? null : current.getFocusedLeaf(), this.getCount());
  }

  /**
   * Containers skipped on the way hand on the leaf of the one the move started from; left is how
   * many more containers may be tried.
   */
  private void moveNextFrom(ItemContainer current, boolean carryFocus, ViewNode focused, int left) {
    byte none = -1;
    int nextIndex;
    if (this.order != null) {
      if (current == null) {
        nextIndex = this.order[0];
      } else {
        int orderLength = this.order.length;
        int orderPos = this.indexInOrder(current);
        // Example with order {2,0,1}: from list index 1, which sits at position 2, the move wraps
        // to order[0], list index 2.
        if (orderPos + 1 < orderLength) {
          nextIndex = this.order[orderPos + 1];
        } else {
          nextIndex = this.order[0];
        }
      }
    } else if (current == null) {
      nextIndex = 0;
    } else {
      int count = this.getCount();
      // Example without order and with three containers: from index 2 the move wraps to index 0.
      int index = this.items.indexOf(current);
      if (index + 1 < count) {
        nextIndex = index + 1;
      } else {
        nextIndex = 0;
      }
    }

    if (nextIndex != none) {
      ItemContainer next = this.getItem(nextIndex);
      // A container that would move to itself, as in a one-container list, stops here.
      if (next == current) {
        return;
      }

      // skip items with nothing to activate
      if (next.getActiveCount() == 0) {
        // left starts at the container count, so with three containers at most three candidates
        // are examined before the move gives up.
        if (left > 1) {
          this.moveNextFrom(next, carryFocus, focused, left - 1);
        }
        return;
      }

      if (carryFocus) {
        // The starting leaf's defaultSize is handed to focusClosestAbove, or null when no leaf was
        // focused.
        next.focusClosestAbove(focused == null ? null : focused.defaultSize);
      }

      next.activateFocused();
    }

  }

  public void movePrev(boolean carryFocus) {
    this.movePrevFrom(this.getSelected(), carryFocus);
  }

  public void movePrevFrom(ItemContainer current, boolean carryFocus) {
    this.movePrevFrom(current, carryFocus, current == null ? null : current.getFocusedLeaf(), this.getCount());
  }

  /**
   * Containers skipped on the way hand on the leaf of the one the move started from; left is how
   * many more containers may be tried.
   */
  private void movePrevFrom(ItemContainer current, boolean carryFocus, ViewNode focused, int left) {
    byte none = -1;
    int nextIndex;
    if (this.order != null) {
      if (current == null) {
        nextIndex = this.order[0];
      } else {
        int orderLength = this.order.length;
        int orderPos = this.indexInOrder(current);
        // Stepping back from position 0, or from a container missing from order (position -1),
        // wraps to the last order entry; with {2,0,1}, from list index 2 the move goes to list
        // index 1.
        if (orderPos - 1 >= 0) {
          nextIndex = this.order[orderPos - 1];
        } else {
          nextIndex = this.order[orderLength - 1];
        }
      }
    } else if (current == null) {
      nextIndex = 0;
    } else {
      int count = this.getCount();
      int index = this.items.indexOf(current);
      if (index - 1 >= 0) {
        nextIndex = index - 1;
      } else {
        // Without order, moving back from index 0 wraps to the last container.
        nextIndex = count - 1;
      }
    }

    if (nextIndex != none) {
      ItemContainer next = this.getItem(nextIndex);
      if (next == current) {
        return;
      }

      // skip items with nothing to activate
      if (next.getActiveCount() == 0) {
        // As in moveNextFrom, the container count limits how many candidates are tried.
        if (left > 1) {
          this.movePrevFrom(next, carryFocus, focused, left - 1);
        }
        return;
      }

      if (carryFocus) {
        // Moving backwards hands the starting leaf's defaultSize to focusClosestBelow instead.
        next.focusClosestBelow(focused == null ? null : focused.defaultSize);
      }

      next.activateFocused();
    }

  }
}
