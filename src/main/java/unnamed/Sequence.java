/*
 * Holds a named list of WidgetStyle items and an entry list of resources, both read and written in
 * one stream layout. loadHandles() registers every entry with the owning template's ResourceCache,
 * countUnloaded() polls how many are not yet available, and unloadHandles() releases them.
 * getHandle() maps an entry index to its handle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Sequence {
   private StyleDefinition template;
   private String name;
   private EntryList2 entryList = new EntryList2();
   private final Vector items = new Vector();
   private WidgetStyle defaultStyle;
   private boolean allResourcesLoaded;
   private int[] resourceHandles;

   public Sequence(StyleDefinition template) {
      this.template = template;
      this.defaultStyle = new WidgetStyle(this);
   }

   public StyleDefinition getOwner() {
      return this.template;
   }

   public String getName() {
      return this.name;
   }

   public WidgetStyle getDefaultItem() {
      return this.defaultStyle;
   }

   public EntryList2 getEntryList() {
      return this.entryList;
   }

   public int getItemCount() {
      return this.items.size();
   }

   /**
    * -1 gives null here and the default style in getItemOrDefault(); any other out-of-range index
    * throws from Vector.elementAt.
    */
   public WidgetStyle getItem(int idx) {
      return idx == -1 ? null : (WidgetStyle)this.items.elementAt(idx);
   }

   public WidgetStyle getItemOrDefault(int idx) {
      return idx == -1 ? this.defaultStyle : (WidgetStyle)this.items.elementAt(idx);
   }

   /**
    * The hint is tried first and must be a valid index when it is not -1. Otherwise items are
    * scanned from the first, so among equal names the earliest wins, and -1 means no match.
    */
   public int indexOfItem(String name, int hint) {
      if (hint != -1 && name.equals(this.getItem(hint).getName())) {
         return hint;
      } else {
         int count = this.getItemCount();

         for (int i = 0; i < count; i++) {
            if (this.getItem(i).getName().equals(name)) {
               return i;
            }
         }

         return -1;
      }
   }

   public WidgetStyle findItem(String name) {
      int index = this.indexOfItem(name, -1);
      return index == -1 ? null : this.getItem(index);
   }

   public void addItem(WidgetStyle item) {
      // The position passed is the index the item gets in the list, for example 2 for a third
      // item.
      item.setScrollPos(this.getItemCount());
      this.items.addElement(item);
   }

   public void clearItems() {
      // Only the name and the items are cleared; the entry list and any registered handles stay as
      // they are.
      this.name = null;
      this.items.removeAllElements();
   }

   public void load(DataInputStream stream) throws IOException {
      this.clearItems();
      // Stream layout: UTF name, entry list, unsigned item count, then each item; save() writes
      // the same order.
      this.name = stream.readUTF();
      this.entryList.read(stream);
      int count = stream.readUnsignedShort();

      for (int i = 0; i < count; i++) {
         WidgetStyle item = new WidgetStyle(this);
         item.readFrom(stream);
         this.addItem(item);
      }
   }

   public void save(DataOutputStream stream) throws IOException {
      stream.writeUTF(this.name);
      this.entryList.write(stream);
      stream.writeShort(this.items.size());

      for (int i = 0; i < this.items.size(); i++) {
         this.getItem(i).writeTo(stream);
      }
   }

   public void loadHandles() {
      this.unloadHandles();
      ResourceCache cache = this.template.getOwner();
      int count = this.entryList.getSize();
      this.resourceHandles = new int[count];

      for (int i = 0; i < count; i++) {
         // Every slot starts at -1, which is what getHandle() returns when the template has no
         // cache.
         this.resourceHandles[i] = -1;
      }

      if (cache != null) {
         int state = 163;

         for (int i = 0; i < count; i++) {
            int id = this.entryList.getId(i);
            int value = this.entryList.getValue(i);
            int x = this.entryList.getX(i);
            int y = this.entryList.getY(i);
            this.resourceHandles[i] = cache.register(id, value, x, y, state);
         }
      }
   }

   public void unloadHandles() {
      this.allResourcesLoaded = false;
      ResourceCache cache = this.template.getOwner();
      // Without a cache, the handle array is kept, not cleared.
      if (cache != null) {
         if (this.resourceHandles != null) {
            for (int i = 0; i < this.resourceHandles.length; i++) {
               cache.unregister(this.resourceHandles[i]);
            }
         }

         this.resourceHandles = null;
      }
   }

   /**
    * Counts entries whose bytes are not yet available from the cache; for example, 3 entries with
    * one loaded give 2. Once a call reaches 0, the result is remembered and later calls return 0
    * without polling, until unloadHandles() resets it. loadHandles() must have run first when the
    * entry list is not empty.
    */
   public int countUnloaded() {
      if (this.allResourcesLoaded) {
         return 0;
      } else {
         ResourceCache cache = this.template.getOwner();
         int remaining = this.entryList.getSize();

         for (int i = remaining - 1; i >= 0; i--) {
            if (CacheEntryLoader.loadBytes(cache, this.resourceHandles[i]) != null) {
               remaining--;
            }
         }

         if (remaining == 0) {
            this.allResourcesLoaded = true;
         }

         return remaining;
      }
   }

   public int getHandle(int idx) {
      return idx == -1 ? -1 : this.resourceHandles[idx];
   }
}
