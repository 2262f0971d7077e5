/*
 * Holds a style resource built from four lists (font layouts, style entries, color groups and
 * sheets) and tracks which layout, style entry and sheet is selected. readFrom and writeTo move
 * the lists as one versioned record whose body may be deflated, and toBytes caches that record.
 * Selecting a layout or sheet unloads the previous one before loading the new one. addRef and
 * delRef count users: the first reference reloads the selections and the last one releases them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class StyleDefinition extends IdentifiedObject {
  private ResourceCache owner;
  private String sourcePath;
  private String basePath;
  private int version;
  private FontBank layoutList;
  /**
   * Selected layout, plus what setLayout reads from it after loading: currentIndex from getHeight,
   * used by getDefaultFont, and currentParts from getGlyphs.
   */
  private FontEntry currentLayout;
  private int currentIndex;
  private TextLayout[] currentParts;
  private final EntryList styleList;
  /**
   * Values of the selected style entry as cached by setStyleEntry or refresh; null after clearAll
   * or release.
   */
  private int[] styleIndices;
  private GroupList colorTable;
  private SequenceSet stateList;
  private Sequence currentSheet;
  /**
   * Net count of addRef minus delRef calls; only the steps from 0 to 1 and from 1 to 0 change what
   * is loaded.
   */
  public int refCount;
  private boolean layoutDirty;
  private boolean sheetDirty;
  /**
   * First result of toBytes, returned on every later call; nothing in this class clears it.
   */
  private byte[] cachedBytes;

  public StyleDefinition(ResourceCache owner) {
    super(-1);
    this.styleList = new EntryList();
    this.colorTable = new GroupList(this);
    
    this.owner = owner;
    this.layoutList = new FontBank(this);
    this.stateList = new SequenceSet(this);
  }

  public StyleDefinition(ResourceCache owner, int id, int version, String sourcePath) {
    super(id);
    this.styleList = new EntryList();
    this.colorTable = new GroupList(this);
    
    this.owner = owner;
    this.version = version;
    this.sourcePath = DataUtils.replaceChar(sourcePath, '\\', '/');

    if (this.sourcePath != null) {
      int schemeEnd = this.sourcePath.indexOf("://");
      int basePathEnd = this.sourcePath.lastIndexOf('/');

      if ((basePathEnd != -1) && (basePathEnd > schemeEnd + 3)) {
        this.basePath = this.sourcePath.substring(0, basePathEnd + 1);
      }

    }

    this.layoutList = new FontBank(this);
    this.stateList = new SequenceSet(this);
  }

  public ResourceCache getOwner() {
    return this.owner;
  }

  public EntryList getPalettes() {
    return this.styleList;
  }

  public int[] getIndices() {
    return this.styleIndices;
  }

  public GroupList getGroups() {
    return this.colorTable;
  }

  public FontBank getFontSets() {
    return this.layoutList;
  }

  public int getCurrentIndex() {
    return this.currentIndex;
  }

  /**
   * Null while no layout is selected or its index is -1.
   */
  public TextLayout getDefaultFont() {
    return ((this.currentParts == null) ? 
    		null : (this.currentIndex == -1) ? 
    				null : this.currentParts[this.currentIndex]);
  }

  public TextLayout getFont(int index) {
    return ((index == -1) ? null : (this.currentParts == null) ? null : 
      this.currentParts[index]);
  }

  public TextLayout[] getFonts() {
    return this.currentParts;
  }

  public SequenceSet getSkins() {
    return this.stateList;
  }

  public Sequence getCurrentSheet() {
    return this.currentSheet;
  }

  public int getVersion() {
    return this.version;
  }

  private void clearAll() {
    // Selections are dropped first so their handles are unloaded while the lists still hold them.
    setLayout(null);
    setSheet(null);

    this.styleIndices = null;

    this.layoutList.clear();

    this.styleList.clear();

    this.colorTable.clearGroups();

    this.stateList.clearSequences();
  }

  public void readFrom(DataInputStream stream) throws IOException {
    clearAll();

    // Record: unsigned-short format 8, id, version, flag word, then the body that writeTo
    // produces.
    int formatVersion = stream.readUnsignedShort();

    if (formatVersion != 8) {
      throw new IOException("invalid style format version " + formatVersion);
    }
    setId(stream.readInt());
    
    this.version = stream.readInt();

    int flags = stream.readInt();

    DataInputStream dataStream = stream;

    // bit 0: the remaining data is compressed
    if ((flags & 0x1) != 0) {
      // Compressed body: inflated size, deflated length, then the deflated bytes; the whole body
      // is inflated into memory before the lists parse it.
      int decompressedSize = dataStream.readInt();
      byte[] compressedData = readBlock(dataStream, dataStream.readInt());

      DataInputStream decompressor = DeflateWriter.wrapInput(new ByteArrayInputStream(compressedData));

      byte[] buffer = readBlock(decompressor, decompressedSize);

      dataStream = new DataInputStream(new ByteArrayInputStream(buffer));
    }

    // The lists are read in the order writeTo writes them; selections stay empty after clearAll
    // until refresh or a set call.
    this.layoutList.read(dataStream);

    this.styleList.read(dataStream);

    this.colorTable.read(dataStream);

    this.stateList.load(dataStream);
  }

  /**
   * Reads exactly length bytes in 8 KiB chunks, e.g. 20000 as 8192, 8192 and 3616, and throws
   * EOFException if the stream ends first. The initial buffer is capped so that a large declared
   * size is not allocated up front.
   */
  private static byte[] readBlock(DataInputStream in, int length) throws IOException {
    if (length < 0) {
      throw new IOException("invalid style block size " + length);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
    byte[] chunk = new byte[8192];
    int remaining = length;
    while (remaining > 0) {
      int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
      if (n < 0) {
        throw new EOFException();
      }
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  /**
   * Returns false without any change for a sheet not in stateList. For null the current sheet's
   * handles are unloaded and it is dropped, while stateList keeps its index for refresh, and false
   * is returned. The old sheet's handles are unloaded before the new sheet's are loaded.
   */
  public synchronized boolean setSheet(Sequence sequence) {
    if (sequence == null) {
      if (this.currentSheet != null) {
        this.currentSheet.unloadHandles();
        this.currentSheet = null;
      }
      return false;
    }

    // Reselecting the current sheet returns true without unloading or reloading it.
    if (sequence == this.currentSheet) {
      return true;
    }

    int index = this.stateList.indexOfSequence(sequence);
    if (index == -1) {
      return false;
    }
    
    if (this.currentSheet != null) {
      this.currentSheet.unloadHandles();
    }
    
    this.sheetDirty = false;
    
    // The list's index is stored so that refresh can find this sheet again.
    this.stateList.setCurrentIndex(index);
    this.currentSheet = sequence;

    if (sequence != null) {
      this.currentSheet.loadHandles();
      this.sheetDirty = false;
    }

    return true;
  }

  /**
   * Returns false without any change for a layout not in layoutList. For null the current layout
   * is unloaded and dropped with its parts, while layoutList keeps its index for refresh, and false
   * is returned.
   */
  public synchronized boolean setLayout(FontEntry layout) {
    if (layout == null) {
      if (this.currentLayout != null) {
        this.currentLayout.unload();
        this.currentLayout = null;
        this.currentIndex = 0;
        this.currentParts = null;
      }
      return false;
    }

    if (layout == this.currentLayout) {
      return true;
    }

    int index = this.layoutList.indexOfEntry(layout);
    if (index == -1) {
      return false;
    }

    if (this.currentLayout != null) {
      this.currentLayout.unload();
    }
    this.layoutList.setCurrentIndex(index);
    
    this.currentLayout = layout;
    this.currentLayout.load();
    this.layoutDirty = false;

    // Read only after load, so they reflect the loaded layout.
    this.currentIndex = this.currentLayout.getHeight();
    this.currentParts = this.currentLayout.getGlyphs();

    return true;
  }

  /**
   * Selects an entry of styleList and caches its values. Null, or an entry not in the list, gives
   * false; the already selected entry gives true without recaching.
   */
  public synchronized boolean setStyleEntry(ListEntry style) {
    if (style == null) {
      return false;
    }

    if (this.styleList.getSelected() == style) {
      return true;
    }

    int index = this.styleList.indexOfEntry(style);
    if (index == -1) {
      return false;
    }

    this.styleList.setSelectedIndex(index);
    this.styleIndices = style.getValues();
    
    return true;
  }

  public void writeTo(DataOutputStream stream) throws IOException {
    stream.writeShort(8);

    stream.writeInt(getId());

    stream.writeInt(this.version);

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    DataOutputStream out = new DataOutputStream(buffer);

    this.layoutList.write(out);

    this.styleList.write(out);

    this.colorTable .write(out);

    this.stateList.save(out);

    // The whole body is built in memory first so that its size can be compared with the deflated
    // size.
    byte[] dataToWrite = buffer.toByteArray();
    buffer.reset();

    DeflateWriter deflateWriter = new DeflateWriter();

    deflateWriter.getOutput().write(dataToWrite);

    byte[] compressedData = deflateWriter.finish();

    // compress only when it saves more than 50 bytes
    if (compressedData.length + 50 < dataToWrite.length) {
      // For example, raw 1000 and deflated 940 give 990 < 1000, so flag 1 and both sizes precede
      // the deflated bytes. Deflated 960 gives 1010, so the raw form is written.
      stream.writeInt(1);

      stream.writeInt(dataToWrite.length);
      stream.writeInt(compressedData.length);
      stream.write(compressedData);
    } else {
      // The raw body has no length prefix; readFrom relies on the list formats to find its end.
      stream.writeInt(0);
      stream.write(dataToWrite);
    }
  }

  /**
   * Serializes once and returns the cached array afterwards. An IOException is printed and null is
   * returned, leaving the cache empty so a later call tries again.
   */
  public byte[] toBytes() {
    try {
      if (this.cachedBytes != null) return this.cachedBytes;

      ByteArrayOutputStream b = new ByteArrayOutputStream();
      writeTo(new DataOutputStream(b));
      this.cachedBytes = b.toByteArray();

      return this.cachedBytes;
    } catch (IOException e) {
      e.printStackTrace();
    }return null;
  }

  public String toString()
  {
    return (super.toString() + " " + getId());
  }

  public int countUnloaded() {
    return ((this.currentLayout != null) ? this.currentLayout.countUnloaded() : 0) + (
      (this.currentSheet != null) ? this.currentSheet.countUnloaded() : 0);
  }

  /**
   * Reselects what the lists mark as current. The set calls return early for the entry already
   * selected, so only dropped selections are loaded again.
   */
  public void refresh() {
    if (this.styleList != null) {
      this.styleIndices = this.styleList.getSelectedValues();
    }
    
    setLayout((this.layoutList == null) ? null : this.layoutList.getCurrent());
    setSheet((this.stateList == null) ? null : this.stateList.getCurrentSequence());
  }

  public void release()
  {
    this.styleIndices = null;
    setLayout(null);
    setSheet(null);
  }

  public void addRef() {
    this.refCount += 1;
    if (this.refCount == 1)
      refresh();
  }

  /**
   * Release happens once, at zero; further calls drive the count negative and only log.
   */
  public void delRef()
  {
    this.refCount -= 1;
    if (this.refCount == 0) {
      release();
    }

    if (this.refCount < 0)
      Log.error("too many delRef calls");
  }

  public static StyleDefinition create(ResourceCache owner)
  {
    StyleDefinition style = new StyleDefinition(owner, -1, 0, null);
    Sequence sheet = new Sequence(style);
    style.getSkins().addSequence(sheet);
    style.setSheet(sheet);
    return style;
  }
}
