/*
 * Keeps an ordered list of view items, arranges the visible ones as a grid of slots, and drives
 * focus, keyboard navigation, hit testing, scrolling and painting over that grid. Each item stores
 * its own item index and visible slot, and every add, insert, remove or visibility change rewrites
 * visibleIndexes, shifts those stored numbers and then calls recalcLayout to rebuild the line
 * counts that navigation and painting read. Containers nest through items that own a child
 * container, so searches, focus moves and hit tests recurse into children, and changes to the
 * active count are passed one level up. Scrolling keeps an offset and a target: scrollTo sets
 * both, while the animated path moves only the target and stepScroll eases the offset toward it.
 * writeTo and readFrom share one field order, and each item is prefixed by its type byte from the
 * itemTypes registry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A container is owned either by a parent item, as a nested container, or by a WidgetList host;
 * many methods choose their behaviour by testing which of the two is set.
 */
public class ItemContainer implements Streamable {
   /**
    * Each constructor fills exactly one of parentItem and host, and the class never reassigns
    * either of them afterwards.
    */
   private ViewNode parentItem;
   private WidgetList host;
   private String name;
   private String styleName;
   /**
    * Bit field: the low three bits are the alignment, bit 16 marks a selectable container and bit
    * 32 hides a hosted container. writeTo stores it as one byte.
    */
   private int flags;
   /**
    * Sets the grid orientation that recalcLayout and the grid index maps use; true fills a line of
    * columnWidth cells before starting the next line.
    */
   private boolean horizontal = true;
   /**
    * In horizontal mode recalcLayout uses this value as the number of cells per line, and
    * rowHeight plays the same role in vertical mode; resetContainer sets both to 1.
    */
   private int columnWidth;
   private int rowHeight;
   /**
    * A span of zero turns off setItemSize's recomputation for that axis.
    */
   private int columnSpan;
   private int rowSpan;
   private short[] columnWidths;
   private short[] rowHeights;
   private boolean autoFit;
   private int columnCount;
   private int rowCount;
   /**
    * Pixel start and size of each band, read by paint, findFocusItemIndex and columnStartPx.
    * findFocusItemIndex sums the sizes and uses the starts only for the number of bands.
    */
   public int[] columnStarts;
   public int[] columnSizes;
   public int[] columnMinSizes;
   public int[] rowStarts;
   public int[] rowSizes;
   public int contentWidth;
   public int contentHeight;
   private ScriptCollection store;
   /**
    * Every item in item order, whether visible or not; an item's position here is the index that
    * addItem or insertItem records on it.
    */
   private final Vector items = new Vector();
   private int visibleCount;
   /**
    * Entries 0 to visibleCount-1 map each visible slot to its item index in ascending item order;
    * entries past visibleCount are spare capacity and are never read.
    */
   private int[] visibleIndexes;
   int selectedIndex = -1;
   /**
    * The last style-sheet position found by getItemPainter, passed back as the search hint on the
    * next lookup.
    */
   private int focusCursor = -1;
   /**
    * Slot of the focused item, or -1 when nothing is focused. Insert, remove and hide all adjust
    * it so that it keeps pointing at the same item.
    */
   private int focusIndex = -1;
   /**
    * paint draws nothing, and hitTest reports no hit, until both sides are positive.
    */
   public Rect canvasSize = new Rect();
   /**
    * Null before layout. getMaxScrollX, getMaxScrollY, paint and containsPoint check for null; the
    * other geometry methods need it set.
    */
   public BoxMetrics layoutMetrics;
   public int fullWidth;
   public int minWidth;
   public int preferredWidth;
   public int preferredHeight;
   /**
    * scrollOffset is the offset that gets drawn, scrollTarget is where smooth scrolling is
    * heading, and scrollPrev is the offset at the last completed paint, which isScrolling compares
    * against.
    */
   public Point scrollOffset = new Point();
   public Point scrollTarget = new Point();
   public Point scrollPrev = new Point();
   public boolean painted = false;
   public boolean animated = true;
   private long lastTime = 0L;
   private long lastTouchTime = 0L;
   public boolean scrollBarX;
   public boolean scrollBarY;
   /**
    * Counts the visible items that can take focus. recountActive also requires an item's child
    * container to have a positive count, while the increment paths look only at the item's own
    * isActive.
    */
   private int activeCount = 0;
   /**
    * The pinned item that focusFirst, focusClosestLeft and focusClosestRight try before any scan;
    * setTrackedItem keeps it in line with the item's pinned state.
    */
   private ViewNode trackedItem;
   /**
    * Prototype registry: an item's position in this array is the type byte that writeTo writes
    * before it, so reordering the array changes the stream format.
    */
   private static ViewNode[] itemTypes = new ViewNode[]{new ViewNode(null), new PageLayout(null)};
   /**
    * Serial source for item uids, shared by all containers. It is guarded by serialLock because
    * synchronized instance methods on different containers do not exclude one another.
    */
   private static int nextSerial = 0;
   private static final Object serialLock = new Object();

   /**
    * resetContainer runs first so the item list and layout start from their defaults; readFrom
    * later creates items using this store's library.
    */
   public ItemContainer(ScriptSerializer serializer, ViewNode parentItem) {
      this.resetContainer();
      this.parentItem = parentItem;
      this.store = new ScriptCollection(serializer);
   }

   public ItemContainer(ScriptSerializer serializer, WidgetList host) {
      this.resetContainer();
      this.host = host;
      this.store = new ScriptCollection(serializer);
   }

   public int getActiveCount() {
      return this.activeCount;
   }

   /**
    * The low three bits of flags, so the result lies between 0 and 7.
    */
   public int getAlignment() {
      int alignment = this.flags & 7;
      return alignment;
   }

   /**
    * A top-level container never reports that it can focus. A nested one can while its parent item
    * is active and it has no active items of its own.
    */
   public boolean canFocus() {
      if (this.parentItem == null) {
         return false;
      } else {
         return this.parentItem.isActive() && this.activeCount == 0;
      }
   }

   public ScriptCollection getStore() {
      return this.store;
   }

   /**
    * Prefers the host's page. A nested container falls back to its parent item's context, and a
    * container with neither owner gets null.
    */
   public Page getPage() {
      return this.host == null?(this.parentItem == null?null:this.parentItem.getContext()):this.host.getHost();
   }

   /**
    * Checks parentItem before host, the reverse of getPage. Navigation code calls methods on the
    * result without a null check, so a container with no owner cannot navigate.
    */
   public Node2 getNavigator() {
      return this.parentItem != null?this.parentItem.getOwnerWindow():(this.host != null?this.host.getPage():null);
   }

   public ViewNode getParentItem() {
      return this.parentItem;
   }

   public WidgetList getHost() {
      return this.host;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public int getSelectedIndex() {
      return this.selectedIndex;
   }

   public String getStyleName() {
      return this.styleName;
   }

   public void setStyleName(String styleName) {
      this.styleName = styleName;
   }

   /**
    * Resolves the style by styleName through the page's current sheet on every call and returns
    * null when there is no page or no slot definition. The index found is stored in focusCursor
    * and fed back as the hint, and getItemOrDefault receives whatever indexOfItem returned.
    */
   public WidgetStyle getItemPainter() {
      Page page = this.getPage();
      if (page == null) {
         return null;
      } else {
         StyleDefinition definition = page.getSlot();
         if (definition == null) {
            return null;
         } else {
            Sequence sheet = definition.getCurrentSheet();
            this.focusCursor = sheet.indexOfItem(this.styleName, this.focusCursor);
            WidgetStyle style = sheet.getItemOrDefault(this.focusCursor);
            return style;
         }
      }
   }

   public boolean isHorizontal() {
      return this.horizontal;
   }

   public int getColumnWidth() {
      return this.columnWidth;
   }

   public int getRowHeight() {
      return this.rowHeight;
   }

   public int getColumnSpan() {
      return this.columnSpan;
   }

   public int getRowSpan() {
      return this.rowSpan;
   }

   public short[] getColumnWidths() {
      return this.columnWidths;
   }

   public short[] getRowHeights() {
      return this.rowHeights;
   }

   public boolean isAutoFit() {
      return this.autoFit;
   }

   public int getColumnCount() {
      return this.columnCount;
   }

   public int getRowCount() {
      return this.rowCount;
   }

   /**
    * Counts hidden items too; use getVisibleCount for grid slots.
    */
   public int getItemCount() {
      int count = this.items.size();
      return count;
   }

   public int getVisibleCount() {
      return this.visibleCount;
   }

   /**
    * Clamps the slot: a negative slot gives 0 and a slot at or past visibleCount gives
    * visibleCount itself, so the result is an item index only for in-range slots. With
    * visibleCount 3, slot 5 returns 3 and slot -2 returns 0.
    */
   public int getSlotFor(int slot) {
      int index = slot < 0?0:(slot >= this.visibleCount?this.visibleCount:this.visibleIndexes[slot]);
      return index;
   }

   /**
    * Returns -1 for slots that DataUtils.inRange rejects against visibleCount, and getItem(-1) is
    * null, so an unfocused container's getFocusedItem yields null.
    */
   public int lookupIndex(int slot) {
      return DataUtils.inRange(slot, this.visibleCount)?this.visibleIndexes[slot]:-1;
   }

   /**
    * Unchecked lookup: the slot must lie in 0..visibleCount-1 or the array access fails. The shift
    * loops use it while visibleIndexes is being rewritten.
    */
   public final ViewNode getVisibleItem(int slot) {
      ViewNode item = (ViewNode)this.items.elementAt(this.visibleIndexes[slot]);
      return item;
   }

   /**
    * Checked lookup used by navigation and painting. Slots that lookupIndex rejects, including a
    * focusIndex of -1, give null instead of throwing.
    */
   public ViewNode getVisibleItemAt(int slot) {
      return this.getItem(this.lookupIndex(slot));
   }

   public final ViewNode getRawItem(int index) {
      ViewNode item = (ViewNode)this.items.elementAt(index);
      return item;
   }

   /**
    * Returns null for any index outside the item list.
    */
   public ViewNode getItem(int index) {
      return index >= 0 && index < this.getItemCount()?this.getRawItem(index):null;
   }

   /**
    * Case-insensitive hotkey search. It scans items from last to first and searches an item's
    * child container before moving on to the previous item, so a later top-level match wins over
    * an earlier one. Hidden items are searched as well.
    */
   public ViewNode findItemByLabel(String label) {
      if(label == null) {
         return null;
      } else {
         label = label.toLowerCase();
         int index = this.getItemCount() - 1;

         while(true) {
            while(index >= 0) {
               ViewNode item = this.getItem(index);
               String hotkey = item.getHotkey();
               if(hotkey != null && hotkey.toLowerCase().equals(label)) {
                  return item;
               }

               if(item.hasChild()) {
                  ViewNode found = item.getChild().findItemByLabel(label);
                  if(found != null) {
                     return found;
                  }
               }

               --index;
            }

            return null;
         }
      }
   }

   /**
    * Uses the same order as findItemByLabel but compares ids exactly and runs under this
    * container's lock. A null id matches nothing, because equals(null) is false, and each child
    * search takes the child's own lock.
    */
   public synchronized ViewNode findItemByName(String id) {
      int index = this.getItemCount() - 1;

      while(true) {
         while(index >= 0) {
            ViewNode item = this.getItem(index);
            String itemId = item.getId();
            if(itemId != null && itemId.equals(id)) {
               return item;
            }

            if(item.hasChild()) {
               ViewNode found = item.getChild().findItemByName(id);
               if(found != null) {
                  return found;
               }
            }

            --index;
         }

         return null;
      }
   }

   /**
    * Reads the item index stored on the item through setHoverCount. It stays correct only because
    * addItem, insertItem, resetFrom and refreshFrom keep it in step with the items list.
    */
   public int getItemIndex(ViewNode item) {
      return item.getHoverCount();
   }

   /**
    * Reads the visible slot stored through setFocusCount, which is -1 for a hidden item.
    */
   public int getItemSlot(ViewNode item) {
      return item.getFocusCount();
   }

   /**
    * After a slot is removed, each item now at slot from or later has a stored slot one too high
    * and gets decrementFocus. It must run after visibleIndexes is shifted and visibleCount
    * lowered, so that it reaches the moved items and not the removed one.
    */
   private void deactivateFrom(int from) {
      for(int slot = this.visibleCount - 1; slot >= from; --slot) {
         this.getVisibleItem(slot).decrementFocus();
      }

   }

   /**
    * Counterpart used on insert: items in slots from upward get incrementFocus.
    */
   private void updateVisibleFrom(int from) {
      for(int slot = this.visibleCount - 1; slot >= from; --slot) {
         this.getVisibleItem(slot).incrementFocus();
      }

   }

   /**
    * Runs after items.removeElementAt, so the items now at positions from onward are the ones that
    * moved down a place, and each gets decrementHover.
    */
   private void resetFrom(int from) {
      for(int index = this.items.size() - 1; index >= from; --index) {
         this.getRawItem(index).decrementHover();
      }

   }

   /**
    * Runs after an insert at from-1; every item past the new one gets incrementHover.
    */
   private void refreshFrom(int from) {
      for(int index = this.items.size() - 1; index >= from; --index) {
         this.getRawItem(index).incrementHover();
      }

   }

   /**
    * Call after an item's visibility changes to add or drop its slot. An item with no stored index
    * (-1) only triggers the final layout pass. insertSlot is computed before any change: with
    * visibleIndexes [0,2,5] and item 3 it is slot 2.
    */
   public synchronized void updateItemVisibility(ViewNode item) {
      int itemIndex = this.getItemIndex(item);
      int slot = this.getItemSlot(item);
      int insertSlot = this.findVisibleSlot(itemIndex);
      if(itemIndex != -1) {
         if(item.isVisible()) {
            if(slot == -1) {
               // When the array cannot take one more entry, resizeInts is asked for room for
               // visibleCount + 10 entries.
               if(this.visibleCount + 1 > DataUtils.lengthOfInts(this.visibleIndexes)) {
                  this.visibleIndexes = DataUtils.resizeInts(this.visibleIndexes, this.visibleCount + 10);
               }

               // Shifts the tail right by one place: [0,2,5] with insertSlot 2 becomes [0,2,5,5]
               // and then [0,2,3,5] once the index is stored.
               int moved = this.visibleCount - insertSlot;
               if(moved > 0) {
                  System.arraycopy(this.visibleIndexes, insertSlot, this.visibleIndexes, insertSlot + 1, moved);
               }

               this.visibleIndexes[insertSlot] = itemIndex;
               ++this.visibleCount;
               // The new item takes insertSlot, and the items pushed to the right get their stored
               // slots raised.
               item.setFocusCount(insertSlot);
               this.updateVisibleFrom(insertSlot + 1);
               // incrementActive also makes the parent's container recount.
               if(item.isActive()) {
                  this.incrementActive();
               }
            }
         } else {
            if(slot != -1) {
               // Focus is set before the slot is removed. A focused item after this one moves one
               // slot left with it. Hiding the focused item clamps focus: visibleCount still counts
               // this item, so visibleCount - 2 is the last slot that will remain. Removing the
               // only visible item clears focus.
               if(this.visibleCount == 1) {
                  this.focusIndex = -1;
               } else if(this.focusIndex > slot) {
                  this.setFocusIndex(this.focusIndex - 1);
               } else if(this.focusIndex == slot) {
                  this.setFocusIndex(DataUtils.clamp(this.focusIndex, 0, this.visibleCount - 2));
               }

               // Closes the gap: [0,2,3,5] with slot 2 loses entry 3, leaving [0,2,5] in the first
               // three places.
               int moved = this.visibleCount - slot - 1;
               if(moved > 0) {
                  System.arraycopy(this.visibleIndexes, slot + 1, this.visibleIndexes, slot, moved);
               }

               --this.visibleCount;
               // The hidden item is marked as having no slot, and the items that moved left get
               // their slots lowered.
               item.setFocusCount(-1);
               this.deactivateFrom(slot);
               if(item.isActive()) {
                  this.decrementActive();
               }
            }
         }
      }

      // Runs even for an item with no stored index, so the line counts always follow visibleCount.
      this.recalcLayout();
   }

   /**
    * For a visible item, adds one when the item is active and removes one when it is not. It must
    * be called only right after the item's active state flips, or the count drifts; hidden items
    * are skipped because they are not counted.
    */
   public void onItemVisibilityChanged(ViewNode item) {
      if(item.isActive()) {
         if(item.isVisible()) {
            this.incrementActive();
         }
      } else if(item.isVisible()) {
         this.decrementActive();
      }

   }

   /**
    * Appends at the end, so the new item index is size-1. Because that is larger than any existing
    * index, a visible item's slot is simply visibleCount and nothing needs shifting.
    */
   public synchronized void addItem(ViewNode item) {
      // Uids come from the shared serial, so every item added without one gets a number not used
      // before by any container.
      if(!item.hasUid()) {
         item.setUid(nextSerialValue());
      }

      this.items.addElement(item);
      item.setParent(this);
      item.setHoverCount(this.items.size() - 1);
      if(item.isVisible()) {
         // The result replaces visibleIndexes, so the array may be reallocated here.
         this.visibleIndexes = DataUtils.appendInt(this.items.size() - 1, this.visibleIndexes, this.visibleCount, 10);
         item.setFocusCount(this.visibleCount);
         ++this.visibleCount;
         if(item.isActive()) {
            // Raises the count directly, without the parent recount that incrementActive performs.
            ++this.activeCount;
         }
      } else {
         item.setFocusCount(-1);
      }

      this.recalcLayout();
   }

   /**
    * Linear scan for the first slot whose item index is at least itemIndex, or visibleCount when
    * every entry is smaller. It relies on visibleIndexes being ascending: with [1,4,6], item 5
    * gives 2 and item 7 gives 3.
    */
   public int findVisibleSlot(int itemIndex) {
      int result = this.visibleCount;

      for(int slot = 0; slot < this.visibleCount; ++slot) {
         if(this.visibleIndexes[slot] >= itemIndex) {
            result = slot;
            break;
         }
      }

      return result;
   }

   /**
    * Inserts at index and then repairs stored item indexes, visibleIndexes, slots and focus, in an
    * order that keeps the new item out of the shifts.
    */
   public synchronized void insertItem(ViewNode item, int index) {
      if(!item.hasUid()) {
         item.setUid(nextSerialValue());
      }

      // An index at or past the end becomes an append: with 4 items, index 9 becomes 4.
      index = index >= this.getItemCount()?this.getItemCount():index;
      if(index >= this.getItemCount()) {
         this.items.addElement(item);
         item.setHoverCount(index);
      } else {
         this.items.insertElementAt(item, index);
         item.setHoverCount(index);
      }

      item.setParent(this);
      // The items after the new one have each moved up one place.
      this.refreshFrom(index + 1);
      // insertSlot is computed while visibleIndexes still hold the old indexes. Entries at or past
      // index now name items that moved, so they are raised: [0,2,5] with an insert at 2 gives
      // insertSlot 1 and becomes [0,3,6].
      int insertSlot = this.findVisibleSlot(index);

      for(int slot = insertSlot; slot < this.visibleCount; ++slot) {
         ++this.visibleIndexes[slot];
      }

      // A visible item inserted at or before the focused slot moves the focused item one slot right.
      if(item.isVisible() && insertSlot <= this.focusIndex) {
         ++this.focusIndex;
      }

      if(item.isVisible()) {
         item.setFocusCount(insertSlot);
         // updateVisibleFrom must run before insertInt. At this point slots insertSlot onward
         // still hold only existing items, so only they are raised; after the insert the new item
         // would be raised as well.
         this.updateVisibleFrom(insertSlot);
         // Places index at insertSlot among visibleCount entries, so [0,3,6] becomes [0,2,3,6] in
         // the example above, and keeps the array that is returned.
         this.visibleIndexes = DataUtils.insertInt(index, insertSlot, this.visibleIndexes, this.visibleCount, 10);
         ++this.visibleCount;
         if(item.isActive()) {
            this.incrementActive();
         }
      } else {
         item.setFocusCount(-1);
      }

      this.recalcLayout();
      this.notifyChanged();
   }

   /**
    * Recomputes only the axis that matches the orientation, and only when its span is nonzero. The
    * size is divided by the span resolved against it: if resolve returns 120 for a width of 480,
    * columnWidth becomes 4 cells per line.
    */
   public void setItemSize(int width, int height) {
      if(this.isHorizontal()) {
         if(this.columnSpan != 0) {
            this.columnWidth = width / DimensionUtil.resolve(this.columnSpan, width);
         }
      } else if(this.rowSpan != 0) {
         this.rowHeight = height / DimensionUtil.resolve(this.rowSpan, height);
      }

      this.recalcLayout();
   }

   /**
    * In horizontal mode columnCount is the number of cells per line and rowCount the number of
    * lines, rounded up: 7 visible items with columnWidth 3 give 3 lines. Vertical mode mirrors
    * this using rowHeight. A per-line count of zero or less gives 0, which isEmptyGrid treats as
    * empty.
    */
   public void recalcLayout() {
      int count = this.visibleCount;
      if(this.horizontal) {
         this.columnCount = this.columnWidth;
         if(this.columnWidth > 0) {
            this.rowCount = (count + this.columnWidth - 1) / this.columnWidth;
         } else {
            this.rowCount = 0;
         }
      } else {
         this.rowCount = this.rowHeight;
         if(this.rowHeight > 0) {
            this.columnCount = (count + this.rowHeight - 1) / this.rowHeight;
         } else {
            this.columnCount = 0;
         }
      }

   }

   /**
    * Leaves scrollTarget untouched, so a later stepScroll can move the offset back toward the old
    * target.
    */
   public void resetScroll() {
      this.scrollPrev.x = 0;
      this.scrollPrev.y = 0;
      this.scrollOffset.x = 0;
      this.scrollOffset.y = 0;
   }

   /**
    * index must be valid, since Vector.removeElementAt throws for any other value. The item is
    * fetched before removal because afterwards getItem(index) would return its successor.
    */
   public synchronized void removeItem(int index) {
      this.getItemCount();
      ViewNode item = this.getItem(index);
      this.items.removeElementAt(index);
      this.resetFrom(index);
      int slot = this.getItemSlot(item);
      // A focus at or after the removed slot moves back by one. Removing the focused item leaves
      // focus on the previous slot, and removing a focused slot 0 gives -1.
      if(slot != -1 && this.focusIndex >= 0 && this.focusIndex >= slot) {
         --this.focusIndex;
      }

      // Every stored index at or past index drops by one, including the removed item's own entry,
      // which the shift below then overwrites. Example: [0,2,3,5] with item 2 removed from slot 1
      // becomes [0,1,2,4] and then [0,2,4].
      for(int i = this.visibleCount - 1; i >= 0; --i) {
         if(this.visibleIndexes[i] >= index) {
            --this.visibleIndexes[i];
         }
      }

      // Only a visible item owns a slot, so only then is the slot array shifted and the later
      // slots lowered.
      if(item.isVisible()) {
         int moved = this.visibleCount - slot - 1;
         if(moved > 0) {
            System.arraycopy(this.visibleIndexes, slot + 1, this.visibleIndexes, slot, moved);
         }

         --this.visibleCount;
         this.deactivateFrom(slot);
         if(item.isActive()) {
            this.decrementActive();
         }
      }

      this.recalcLayout();
   }

   /**
    * Drops every item and resets focus, the tracked item and the active count, then asks the
    * parent's container to recount because this container now contributes nothing. Scroll and size
    * settings are kept.
    */
   public synchronized void clearItems() {
      this.items.removeAllElements();
      this.visibleIndexes = null;
      this.visibleCount = 0;
      this.focusIndex = -1;
      this.trackedItem = null;
      this.activeCount = 0;
      if(this.parentItem != null && this.parentItem.getParent() != null) {
         this.parentItem.getParent().recountActive();
      }

      this.recalcLayout();
   }

   /**
    * The parent's recountActive reads this container's activeCount for the item that owns it, so
    * each change is followed by a full recount one level up.
    */
   private void incrementActive() {
      ++this.activeCount;
      if(this.parentItem != null && this.parentItem.getParent() != null) {
         this.parentItem.getParent().recountActive();
      }

   }

   private void decrementActive() {
      --this.activeCount;
      if(this.parentItem != null && this.parentItem.getParent() != null) {
         this.parentItem.getParent().recountActive();
      }

   }

   /**
    * Recomputes the count from scratch over the visible slots: an item counts if it is active and
    * either has no child or has a child with active items. It does not notify its own parent, so
    * the change travels up only one level.
    */
   private void recountActive() {
      int count = 0;
      int visible = this.getVisibleCount();

      for(int slot = 0; slot < visible; ++slot) {
         ViewNode item = this.getVisibleItemAt(slot);
         if(item.isActive() && (item.getChild() == null || item.getChild().getActiveCount() > 0)) {
            ++count;
         }
      }

      this.activeCount = count;
   }

   /**
    * Removes by the item's stored index, so the item must belong to this container.
    */
   public void removeItemByRef(ViewNode item) {
      this.removeItem(this.getItemIndex(item));
   }

   /**
    * Leaves focusIndex, name, styleName, flags and horizontal as they are; readFrom clears focus
    * itself and overwrites the rest. A columnWidth and rowHeight of 1 mean one cell per line until
    * they are changed.
    */
   public synchronized void resetContainer() {
      this.trackedItem = null;
      this.items.removeAllElements();
      this.visibleCount = 0;
      this.activeCount = 0;
      this.autoFit = false;
      this.columnWidth = 1;
      this.rowHeight = 1;
      this.columnSpan = 0;
      this.rowSpan = 0;
      this.columnWidths = null;
      this.rowHeights = null;
      this.resetScroll();
      this.recalcLayout();
   }

   private void notifyChanged() {
   }

   /**
    * Writes the header in the order readFrom expects, then each item preceded by its itemTypes
    * position as one byte, then the script store. Every failure, including an IOException from the
    * stream or an item class that is not registered, is rethrown unchecked through rethrow.
    */
   public synchronized void writeTo(DataOutputStream out) {
      try {
         DataUtils.writeNullableString(out, this.name);
         DataUtils.writeNullableString(out, this.styleName);
         out.writeByte(this.flags);
         out.writeBoolean(this.horizontal);
         // Sizes are written as 16-bit values. readFrom reads columnWidth and rowHeight back as
         // signed values and the spans as unsigned values, so only widths in -32768..32767 and
         // spans in 0..65535 survive a round trip.
         out.writeShort(this.columnWidth);
         out.writeShort(this.rowHeight);
         out.writeShort(this.columnSpan);
         out.writeShort(this.rowSpan);
         DataUtils.writeShortArray(out, this.columnWidths);
         DataUtils.writeShortArray(out, this.rowHeights);
         out.writeBoolean(this.autoFit);
         int count = this.getItemCount();
         // readFrom reads the count as an unsigned short, so at most 65535 items survive a round
         // trip.
         out.writeShort(count);

         for(int index = 0; index < count; ++index) {
            ViewNode item = this.getItem(index);
            // Matches exact classes only, so a subclass of a registered type is rejected.
            int type = indexOfItemType(item.getClass());
            if(type == -1) {
               throw new Exception("not registerd item class : " + item.getClass().getName());
            }

            out.writeByte(type);
            item.writeTo(out);
         }

         // The store is written last, matching readFrom.
         this.store.write(out);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Clears the container, then reads the fields in writeTo's order. version is passed on to each
    * item and to the store.
    */
   public synchronized void readFrom(DataInputStream in, int version) throws IOException {
      this.resetContainer();
      this.focusIndex = -1;
      this.name = DataUtils.readNullableString(in);
      this.styleName = DataUtils.readNullableString(in);
      this.flags = in.readUnsignedByte();
      this.horizontal = in.readBoolean();
      this.columnWidth = in.readShort();
      this.rowHeight = in.readShort();
      this.columnSpan = in.readUnsignedShort();
      this.rowSpan = in.readUnsignedShort();
      this.columnWidths = DataUtils.readShortArray(in);
      this.rowHeights = DataUtils.readShortArray(in);
      this.autoFit = in.readBoolean();
      int count = in.readUnsignedShort();

      for(int index = 0; index < count; ++index) {
         // The item is created from the prototype named by the type byte, using the store's
         // library; a byte past the registry makes the array access throw.
         ViewNode item = createItem(in.readUnsignedByte(), this.getStore().getLibrary());
         // setParent runs before item.readFrom so the item knows its container while it reads.
         // addItem then assigns its uid, index and slot and updates the layout.
         item.setParent(this);
         item.readFrom(in, version);
         this.addItem(item);
         // Pinned items become the tracked item, and a later pinned item replaces an earlier one.
         if(item.isPinned()) {
            this.setTrackedItem(item);
         }
      }

      this.store.read(in, version);
   }

   public String toString() {
      return "[container id:" + this.name + " itemCount:" + this.getItemCount() + " style:" + this.styleName + "]";
   }

   /**
    * Null when focus is -1 or lookupIndex rejects the slot.
    */
   public ViewNode getFocusedItem() {
      ViewNode item = this.getVisibleItemAt(this.focusIndex);
      return item;
   }

   public ViewNode getFocusedLeaf() {
      ViewNode item = this.getFocusedItem();
      return item == null?null:item.getFocusedLeaf();
   }

   public ItemContainer getFocusedContainer() {
      ViewNode item = this.getFocusedItem();
      return item == null?null:item.getFocusedContainer();
   }

   /**
    * A plain setter; the callers do any clamping, as updateItemVisibility does.
    */
   private void setFocusIndex(int focusIndex) {
      if(this.focusIndex != focusIndex) {
         this.focusIndex = focusIndex;
      }

   }

   /**
    * A hidden item has slot -1, so focusing it leaves focus unchanged.
    */
   public void focusItem(ViewNode item) {
      if(this.getFocusedItem() != item) {
         int slot = this.getItemSlot(item);
         if(slot != -1) {
            this.setFocusIndex(slot);
         }

      }
   }

   /**
    * Returns false when the container already has focus. Otherwise it first tries to focus an item
    * inside, and that path returns true without any blur or focus callbacks.
    */
   public boolean activateFocused() {
      if(this.isFocused()) {
         return false;
      } else {
         this.touchTime();
         if(this.focusIndex == -1 && this.getItemCount() > 0 && this.focusFirst()) {
            return true;
         } else {
            // The blur goes to the navigator's focused leaf or, when there is none, to its focus
            // target container. Both are captured before this container takes focus and are handed
            // to onContainerFocus.
            Node2 navigator = this.getNavigator();
            SessionHandler handler = navigator.getHost().getHandler();
            ItemContainer focusTarget = null;
            ViewNode firstNode = navigator.getFocusedLeaf();
            if(firstNode != null) {
               handler.onItemBlur(firstNode);
            } else {
               focusTarget = navigator.getFocusTarget();
               if(focusTarget != null) {
                  handler.onContainerBlur(focusTarget);
               }
            }

            // A nested container takes focus through its parent item; a hosted one becomes the
            // host's selection, which is what isFocused checks.
            if(this.parentItem != null) {
               this.parentItem.activate();
            } else if(this.host != null) {
               this.host.setSelected(this);
            }

            handler.onContainerFocus(this, firstNode, focusTarget);
            return true;
         }
      }
   }

   /**
    * Searches in the same order as findItemByLabel, but with exact, case-sensitive hotkey
    * equality, and stops only at an item whose sub-items hold an on_click script. A match without
    * that script falls through to its child and then to earlier items. Returns null when nothing
    * qualifies.
    */
   public ScriptRunner findClickAction(SessionHandler handler, String hotkey) {
      int index = this.getItemCount() - 1;

      while(true) {
         while(index >= 0) {
            ViewNode item = this.getItem(index);
            if(item.getHotkey() != null && item.getHotkey().equals(hotkey)) {
               Script script = item.getSubItems().find("on_click");
               if(script != null) {
                  // The script receives one argument wrapping the item, and both target parameters
                  // of the runner receive another wrapper of the same item.
                  VariantList args = new VariantList();
                  args.addObj(new ItemAdapter(item));
                  ItemAdapter adapter = new ItemAdapter(item);
                  return new ScriptRunner(this.getPage().getContext().getEngine(), handler, this.getPage(), this.getNavigator(), adapter, adapter, script, args, null);
               }
            }

            if(item.hasChild()) {
               ScriptRunner runner = item.getChild().findClickAction(handler, hotkey);
               if(runner != null) {
                  return runner;
               }
            }

            --index;
         }

         return null;
      }
   }

   /**
    * True only when a tracked item exists, is active and its activate call succeeds; the
    * activation happens as part of the check.
    */
   private boolean hasPendingFocus() {
      ViewNode tracked = this.trackedItem;
      if(tracked != null && tracked.isActive() && tracked.activate()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Tries the tracked item first, and otherwise the visible slots from 0 upward, stopping at the
    * first item that accepts updateIfActive. Returns false when none does.
    */
   public boolean focusFirst() {
      if(this.hasPendingFocus()) {
         // After a tracked activation the focused item is refreshed as well, and the result of
         // that refresh is ignored.
         ViewNode focused = this.getFocusedItem();
         if(focused != null) {
            focused.updateIfActive();
         }

         return true;
      } else {
         int count = this.getVisibleCount();

         for(int slot = 0; slot < count; ++slot) {
            ViewNode item = this.getVisibleItemAt(slot);
            if(item != null && item.updateIfActive()) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * True when there are no cells, which includes having no visible items, since the line count
    * then rounds down to 0.
    */
   public boolean isEmptyGrid() {
      return this.columnCount * this.rowCount <= 0;
   }

   /**
    * In horizontal mode the first grid coordinate is the position within a line and the second is
    * the line number: with 3 cells per line, slot 7 maps to (1, 2). Vertical mode swaps the roles
    * using rowCount. Callers check isEmptyGrid first, because a zero count would divide by zero.
    */
   public int gridRow(int slot) {
      return this.horizontal?slot % this.columnCount:slot / this.rowCount;
   }

   public int gridColumn(int slot) {
      return this.horizontal?slot / this.columnCount:slot % this.rowCount;
   }

   /**
    * Inverse of gridRow and gridColumn: gridToIndex(1, 2) with 3 per line gives 1 + 2*3 = 7. The
    * result is not checked against visibleCount, so callers compare it with the count or depend on
    * getVisibleItemAt.
    */
   public int gridToIndex(int row, int column) {
      return this.horizontal?row + column * this.columnCount:column + row * this.rowCount;
   }

   /**
    * Steps the first coordinate back by one. At 0 it either stays or, with wrap, jumps to the last
    * position; if that lands past the last item it steps back once more. With 3 per line and 7
    * items, slot 3 (0,1) wraps to (2,1) = 5. A blocked move returns slot unchanged, which the
    * navigation loops treat as the end.
    */
   public int moveUp(int slot, boolean wrap) {
      if(this.isEmptyGrid()) {
         return slot;
      } else {
         int count = this.getVisibleCount();
         int row = this.gridRow(slot);
         int column = this.gridColumn(slot);
         row = row > 0?row - 1:(wrap?this.getColumnCount() - 1:row);
         int target = this.gridToIndex(row, column);
         if(target >= count) {
            if(wrap) {
               --row;
               target = this.gridToIndex(row, column);
            } else {
               target = slot;
            }
         }

         return target;
      }
   }

   /**
    * Steps the first coordinate forward, wrapping to 0 or staying at the end. A target past the
    * last item goes to position 0 of that line with wrap, and otherwise stays. With 3 per line and
    * 7 items, slot 5 wraps to 3, and slot 6 finds 7 past the end and returns 6, itself.
    */
   public int moveDown(int slot, boolean wrap) {
      if(this.isEmptyGrid()) {
         return slot;
      } else {
         int count = this.getVisibleCount();
         int row = this.gridRow(slot);
         int column = this.gridColumn(slot);
         row = row + 1 < this.getColumnCount()?row + 1:(wrap?0:row);
         int target = this.gridToIndex(row, column);
         if(target >= count) {
            target = wrap?this.gridToIndex(0, column):slot;
         }

         return target;
      }
   }

   public int moveLeft(int slot, boolean wrap) {
      if(this.isEmptyGrid()) {
         return slot;
      } else {
         int count = this.getVisibleCount();
         int row = this.gridRow(slot);
         int column = this.gridColumn(slot);
         column = column > 0?column - 1:(wrap?this.getRowCount() - 1:column);
         int target = this.gridToIndex(row, column);
         if(target >= count) {
            if(wrap) {
               --column;
               target = this.gridToIndex(row, column);
            } else {
               target = slot;
            }
         }

         return target;
      }
   }

   public int moveRight(int slot, boolean wrap) {
      if(this.isEmptyGrid()) {
         return slot;
      } else {
         int count = this.getVisibleCount();
         int row = this.gridRow(slot);
         int column = this.gridColumn(slot);
         column = column + 1 < this.getRowCount()?column + 1:(wrap?0:column);
         int target = this.gridToIndex(row, column);
         if(target >= count) {
            target = wrap?this.gridToIndex(row, 0):slot;
         }

         return target;
      }
   }

   /**
    * Each of these helpers uses only one of its arguments. The last-position variants use
    * columnCount - 1 or rowCount - 1, which may lie beyond the last visible item on a short final
    * line.
    */
   public int firstInColumn(int row, int column) {
      return this.gridToIndex(0, column);
   }

   public int lastInColumn(int row, int column) {
      return this.gridToIndex(this.columnCount - 1, column);
   }

   public int firstInRow(int row, int column) {
      return this.gridToIndex(row, 0);
   }

   public int lastInRow(int row, int column) {
      return this.gridToIndex(row, this.rowCount - 1);
   }

   /**
    * Moves focus to the previous line in slot order through moveLeft. With no focus but some
    * active items it focuses the first one and keeps it in view. Otherwise a focused item that can
    * still scroll its own content upward uses the step first. The loop skips null and inactive
    * items and, in a selectable root, contained items without sub-items; it gives up when a move
    * is blocked or returns to the start slot.
    */
   public boolean navigateForward(boolean wrap, boolean immediate) {
      if(this.isEmptyGrid()) {
         return false;
      } else {
         if(this.focusIndex == -1 && this.activeCount > 0) {
            this.focusFirst();
            ViewNode focused = this.getFocusedItem();
            if(focused != null) {
               focused.keepInBounds(!immediate);
               return true;
            }

            return false;
         } else {
            ViewNode current = this.getFocusedItem();
            if(current != null && current.adjustScrollUp(immediate)) {
               return true;
            } else {
               boolean selectable = this.getRootContainer().isSelectable();
               int index = this.focusIndex;
               int start = index;
               ViewNode candidate;

               do {
                  int previous = index;
                  int probe = this.moveLeft(index, true);
                  // A top-level container that would wrap or is stuck, and is not already heading
                  // for the top, scrolls to the top instead and uses up the key press that way.
                  if(this.isTopLevel() && probe >= previous && this.scrollTarget.y > 0) {
                     this.scrollRelativeOpt(0, -this.scrollOffset.y, !immediate);
                     return true;
                  }

                  index = this.moveLeft(index, wrap);
                  // Landing on a larger slot means the move wrapped, and the navigator is made
                  // visible.
                  if(index > previous) {
                     this.getNavigator().setVisible(true);
                  }

                  if(index == previous || index == start) {
                     return false;
                  }

                  candidate = this.getVisibleItemAt(index);
               } while(candidate == null || candidate.isInactive() || selectable && candidate.isContainedIn() && candidate.hasNoSubItems());

               // Entering a nested container: the child is asked to focus the item nearest the old
               // leaf's default rectangle, approached from the bottom, and otherwise takes focus
               // as a whole. The old leaf is read before the child changes focus.
               ItemContainer child = candidate.getChild();
               if(child != null) {
                  ViewNode leaf = this.getFocusedLeaf();
                  if(!child.focusClosestBelow(leaf == null?null:leaf.defaultSize)) {
                     child.activateFocused();
                  }

                  leaf = this.getFocusedLeaf();
                  if(leaf != null) {
                     leaf.keepInBounds(!immediate);
                  } else {
                     this.setItemActive(0, -1, !immediate);
                  }

                  return true;
               }

               candidate.activate();
               // In a selectable root the new item adjusts its own scroll; otherwise the focused
               // leaf is kept in view.
               if(selectable) {
                  candidate.adjustScrollUp(immediate);
               } else {
                  this.setItemActive(0, -1, !immediate);
               }

               return true;
            }
         }
      }
   }

   /**
    * Mirrors navigateForward toward later lines through moveRight: it scrolls to the bottom before
    * wrapping and enters children through focusClosestAbove. With no active items it moves nothing
    * and returns true only for a wrapping, non-immediate request.
    */
   public boolean navigateBackward(boolean wrap, boolean immediate) {
      if(this.isEmptyGrid()) {
         return false;
      } else if(this.getActiveCount() == 0) {
         return wrap && !immediate;
      } else if(this.focusIndex == -1 && this.activeCount > 0) {
         this.focusFirst();
         ViewNode focused = this.getFocusedItem();
         if(focused != null) {
            focused.keepInBounds(!immediate);
            return true;
         } else {
            return false;
         }
      } else {
         ViewNode current = this.getFocusedItem();
         if(current != null && current.adjustScrollDown(immediate)) {
            return true;
         } else {
            int index = this.focusIndex;
            int start = index;
            boolean selectable = this.getRootContainer().isSelectable();
            ViewNode candidate;

            do {
               int previous = index;
               int probe = this.moveRight(index, true);
               // The delta is added to the current offset: with maxScroll 300 and both offset and
               // target at 120, the new target is 300.
               int maxScroll = this.getMaxScrollY();
               if(this.isTopLevel() && probe <= previous && this.scrollTarget.y < maxScroll) {
                  this.scrollRelativeOpt(0, maxScroll - this.scrollTarget.y, !immediate);
                  return true;
               }

               index = this.moveRight(index, wrap);
               if(index < previous) {
                  this.getNavigator().setVisible(true);
               }

               if(index == previous || index == start) {
                  return false;
               }

               candidate = this.getVisibleItemAt(index);
            } while(candidate == null || candidate.isInactive() || selectable && candidate.isContainedIn() && candidate.hasNoSubItems());

            ItemContainer child = candidate.getChild();
            if(child != null) {
               ViewNode leaf = this.getFocusedLeaf().getFocusedLeaf();
               if(!child.focusClosestAbove(leaf == null?null:leaf.defaultSize)) {
                  child.activateFocused();
               }

               leaf = this.getFocusedLeaf();
               if(leaf != null) {
                  leaf.keepInBounds(!immediate);
               } else {
                  this.setItemActive(0, 1, !immediate);
               }

               return true;
            } else {
               candidate.activate();
               if(selectable) {
                  candidate.adjustScrollDown(immediate);
               } else {
                  this.setItemActive(0, 1, !immediate);
               }

               return true;
            }
         }
      }
   }

   /**
    * Gives a focused child container the first chance to move left, without wrapping. Next it
    * scrolls a focused item that is wider than the view, and only then moves focus to the previous
    * position in the line through moveUp. If the child handled the move but has no focused leaf,
    * the result is false.
    */
   public boolean navigateLeft(boolean wrap, boolean immediate) {
      if(this.isEmptyGrid()) {
         return false;
      } else if(this.focusIndex == -1 && this.activeCount > 0) {
         // With no focus, the first item is focused and the leaf is kept in view.
         this.focusFirst();
         this.setItemActive(1, 1, !immediate);
         return true;
      } else {
         ViewNode focused = this.getFocusedItem();
         if(focused != null && focused.hasChild()) {
            ItemContainer nested = focused.getChild();
            if(nested.navigateLeft(false, immediate)) {
               ViewNode nestedLeaf = nested.getFocusedLeaf();
               if(nestedLeaf == null) {
                  return false;
               }

               nestedLeaf.keepInBounds(!immediate);
               return true;
            }
         }

         focused = this.getFocusedItem();
         // Scrolls across an item that does not fit. All positions are relative to the view's left
         // edge, and maxStep caps one press at 30% of the view, for example 60 px in a 200 px
         // view.
         if(focused != null && !focused.fitsWidth()) {
            BoxMetrics metrics = this.layoutMetrics;
            int viewLeft = metrics.innerLeft();
            int itemX = focused.getAbsoluteX(0) - viewLeft;
            int itemWidth = focused.getSlotWidth();
            int viewWidth = metrics.innerWidth();
            int scroll = this.scrollOffset.x;
            int maxStep = viewWidth * 30 / 100;
            // An item outside the view gets its left edge aligned with the view.
            if(!focused.intersects()) {
               scroll = itemX;
            } else if(itemX + itemWidth - scroll < viewWidth) {
               scroll = itemX + itemWidth - viewWidth;
            } else if(itemX - scroll < 0) {
               int hidden = scroll - itemX;
               scroll -= Math.min(hidden - focused.getPadding(hidden), maxStep);
            } else if(itemX - scroll >= 0 && immediate) {
               return false;
            }

            // Only a scroll that actually changed the offset counts as handling the key; otherwise
            // focus moves.
            if(this.scrollToOpt(scroll, this.scrollOffset.y, !immediate)) {
               return true;
            }
         }

         int index = this.focusIndex;
         int start = index;
         ViewNode candidate;

         do {
            int previous = index;
            index = this.moveUp(index, wrap);
            if(index > previous) {
               this.getNavigator().setVisible(true);
            }

            if(index == previous || index == start) {
               return false;
            }

            candidate = this.getVisibleItemAt(index);
         } while(candidate == null || candidate.isInactive());

         // A nested target is entered from its right side through focusClosestRight, using the old
         // leaf's default rectangle as the reference.
         ItemContainer child = candidate.getChild();
         if(child != null) {
            ViewNode leaf = this.getFocusedLeaf().getFocusedLeaf();
            if(!child.focusClosestRight(leaf == null?null:leaf.defaultSize)) {
               child.activateFocused();
            }

            this.setItemActive(-1, 0, !immediate);
            return true;
         } else {
            candidate.activate();
            this.setItemActive(-1, 0, !immediate);
            return true;
         }
      }
   }

   /**
    * Mirrors navigateLeft: it moves to the next position through moveDown and enters children
    * through focusClosestLeft.
    */
   public boolean navigateRight(boolean wrap, boolean immediate) {
      if(this.isEmptyGrid()) {
         return false;
      } else if(this.focusIndex == -1 && this.activeCount > 0) {
         this.focusFirst();
         this.setItemActive(1, 1, !immediate);
         return true;
      } else {
         ViewNode focused = this.getFocusedItem();
         if(focused != null && focused.hasChild()) {
            ItemContainer nested = focused.getChild();
            if(nested.navigateRight(false, immediate)) {
               ViewNode nestedLeaf = nested.getFocusedLeaf();
               if(nestedLeaf == null) {
                  return false;
               }

               nestedLeaf.keepInBounds(!immediate);
               return true;
            }
         }

         focused = this.getFocusedItem();
         if(focused != null && !focused.fitsWidth()) {
            BoxMetrics metrics = this.layoutMetrics;
            int viewLeft = metrics.innerLeft();
            int itemX = focused.getAbsoluteX(0) - viewLeft;
            int itemWidth = focused.getSlotWidth();
            int viewWidth = metrics.innerWidth();
            int scroll = this.scrollOffset.x;
            int maxStep = viewWidth * 30 / 100;
            // An item outside the view gets its right edge aligned with the view's right edge.
            if(!focused.intersects()) {
               scroll = itemX - viewWidth + itemWidth;
            } else if(itemX - scroll > 0) {
               scroll = itemX;
            } else if(itemX + itemWidth - scroll > viewWidth) {
               int shown = viewWidth - itemX + scroll;
               int next = focused.getDefaultWidth(shown);
               if(shown == next) {
                  next = itemWidth;
               }

               scroll += Math.min(next - shown, maxStep);
            } else if(itemX + itemWidth - scroll <= viewWidth && immediate) {
               return false;
            }

            if(this.scrollToOpt(scroll, this.scrollOffset.y, !immediate)) {
               return true;
            }
         }

         int index = this.focusIndex;
         int start = index;
         ViewNode candidate;

         do {
            int previous = index;
            index = this.moveDown(index, wrap);
            if(index < previous) {
               this.getNavigator().setVisible(true);
            }

            if(index == previous || index == start) {
               return false;
            }

            candidate = this.getVisibleItemAt(index);
         } while(candidate == null || candidate.isInactive());

         ItemContainer child = candidate.getChild();
         if(child != null) {
            ViewNode leaf = this.getFocusedLeaf().getFocusedLeaf();
            if(!child.focusClosestLeft(leaf == null?null:leaf.defaultSize)) {
               child.activateFocused();
            }

            this.setItemActive(1, 0, !immediate);
            return true;
         } else {
            candidate.activate();
            this.setItemActive(1, 0, !immediate);
            return true;
         }
      }
   }

   /**
    * Chooses what to focus when focus arrives from above. An empty grid refuses, and a container
    * with no active items takes focus as a whole. With no reference or at most one cell per line
    * it scans the focused line from its start, or from slot 0; otherwise it picks the item whose
    * centre is closest to the reference among the first line.
    */
   public boolean focusClosestAbove(Rect reference) {
      if(this.isEmptyGrid()) {
         return false;
      } else if(this.getActiveCount() == 0) {
         this.activateFocused();
         return true;
      } else {
         int columns = this.getColumnCount();
         if(reference == null || columns <= 1) {
            // With no focus, start is -1, so the loop ends only on a blocked move or at the end,
            // never on returning to start.
            int start = this.focusIndex == -1?-1:this.firstInRow(this.gridRow(this.focusIndex), this.gridColumn(this.focusIndex));
            int index = start;
            if(index == -1) {
               index = 0;
            }

            int count = this.getVisibleCount();
            int previous;

            do {
               ViewNode item = this.getVisibleItemAt(index);
               if(item != null && item.isActiveAndVisible()) {
                  ItemContainer child = item.getChild();
                  if(child == null) {
                     item.activate();
                     return true;
                  }

                  if(child.focusClosestAbove(reference)) {
                     return true;
                  }
               }

               previous = index;
               index = this.moveRight(index, false);
            } while(index < count && index != start && previous != index);

            return false;
         } else {
            int best = -1;
            int bestDistance = 0;
            int count = this.getVisibleCount();
            int limit = columns;

            // Only the first columns slots are compared, but the scan continues past them until
            // some active item is found. With 3 per line and slots 0 to 2 inactive, slot 3 is
            // taken and the loop stops before slot 4.
            for(int slot = 0; slot < count && (best == -1 || slot < limit); ++slot) {
               ViewNode item = this.getVisibleItemAt(slot);
               if(item != null && item.isActiveAndVisible()) {
                  int distance = item.defaultSize.centerDistance(reference);
                  if(best == -1) {
                     best = slot;
                     bestDistance = distance;
                  } else if(bestDistance > distance) {
                     best = slot;
                     bestDistance = distance;
                  }
               }
            }

            if(best != -1) {
               ViewNode item = this.getVisibleItemAt(best);
               ItemContainer child = item.getChild();
               if(child == null) {
                  item.activate();
                  return true;
               }

               // If the closest item holds a child that cannot take focus, the result is false and
               // no other item is tried.
               if(child.focusClosestAbove(reference)) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Mirrors focusClosestAbove for focus arriving from below. The scan starts from the end of the
    * focused line, or from the last visible slot when nothing is focused, and distance comparison
    * covers the last line.
    */
   public boolean focusClosestBelow(Rect reference) {
      if(this.isEmptyGrid()) {
         return false;
      } else if(this.getActiveCount() == 0) {
         this.activateFocused();
         return true;
      } else {
         int columns = this.getColumnCount();
         if(reference == null || columns <= 1) {
            int start = this.focusIndex == -1?-1:this.lastInRow(this.gridRow(this.focusIndex), this.gridColumn(this.focusIndex));
            int index = start == -1?this.getVisibleCount() - 1:start;
            int count = this.getVisibleCount();
            int previous;

            do {
               ViewNode item = this.getVisibleItemAt(index);
               if(item != null && item.isActiveAndVisible()) {
                  ItemContainer child = item.getChild();
                  if(child == null) {
                     item.activate();
                     return true;
                  }

                  if(child.focusClosestBelow(reference)) {
                     return true;
                  }
               }

               previous = index;
               index = this.moveLeft(index, false);
            } while(index < count && start != index && previous != index);

            return false;
         } else {
            int best = -1;
            int bestDistance = 0;
            int count = this.getVisibleCount();
            int limit = count - columns;

            // limit is count - columns, so with 7 items and 3 per line slots 6, 5 and 4 are
            // compared; the scan goes lower only while nothing has been found.
            for(int slot = count - 1; slot >= 0 && (best == -1 || slot >= limit); --slot) {
               ViewNode item = this.getVisibleItemAt(slot);
               if(item != null && item.isActiveAndVisible()) {
                  int distance = item.defaultSize.centerDistance(reference);
                  if(best == -1) {
                     best = slot;
                     bestDistance = distance;
                  } else if(bestDistance > distance) {
                     best = slot;
                     bestDistance = distance;
                  }
               }
            }

            if(best != -1) {
               ViewNode item = this.getVisibleItemAt(best);
               ItemContainer child = item.getChild();
               if(child == null) {
                  item.activate();
                  return true;
               }

               if(child.focusClosestBelow(reference)) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Chooses what to focus when focus arrives from the left. The tracked item wins first. With a
    * reference and several cells per line, positions are scanned from 0 upward, each across all
    * lines, and the closest item at the lowest position holding any active item is chosen. Without
    * a reference it focuses the first item, or walks the focused line from its start through
    * moveDown.
    */
   public boolean focusClosestLeft(Rect reference) {
      if(this.isEmptyGrid()) {
         return false;
      } else if(this.hasPendingFocus()) {
         return true;
      } else {
         int columns = this.getColumnCount();
         int rows = this.getRowCount();
         if(reference != null && columns > 1) {
            int best = -1;
            int bestDistance = 0;

            for(int row = 0; row < columns; ++row) {
               for(int column = 0; column < rows; ++column) {
                  // Grid indexes that lookupIndex rejects, such as cells past the last item, give
                  // null and are skipped.
                  int slot = this.gridToIndex(row, column);
                  ViewNode item = this.getVisibleItemAt(slot);
                  if(item != null && item.isActiveAndVisible()) {
                     int distance = item.defaultSize.centerDistance(reference);
                     if(best == -1) {
                        best = slot;
                        bestDistance = distance;
                     } else if(bestDistance > distance) {
                        best = slot;
                        bestDistance = distance;
                     }
                  }
               }

               if(best != -1) {
                  break;
               }
            }

            if(best != -1) {
               ViewNode item = this.getVisibleItemAt(best);
               ItemContainer child = item.getChild();
               if(child == null) {
                  item.activate();
                  return true;
               }

               if(child.focusClosestLeft(reference)) {
                  return true;
               }
            }

            return false;
         } else {
            if(this.focusIndex == -1) {
               return this.focusFirst();
            } else {
               int start = this.firstInColumn(this.gridRow(this.focusIndex), this.gridColumn(this.focusIndex));
               int index = start;
               int count = this.getVisibleCount();
               int previous;

               do {
                  ViewNode item = this.getVisibleItemAt(index);
                  if(item != null && item.isActiveAndVisible()) {
                     ItemContainer child = item.getChild();
                     if(child == null) {
                        item.activate();
                        return true;
                     }

                     if(child.focusClosestLeft(reference)) {
                        return true;
                     }
                  }

                  previous = index;
                  index = this.moveDown(index, false);
               } while(index < count && start != index && previous != index);

               return false;
            }
         }
      }
   }

   /**
    * Mirrors focusClosestLeft for focus arriving from the right: positions are scanned from the
    * last one downward, and the walk starts at the end of the focused line and moves through
    * moveUp.
    */
   public boolean focusClosestRight(Rect reference) {
      if(this.isEmptyGrid()) {
         return false;
      } else if(this.hasPendingFocus()) {
         return true;
      } else {
         int columns = this.getColumnCount();
         int rows = this.getRowCount();
         if(reference != null && columns > 1) {
            int best = -1;
            int bestDistance = 0;

            for(int row = columns - 1; row >= 0; --row) {
               for(int column = 0; column < rows; ++column) {
                  int slot = this.gridToIndex(row, column);
                  ViewNode item = this.getVisibleItemAt(slot);
                  if(item != null && item.isActiveAndVisible()) {
                     int distance = item.defaultSize.centerDistance(reference);
                     if(best == -1) {
                        best = slot;
                        bestDistance = distance;
                     } else if(bestDistance > distance) {
                        best = slot;
                        bestDistance = distance;
                     }
                  }
               }

               if(best != -1) {
                  break;
               }
            }

            if(best != -1) {
               ViewNode item = this.getVisibleItemAt(best);
               ItemContainer child = item.getChild();
               if(child == null) {
                  item.activate();
                  return true;
               }

               if(child.focusClosestRight(reference)) {
                  return true;
               }
            }

            return false;
         } else {
            if(this.focusIndex == -1) {
               return this.focusFirst();
            } else {
               int start = this.lastInColumn(this.gridRow(this.focusIndex), this.gridColumn(this.focusIndex));
               int index = start;
               int count = this.getVisibleCount();
               int previous;

               do {
                  ViewNode item = this.getVisibleItemAt(index);
                  if(item != null && item.isActiveAndVisible()) {
                     ItemContainer child = item.getChild();
                     if(child == null) {
                        item.activate();
                        return true;
                     }

                     if(child.focusClosestRight(reference)) {
                        return true;
                     }
                  }

                  previous = index;
                  index = this.moveUp(index, false);
               } while(index < count && start != index && previous != index);

               return false;
            }
         }
      }
   }

   /**
    * Compares exact classes with the prototypes and returns -1 when the class is not registered.
    */
   public static int indexOfItemType(Class type) {
      for(int index = 0; index < itemTypes.length; ++index) {
         if(itemTypes[index].getClass() == type) {
            return index;
         }
      }

      return -1;
   }

   /**
    * type must be a valid registry index.
    */
   public static ViewNode createItem(int type, ScriptSerializer serializer) {
      return itemTypes[type].create(serializer);
   }

   public int getContentWidth() {
      return this.contentWidth;
   }

   public int getContentHeight() {
      return this.contentHeight;
   }

   /**
    * A hosted container counts as focused when it is the host's current selection.
    */
   public boolean isFocused() {
      return this.parentItem != null?this.parentItem.isFocused():(this.host != null?this.host.getSelected() == this:false);
   }

   public boolean isFocusedLocally() {
      return this.parentItem == null?false:this.parentItem.isFocusedLocally();
   }

   public boolean isTopLevel() {
      return this.getParentItem() == null;
   }

   /**
    * Content size minus inner size, never below 0, and 0 before layout.
    */
   public int getMaxScrollX() {
      return this.layoutMetrics == null?0:Math.max(0, this.layoutMetrics.contentWidth - this.layoutMetrics.innerWidth());
   }

   public int getMaxScrollY() {
      return this.layoutMetrics == null?0:Math.max(0, this.layoutMetrics.contentHeight - this.layoutMetrics.innerHeight());
   }

   /**
    * Needs layoutMetrics to be set.
    */
   public boolean canScrollX() {
      return this.layoutMetrics.contentWidth > this.layoutMetrics.innerWidth();
   }

   public boolean canScrollY() {
      return this.layoutMetrics.contentHeight > this.layoutMetrics.innerHeight();
   }

   public boolean canScroll() {
      return this.canScrollX() || this.canScrollY();
   }

   /**
    * Sending the current offset back through scrollTo clamps it to the current maximum and syncs
    * the target, for example after the content has shrunk. The focused leaf is then brought into
    * view without animation.
    */
   public void recenterScroll() {
      this.scrollTo(this.scrollOffset.x, this.scrollOffset.y);
      ViewNode leaf = this.getFocusedLeaf();
      if(leaf != null) {
         leaf.keepInBounds(false);
      }

   }

   /**
    * Columns past the end of columnStarts resolve to the anchor itself.
    */
   public int columnStartPx(int column) {
      return column >= this.columnStarts.length?this.layoutMetrics.getAnchorX():this.layoutMetrics.getAnchorX() + this.columnStarts[column];
   }

   public int rowStartPx(int row) {
      return row >= this.rowStarts.length?this.layoutMetrics.getAnchorY():this.layoutMetrics.getAnchorY() + this.rowStarts[row];
   }

   public int columnSizePx(int column) {
      return this.columnSizes[column];
   }

   /**
    * A hosted container is visible while flag bit 32 is clear, a nested one follows its parent
    * item's intersects, and one with neither owner counts as visible.
    */
   public boolean isVisible() {
      return this.host != null?(this.flags & 32) == 0:(this.parentItem != null?this.parentItem.intersects():true);
   }

   /**
    * Acts only on a real change. A hosted container flips bit 32 of flags, since -33 is every bit
    * except 32; a nested one forwards the change to its parent item. Returns whether a change was
    * requested.
    */
   public boolean setVisible(boolean visible) {
      if(this.isVisible() ^ visible) {
         if(this.host != null) {
            if(visible) {
               this.flags &= -33;
            } else {
               this.flags |= 32;
            }
         }

         ViewNode parent = this.parentItem;
         if(parent != null) {
            parent.setVisible(visible);
         }

         return true;
      } else {
         return false;
      }
   }

   public int toAbsoluteX(int value) {
      return this.parentItem != null?this.parentItem.getAbsoluteX(value):value;
   }

   public int toAbsoluteY(int value) {
      return this.parentItem != null?this.parentItem.getAbsoluteY(value):value;
   }

   public boolean activate() {
      return this.setItemActive(0, 0, true);
   }

   /**
    * Brings the focused leaf into view, animated or not, and returns false when nothing is
    * focused.
    */
   public boolean setItemActive(int dx, int dy, boolean animate) {
      ViewNode leaf = this.getFocusedLeaf();
      return leaf != null?leaf.keepInBounds(animate):false;
   }

   public ItemContainer getRootContainer() {
      return this.parentItem != null?this.parentItem.getRoot():this;
   }

   private void touchTime() {
      this.updateTime(System.currentTimeMillis());
   }

   public void refreshTime() {
      this.touchTime();
   }

   /**
    * Stamps the time, passes it on through updateTouchTime and propagateTime, and for a top-level,
    * laid-out container with an origin rectangle sends that rectangle to the platform as left,
    * top, right and bottom whenever the navigator is dirty. In that case a page and a navigator
    * must exist.
    */
   public void updateTime(long time) {
      this.lastTime = time;
      this.updateTouchTime(time);
      this.propagateTime(time);
      if(this.isTopLevel() && this.layoutMetrics != null) {
         Rect origin = this.layoutMetrics.origin;
         if(origin != null) {
            Node2 navigator = this.getNavigator();
            SessionHandler handler = this.getPage().getHandler();
            if(navigator.isDirty()) {
               handler.getPlatform().setBounds(origin.left, origin.top, origin.left + origin.width, origin.top + origin.height);
            }

         }
      }
   }

   /**
    * Same as updateTime except that only lastTouchTime is stamped.
    */
   public void updateTouchTime(long time) {
      this.lastTouchTime = time;
      this.propagateTime(time);
      if(this.isTopLevel() && this.layoutMetrics != null) {
         Rect origin = this.layoutMetrics.origin;
         if(origin != null) {
            Node2 navigator = this.getNavigator();
            SessionHandler handler = this.getPage().getHandler();
            if(navigator.isDirty()) {
               handler.getPlatform().setBounds(origin.left, origin.top, origin.left + origin.width, origin.top + origin.height);
            }

         }
      }
   }

   /**
    * A nested container stamps its parent item, and a hosted one stamps the host's page.
    */
   public void propagateTime(long time) {
      ViewNode parent = this.getParentItem();
      if(parent != null) {
         parent.setParentTimestamp(time);
      } else {
         WidgetList widgetList = this.getHost();
         if(widgetList != null) {
            widgetList.getPage().setLastTime(time);
         }
      }

   }

   /**
    * Turns a point into a grid index. A point outside the inner view gives -1; otherwise the
    * scroll is added to get content coordinates, and each axis is located by summing band sizes
    * until the running edge passes the point. With column sizes [40, 60], x 50 falls in band 1. A
    * point past the last band gives -1.
    */
   public int findFocusItemIndex(int px, int py) {
      int result = -1;
      px -= this.layoutMetrics.getAnchorX();
      py -= this.layoutMetrics.getAnchorY();
      if(px >= 0 && px < this.layoutMetrics.innerWidth() && py >= 0 && py < this.layoutMetrics.innerHeight()) {
         px += this.scrollOffset.x;
         py += this.scrollOffset.y;
         int row = -1;
         int column = -1;
         int[] starts = this.columnStarts;
         int[] sizes = this.columnSizes;
         int[] rowStartArray = this.rowStarts;
         int[] rowSizeArray = this.rowSizes;
         int edge = 0;

         int i;
         for(i = 0; i < starts.length; ++i) {
            edge += sizes[i];
            if(px < edge) {
               row = i;
               break;
            }
         }

         edge = 0;

         for(i = 0; i < rowStartArray.length; ++i) {
            edge += rowSizeArray[i];
            if(py < edge) {
               column = i;
               break;
            }
         }

         // The band found along x becomes gridToIndex's first argument and the band along y its
         // second. The result can exceed the visible count.
         if(row != -1 && column != -1) {
            result = this.gridToIndex(row, column);
         }

         return result;
      } else {
         return result;
      }
   }

   /**
    * Cells past the last item, such as the empty end of a short final line, hit nothing.
    */
   public int hitVisibleIndex(int px, int py) {
      int index = this.findFocusItemIndex(px, py);
      if(index >= this.visibleCount) {
         return -1;
      } else {
         return index;
      }
   }

   /**
    * Returns the deepest active item under the point, or a Placement naming this container when no
    * active item covers it. localX and localY are checked against the item's layout origin after
    * adding the scroll, and px and py are moved into the item's coordinates before recursing. A
    * child always returns a Placement, so its answer replaces the item's own.
    */
   public Placement hitTestItem(int px, int py, int localX, int localY) {
      int slot = this.hitVisibleIndex(px, py);
      if(slot != -1) {
         ViewNode item = this.getVisibleItemAt(slot);
         if(item != null && item.isActive()) {
            BoxMetrics itemLayout = item.layout;
            int scrolledX = localX + this.scrollOffset.x;
            int scrolledY = localY + this.scrollOffset.y;
            if(itemLayout.origin.contains(scrolledX, scrolledY)) {
               int itemX = px - item.getLeftOffset();
               int itemY = py - item.getTopOffset();
               itemX += this.scrollOffset.x;
               itemY += this.scrollOffset.y;
               ItemContainer child = item.getChild();
               if(child != null) {
                  Placement nested = child.hitTestItem(itemX, itemY, scrolledX, scrolledY);
                  if(nested != null) {
                     return nested;
                  }
               }

               return new Placement(null, item, itemX, itemY);
            }
         }
      }

      return new Placement(this, null, px, py);
   }

   /**
    * Touches the time only when the offset actually changes.
    */
   public void setScrollOffset(int x, int y) {
      boolean changed = x != this.scrollOffset.x || y != this.scrollOffset.y;
      this.scrollOffset.x = x;
      this.scrollOffset.y = y;
      if(changed) {
         this.touchTime();
      }

   }

   /**
    * Both helpers choose the animated or the immediate path from the flag.
    */
   private boolean scrollToOpt(int x, int y, boolean animate) {
      return animate?this.scrollToAnimated(x, y):this.scrollTo(x, y);
   }

   public boolean scrollRelativeOpt(int dx, int dy, boolean animate) {
      return animate?this.scrollByOffset(dx, dy):this.scrollByOffsetInstant(dx, dy);
   }

   public boolean scrollByOffset(int dx, int dy) {
      return this.scrollToAnimated(this.scrollOffset.x + dx, this.scrollOffset.y + dy);
   }

   /**
    * With smooth scrolling on, only the clamped target moves and stepScroll carries the offset
    * there over later calls; otherwise it scrolls at once. An axis the style does not allow keeps
    * its current target. Returns whether the target changed.
    */
   public boolean scrollToAnimated(int x, int y) {
      if(Flags.smoothScroll) {
         int targetX = DataUtils.clamp(x, 0, this.getMaxScrollX());
         int targetY = DataUtils.clamp(y, 0, this.getMaxScrollY());
         WidgetStyle style = this.getItemPainter();
         if(style != null) {
            if(!style.allowsScrollX()) {
               targetX = this.scrollTarget.x;
            }

            if(!style.allowsScrollY()) {
               targetY = this.scrollTarget.y;
            }
         }

         if(this.scrollTarget != null) {
            boolean changed = targetX != this.scrollTarget.x || targetY != this.scrollTarget.y;
            this.scrollTarget.x = targetX;
            this.scrollTarget.y = targetY;
            return changed;
         } else {
            return false;
         }
      } else {
         return this.scrollTo(x, y);
      }
   }

   public boolean scrollByOffsetInstant(int dx, int dy) {
      return this.scrollTo(this.scrollOffset.x + dx, this.scrollOffset.y + dy);
   }

   /**
    * Clamps to 0..max on each axis, keeps locked axes at their target, and sets target and offset
    * together so that stepScroll has nothing left to do. Returns whether the offset changed.
    */
   public boolean scrollTo(int x, int y) {
      int targetX = DataUtils.clamp(x, 0, this.getMaxScrollX());
      int targetY = DataUtils.clamp(y, 0, this.getMaxScrollY());
      WidgetStyle style = this.getItemPainter();
      if(style != null) {
         if(!style.allowsScrollX()) {
            targetX = this.scrollTarget.x;
         }

         if(!style.allowsScrollY()) {
            targetY = this.scrollTarget.y;
         }
      }

      if(this.scrollOffset != null) {
         boolean changed = targetX != this.scrollOffset.x || targetY != this.scrollOffset.y;
         this.scrollTarget.x = targetX;
         this.scrollOffset.x = targetX;
         this.scrollTarget.y = targetY;
         this.scrollOffset.y = targetY;
         if(changed) {
            this.touchTime();
         }

         return changed;
      } else {
         return false;
      }
   }

   /**
    * Maps a pointer on the scroll bar to an offset so that the thumb's centre follows it. The
    * track is the inner width minus a button at each end, and the thumb is inner² / content.
    * Example: inner 100, content 400, buttons 10 gives thumb 25, first at 22 px and range 55; a
    * pointer 22 px in gives 0, and 77 px in gives 300, the maximum.
    */
   public void dragHorizontal(int px, int py) {
      BoxMetrics metrics = this.layoutMetrics;
      if(metrics.contentWidth > metrics.innerWidth()) {
         int trackStart = metrics.innerLeft();
         int trackEnd = trackStart + metrics.innerWidth();
         int buttonSize = this.getItemPainter().getScrollButtonSize();
         trackStart += buttonSize;
         trackEnd -= buttonSize;
         int thumb = metrics.innerWidth() * metrics.innerWidth() / metrics.contentWidth;
         int first = trackStart + thumb / 2;
         int range = trackEnd - (thumb + 1) / 2 - first;
         this.scrollTo((px - first) * (metrics.contentWidth - metrics.innerWidth()) / range, this.scrollOffset.y);
      }

   }

   /**
    * Vertical counterpart of dragHorizontal. It uses the inner top and height as the track
    * and contentHeight as the content height.
    */
   public void dragVertical(int px, int py) {
      BoxMetrics metrics = this.layoutMetrics;
      if(metrics.contentHeight > metrics.innerHeight()) {
         int trackStart = metrics.innerTop();
         int trackEnd = trackStart + metrics.innerHeight();
         int buttonSize = this.getItemPainter().getScrollButtonSize();
         trackStart += buttonSize;
         trackEnd -= buttonSize;
         int thumb = metrics.innerHeight() * metrics.innerHeight() / metrics.contentHeight;
         int first = trackStart + thumb / 2;
         int range = trackEnd - (thumb + 1) / 2 - first;
         int target = (py - first) * (metrics.contentHeight - metrics.innerHeight()) / range;
         this.scrollTo(this.scrollOffset.x, target);
      }

   }

   // Returns a bit mask of the regions (frame, view, content, scroll bars) under the point.
   public int hitTest(int px, int py) {
      int result = 0;
      BoxMetrics metrics = this.layoutMetrics;
      if(0 <= px && px < this.canvasSize.width && 0 <= py && py < this.canvasSize.height) {
         // Bit 1 means inside the canvas, 2 inside the outer frame, 4 inside the inner view, and 8
         // over laid-out content, which covers at most the inner size.
         result |= 1;
         if(metrics.outerLeft() <= px && px < metrics.outerRight() && metrics.outerTop() <= py && py < metrics.outerBottom()) {
            result |= 2;
            int viewLeft = metrics.innerLeft();
            int viewTop = metrics.innerTop();
            int viewRight = viewLeft + metrics.innerWidth();
            int viewBottom = viewTop + metrics.innerHeight();
            if(viewLeft <= px && px < viewRight && viewTop <= py && py < viewBottom) {
               result |= 4;
               int anchorX = metrics.getAnchorX();
               int anchorY = metrics.getAnchorY();
               int contentRight = anchorX + Math.min(metrics.innerWidth(), metrics.contentWidth);
               int contentBottom = anchorY + Math.min(metrics.innerHeight(), metrics.contentHeight);
               if(anchorX <= px && px < contentRight && anchorY <= py && py < contentBottom) {
                  result |= 8;
               }
            } else {
               // Outside the inner view the point is tested against the vertical bar to the right
               // (32, with 128 and 256 for its top and bottom buttons), the horizontal bar below
               // (16, with 512 and 1024 for its buttons) and the corner between them (64). Each
               // bar is shortened by the other's thickness, so the corner belongs to neither bar.
               int barLeft = metrics.innerRight();
               int barRight = barLeft + metrics.scrollBarWidth;
               int barTop = metrics.innerTop();
               int barBottom = barTop + metrics.innerHeight() - metrics.scrollBarHeight;
               int hBarTop = metrics.innerBottom();
               int hBarBottom = hBarTop + metrics.scrollBarHeight;
               int hBarLeft = metrics.innerLeft();
               int hBarRight = hBarLeft + metrics.innerWidth() - metrics.scrollBarWidth;
               boolean inBarX = barLeft <= px && px < barRight;
               boolean inBarY = barTop <= py && py < barBottom;
               boolean inHBarX = hBarLeft <= px && px < hBarRight;
               boolean inHBarY = hBarTop <= py && py < hBarBottom;
               int buttonSize = this.getItemPainter().getScrollButtonSize();
               if(inBarX && inBarY) {
                  result |= 32;
                  if(barTop <= py && py < barTop + buttonSize) {
                     result |= 128;
                  } else if(barBottom - buttonSize <= py && py < barBottom) {
                     result |= 256;
                  }
               } else if(inHBarX && inHBarY) {
                  result |= 16;
                  if(hBarLeft <= px && px < hBarLeft + buttonSize) {
                     result |= 512;
                  } else if(hBarRight - buttonSize <= px && px < hBarRight) {
                     result |= 1024;
                  }
               } else if(inBarX && inHBarY) {
                  result |= 64;
               }
            }
         }
      }

      return result;
   }

   public void clearRedrawFlag() {
      this.painted = false;
   }

   /**
    * Flag bit 16.
    */
   public boolean isSelectable() {
      return (this.flags & 16) != 0;
   }

   /**
    * Each call covers three quarters of the remaining distance and snaps once less than 4 px
    * remain: 0 toward 100 goes 75, 93, 98, 100. Returns false once offset and target match, so a
    * caller can step until it returns false.
    */
   public boolean stepScroll() {
      if(this.scrollOffset.x == this.scrollTarget.x && this.scrollOffset.y == this.scrollTarget.y) {
         return false;
      } else {
         int deltaX = this.scrollTarget.x - this.scrollOffset.x;
         int deltaY = this.scrollTarget.y - this.scrollOffset.y;
         int distanceX = Math.abs(deltaX);
         int distanceY = Math.abs(deltaY);
         int nextX = this.scrollOffset.x;
         int nextY = this.scrollOffset.y;
         if(deltaX != 0) {
            if(distanceX >= 4) {
               nextX = (3 * this.scrollTarget.x + 1 * this.scrollOffset.x) / 4;
            } else {
               nextX = this.scrollTarget.x;
            }
         }

         if(deltaY != 0) {
            if(distanceY >= 4) {
               nextY = (3 * this.scrollTarget.y + 1 * this.scrollOffset.y) / 4;
            } else {
               nextY = this.scrollTarget.y;
            }
         }

         this.setScrollOffset(nextX, nextY);
         return true;
      }
   }

   /**
    * True while the offset differs from the one recorded at the last completed paint.
    */
   public boolean isScrolling() {
      return this.scrollOffset.x != this.scrollPrev.x || this.scrollOffset.y != this.scrollPrev.y;
   }

   public boolean isRenderable() {
      return this.parentItem != null?this.parentItem.isDisplayable():true;
   }

   /**
    * Packs the state used for painting into bits: 4 when focused but not focused locally, 8 when
    * focused locally, 16 when not renderable, 32 when the parent item is expanded, 256 and 2048
    * when each axis can scroll, 512 and 1024 at the left and right ends, and 4096 and 8192 at the
    * top and bottom.
    */
   public int computeScrollState() {
      int state = 0;
      int maxX = this.layoutMetrics.contentWidth - this.layoutMetrics.innerWidth();
      int maxY = this.layoutMetrics.contentHeight - this.layoutMetrics.innerHeight();
      boolean stateBit2 = false;
      boolean stateBit1 = false;
      boolean disabled = this.isFocusedLocally();
      boolean activeRoot = !disabled && this.isFocused();
      boolean notRenderable = !this.isRenderable();
      boolean expanded = this.isEnabledChain();
      boolean stateBit64 = false;
      boolean scrollsX = this.layoutMetrics.contentWidth > this.layoutMetrics.innerWidth();
      boolean atLeft = scrollsX && this.scrollOffset.x == 0;
      boolean atRight = scrollsX && this.scrollOffset.x >= maxX;
      boolean scrollsY = this.layoutMetrics.contentHeight > this.layoutMetrics.innerHeight();
      boolean atTop = scrollsY && this.scrollOffset.y == 0;
      boolean atBottom = scrollsY && this.scrollOffset.y >= maxY;
      if(stateBit1) {
         state |= 1;
      }

      if(stateBit2) {
         state |= 2;
      }

      if(activeRoot) {
         state |= 4;
      } else if(disabled) {
         state |= 8;
      }

      if(notRenderable) {
         state |= 16;
      }

      if(expanded) {
         state |= 32;
      }

      if(stateBit64) {
         state |= 64;
      }

      if(scrollsX) {
         state |= 256;
      }

      if(atLeft) {
         state |= 512;
      }

      if(atRight) {
         state |= 1024;
      }

      if(scrollsY) {
         state |= 2048;
      }

      if(atTop) {
         state |= 4096;
      }

      if(atBottom) {
         state |= 8192;
      }

      return state;
   }

   /**
    * Unchecks every checked radio item except keep. The scan runs from the last slot down, so the
    * item returned is the unchecked one with the lowest slot, or null when nothing was unchecked.
    */
   public ViewNode deselectOthers(ViewNode keep) {
      ViewNode last = null;

      for(int slot = this.getVisibleCount() - 1; slot >= 0; --slot) {
         ViewNode item = this.getVisibleItemAt(slot);
         if(item != null && item.isRadio() && item.isChecked() && item != keep) {
            last = item;
            item.setChecked(false);
         }
      }

      return last;
   }

   /**
    * Builds a ';'-separated list of the ids of checked checkbox items in slot order, skipping null
    * ids. It is empty when none match.
    */
   public String getCheckedIds() {
      StringBuffer buffer = new StringBuffer();
      int count = this.getVisibleCount();

      for(int slot = 0; slot < count; ++slot) {
         ViewNode item = this.getVisibleItemAt(slot);
         if(item != null && item.isCheckbox() && item.isChecked()) {
            String id = item.getId();
            if(id != null) {
               if(buffer.length() > 0) {
                  buffer.append(';');
               }

               buffer.append(id);
            }
         }
      }

      return buffer.toString();
   }

   /**
    * The id of the checked radio item in the highest slot; that id itself may be null.
    */
   public String getCheckedRadioId() {
      for(int slot = this.getVisibleCount() - 1; slot >= 0; --slot) {
         ViewNode item = this.getVisibleItemAt(slot);
         if(item != null && item.isRadio() && item.isChecked()) {
            return item.getId();
         }
      }

      return null;
   }

   /**
    * Paints in three passes, background, cells and foreground, each chosen by its flag, and only
    * when the canvas has a positive size and a layout exists. Frame coordinates are x and y plus
    * the outer box, and cells are placed from the anchor minus the scroll.
    */
   public void paint(Surface surface, int clipX, int clipY, int clipWidth, int clipHeight, int dirtyX, int dirtyY, int dirtyWidth, int dirtyHeight, int x, int y, int width, int height, boolean drawBackground, boolean drawContent, boolean drawForeground, boolean overlay, boolean decorate, int layer, int alpha, int tick) {
      try {
         if(this.canvasSize.width > 0 && this.canvasSize.height > 0) {
            BoxMetrics metrics = this.layoutMetrics;
            if(metrics == null) {
               return;
            }

            WidgetStyle style = this.getItemPainter();
            int frameX = x + metrics.outerLeft();
            int frameY = y + metrics.outerTop();
            int frameWidth = metrics.outerWidth();
            int frameHeight = metrics.outerHeight();
            int scrollLeft = this.scrollOffset.x;
            int scrollTop = this.scrollOffset.y;
            CacheSet bounds = new CacheSet();
            bounds.pageCacheA.setBounds(x, y, width, height);
            bounds.pageCacheB.setBounds(frameX, frameY, frameWidth, frameHeight);
            int state = this.computeScrollState();
            boolean selected = this.isChecked();
            // setClip's result gates the pass. The clip is set again after drawSprite so that the
            // style's background paint gets the dirty clip.
            if(drawBackground && surface.setClip(dirtyX, dirtyY, dirtyWidth, dirtyHeight)) {
               // A colour of 0 means no fill.
               int color = this.getBgColor(selected, state);
               if(color != 0) {
                  surface.setColor(color);
                  surface.fillRect(frameX, frameY, frameWidth, frameHeight);
               }

               // The style's size for the checked state picks a sprite handle, and the parent
               // item's image, when it has one, takes precedence.
               int spriteId = -1;
               int size = style.getSizeFor(selected);
               if(size != -1) {
                  spriteId = style.getOwner().getHandle(size);
               }

               ViewNode parent = this.parentItem;
               if(parent != null) {
                  int imageIndex = parent.getImageIndex(selected);
                  if(imageIndex != -1) {
                     spriteId = parent.getSpriteId(imageIndex);
                  }
               }

               ViewNode.drawSprite(this.getItemPainter().getDefinition().getOwner(), spriteId, state, this, frameX, frameY, frameWidth, frameHeight, surface);
               surface.setClip(dirtyX, dirtyY, dirtyWidth, dirtyHeight);
               style.paint(false, state, surface, bounds, metrics, scrollLeft, scrollTop);
            }

            // The clip and dirty rectangles are each intersected with the inner view. Lines are
            // then walked in order, skipping bands that end above or left of the clip and stopping
            // at the first band that starts past it.
            if(drawContent) {
               int viewX = x + metrics.innerLeft();
               int viewY = y + metrics.innerTop();
               int viewWidth = metrics.innerWidth();
               int viewHeight = metrics.innerHeight();
               int anchorX = x + metrics.getAnchorX();
               int anchorY = y + metrics.getAnchorY();
               int left = Math.max(clipX, viewX);
               int top = Math.max(clipY, viewY);
               int visibleWidth = Math.min(clipX + clipWidth, viewX + viewWidth) - left;
               int visibleHeight = Math.min(clipY + clipHeight, viewY + viewHeight) - top;
               int dirtyLeft = Math.max(dirtyX, viewX);
               int dirtyTop = Math.max(dirtyY, viewY);
               int dirtyVisibleWidth = Math.min(dirtyX + dirtyWidth, viewX + viewWidth) - dirtyLeft;
               int dirtyVisibleHeight = Math.min(dirtyY + dirtyHeight, viewY + viewHeight) - dirtyTop;
               int[] sizes = this.columnSizes;
               int[] rowSizeArray = this.rowSizes;
               int firstRow = 0;
               int lastRow = this.getRowCount() - 1;
               int firstColumn = 0;
               int lastColumn = this.getColumnCount() - 1;
               int originX = anchorX - scrollLeft;
               int originY = anchorY - scrollTop;
               int[] starts = this.columnStarts;
               int[] rowStartArray = this.rowStarts;

               for(int row = firstRow; row <= lastRow; ++row) {
                  int cellY = originY + rowStartArray[row];
                  int cellHeight = rowSizeArray[row];
                  if(cellY >= top + visibleHeight) {
                     break;
                  }

                  if(cellY + cellHeight > top) {
                     for(int column = firstColumn; column <= lastColumn; ++column) {
                        int cellX = originX + starts[column];
                        int cellWidth = sizes[column];
                        if(cellX >= left + visibleWidth) {
                           break;
                        }

                        if(cellX + cellWidth > left) {
                           // The column band is passed as gridToIndex's first argument and the row
                           // band as its second. Cells that lookupIndex rejects give null and are
                           // skipped.
                           ViewNode item = this.getVisibleItemAt(this.gridToIndex(column, row));
                           if(item != null) {
                              item.draw(surface, left, top, visibleWidth, visibleHeight, dirtyLeft, dirtyTop, dirtyVisibleWidth, dirtyVisibleHeight, cellX, cellY, cellWidth, cellHeight, drawBackground, drawContent, drawForeground, overlay, decorate, layer, alpha, tick);
                           }
                        }
                     }
                  }
               }
            }

            if(drawForeground && surface.setClip(clipX, clipY, clipWidth, clipHeight)) {
               style.paint(true, state, surface, bounds, metrics, scrollLeft, scrollTop);
            }

            // Recorded only when a paint completes, and isScrolling compares against it.
            this.painted = true;
            this.scrollPrev.x = this.scrollOffset.x;
            this.scrollPrev.y = this.scrollOffset.y;
         }
      } catch (Throwable thrown) {
         // Exceptions are printed and swallowed, so a failed paint leaves painted and scrollPrev
         // as they were.
         thrown.printStackTrace();
      }

   }

   /**
    * Picks a colour index from the state bits, in order of precedence: 32 gives 2, 4 gives 1, 8
    * gives 3, and otherwise 0. When the list is too short it falls back: with two colours and bit
    * 32 the result is 1, and with one colour it is 0. An empty list gives 0.
    */
   public int resolveBarType(int count, int state) {
      if(count == 0) {
         return 0;
      } else {
         int type = 0;
         if((state & 32) != 0) {
            type = 2;
         } else if((state & 4) != 0) {
            type = 1;
         } else if((state & 8) != 0) {
            type = 3;
         }

         if(type >= count) {
            switch(type) {
            case 1:
               type = 0;
               break;
            case 2:
               type = count >= 2?1:0;
               break;
            case 3:
               type = 0;
            }
         }

         return type;
      }
   }

   /**
    * A nested container lets its parent item choose; otherwise the style's tile list is indexed
    * through resolveBarType, and 0 means no colour.
    */
   private int getBgColor(boolean selected, int state) {
      if(this.parentItem != null) {
         return this.parentItem.pickFrame(selected, state);
      } else {
         int[] colors = null;
         WidgetStyle style = this.getItemPainter();
         if(style != null) {
            colors = style.getTileIds(selected);
         }

         return colors != null && colors.length > 0?colors[this.resolveBarType(colors.length, state)]:0;
      }
   }

   /**
    * Depth-first search from the last item to the first; a child's own name is checked before its
    * descendants. A null name matches nothing.
    */
   public ItemContainer findContainerByName(String containerName) {
      for(int index = this.getItemCount() - 1; index >= 0; --index) {
         ViewNode item = this.getItem(index);
         ItemContainer child = item.getChild();
         if(child == null) {
            continue;
         }

         if(child.getName() != null && child.getName().equals(containerName)) {
            return child;
         }

         child = child.findContainerByName(containerName);
         if(child != null) {
            return child;
         }
      }

      return null;
   }

   /**
    * Focus gained or lost expands or collapses the parent item, and isEnabledChain reads that back
    * for state bit 32.
    */
   public void notifyFocusGained(ViewNode item) {
      if(this.parentItem != null) {
         this.parentItem.setExpanded(true);
      }
   }

   public void notifyFocusLost(ViewNode item) {
      if(this.parentItem != null) {
         this.parentItem.setExpanded(false);
      }
   }

   public boolean isEnabledChain() {
      return this.parentItem != null && this.parentItem.isExpanded();
   }

   public boolean isChecked() {
      return this.parentItem != null && this.parentItem.isChecked();
   }

   public String getData() {
      return this.parentItem != null?this.parentItem.getData():null;
   }

   public void setData(String text) {
      if(this.parentItem != null) {
         this.parentItem.setData(text);
      }

   }

   /**
    * Tests the layout's top rectangle and returns false before layout.
    */
   public boolean containsPoint(int px, int py) {
      if(this.layoutMetrics == null) {
         return false;
      } else {
         Rect area = this.layoutMetrics.top;
         boolean inside = area.contains(px, py);
         return inside;
      }
   }

   /**
    * A pinned item becomes the tracked item. An unpinned item clears tracking only when it is the
    * one currently tracked; any other unpinned item leaves tracking unchanged.
    */
   public void setTrackedItem(ViewNode item) {
      ViewNode previous = this.trackedItem;
      if(item.isPinned()) {
         this.trackedItem = item;
      } else if(previous == item) {
         this.trackedItem = null;
      }

   }

   /**
    * Hands out 0, 1, 2 and so on across all containers, because the post-increment returns the
    * value before adding.
    */
   private static int nextSerialValue() {
      synchronized(serialLock) {
         return nextSerial++;
      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the original throwable propagates unchanged; the
      // RuntimeException return type lets callers write throw rethrow(thrown).
      throw (T)thrown;
   }
}
