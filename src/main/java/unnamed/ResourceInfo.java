/*
 * Describes one resource, passing n, version, width and height up to SizedEntry. The sprite-sheet
 * constructor adds object names and a flat entry array, read back by index through the four
 * getEntry methods, where index -1 stands for the whole image: origin 0,0 with the sheet's own
 * width and height. indexOf maps a name to such an index. equals matches another ResourceInfo by
 * type, length and checksum and leaves anything else to SizedEntry.
 */
package unnamed;

public class ResourceInfo
extends SizedEntry {
  private String description;
  private String type;
  private int length;
  private long checksum;
  private int[] offsets;
  private String[] names;
  private int[] entries;

  public ResourceInfo(int n) {
    // Uses version 0 and -1 for both width and height, with no names or entries, so indexOf always
    // returns -1.
    super(n, 0, -1, -1, 0);
  }

  /** A sprite sheet with its objects' names and entries (left, top, width, height each). */
  public ResourceInfo(int n, int version, int width, int height, String[] names, int[] entries) {
    super(n, version, width, height, 0);
    this.names = names;
    this.entries = entries;
  }

  public boolean equals(Object object) {
    if (object instanceof ResourceInfo) {
      ResourceInfo resourceInfo = (ResourceInfo)object;
      if (resourceInfo.type == this.type || resourceInfo.type.equals(this.type)) {
        if (resourceInfo.length != this.length) {
          return false;
        }
        if (resourceInfo.checksum != this.checksum) {
          return false;
        }
        return true;
      }
      return false;
    }
    // Only a non-ResourceInfo argument reaches the inherited comparison.
    return super.equals(object);
  }

  public int getWidth() {
    return this.width;
  }

  public int getHeight() {
    return this.height;
  }

  public String toString() {
    String text = new StringBuffer().append("id=").append(this.getValue()).append(" type=").append(this.type).append(" length=").append(this.length).append(" ").append(this.width).append("x").append(this.height).append(" ").append(this.description).toString();
    return text;
  }

  public int getVersion() {
    return this.version;
  }

  public int[] getOffsets() {
    return this.offsets;
  }

  // Entries are stored as four ints each: left, top, width, height.
  public int getEntryLeft(int n) {
    if (n == -1) {
      return 0;
    }
    // Example: entry 2 starts at index 8, so its left, top, width and height sit at 8, 9, 10 and
    // 11.
    return this.entries[n * 4];
  }

  public int getEntryTop(int n) {
    if (n == -1) {
      return 0;
    }
    return this.entries[n * 4 + 1];
  }

  public int getEntryWidth(int n) {
    if (n == -1) {
      // Index -1 takes the sheet's own width, and getEntryHeight likewise its height.
      return this.width;
    }
    return this.entries[n * 4 + 2];
  }

  public int getEntryHeight(int n) {
    if (n == -1) {
      return this.height;
    }
    return this.entries[n * 4 + 3];
  }

  /**
   * Searches from the end, so when a name repeats the highest index wins; null names and a null
   * argument never match.
   */
  public int indexOf(String name) {
    if (this.names == null) {
      return -1;
    }
    if (name == null) {
      return -1;
    }
    for (int i = this.names.length - 1; i >= 0; --i) {
      String candidate = this.names[i];
      if (candidate == null || !candidate.equals(name)) continue;
      return i;
    }
    return -1;
  }
}
