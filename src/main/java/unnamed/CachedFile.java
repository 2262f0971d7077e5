/*
 * Ties one media file to an entry in a ResourceCache and holds the player object decoded from its
 * bytes. load registers the file once, keeps the cache's host as the listener, and decodes through
 * the host's createPlayer. deliver decodes lazily if needed and then plays the result; unload
 * releases the entry and stops and closes the player. load must run before deliver or unload,
 * because those use the cache, listener and fileIndex it sets.
 */
package unnamed;

public class CachedFile {
  private ResourceCache cache;
  private Platform listener;
  private int fileId;
  private int fileVersion;
  private boolean cached;
  private int fileIndex;
  public Object data;

  public CachedFile(int fileId, int fileVersion, boolean cached) {
    this.fileId = fileId;
    this.fileVersion = fileVersion;
    this.cached = cached;
    // -1 marks a file that is not registered in the cache.
    this.fileIndex = -1;
  }

  public int getFileId() {
    return this.fileId;
  }

  public int getFileVersion() {
    return this.fileVersion;
  }

  public boolean isCached() {
    return this.cached;
  }

  public void load(ResourceCache cache) {
    // Only the first call does anything; later calls keep the first cache.
    if (this.cache == null) {
      this.cache = cache;
      // The option word is 128, plus 32 when the file is marked cached; for example, cached true
      // gives 160.
      this.fileIndex = this.cache.register(this.fileId, this.fileVersion, 0, 0, (this.cached ? 32 : 0) | 128);
      this.listener = this.cache.getHost();
      // data is public and may already be set, in which case decoding is skipped.
      if (this.data == null) {
        byte[] bytes = CacheEntryLoader.loadBytes(this.cache, this.fileIndex);
        if (bytes != null) {
          try {
            this.data = this.cache.getHost().createPlayer(bytes, this.fileId);
          } catch (Throwable th) {
            th.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Decodes if needed, then passes the data to the listener's playPlayer. Every failure is printed,
   * never thrown.
   */
  public void deliver() {
    try {
      Object data3 = this.data;
      if (data3 == null) {
        byte[] bytes = CacheEntryLoader.loadBytes(this.cache, this.fileIndex);
        if (bytes != null) {
          try {
            Object data2 = this.cache.getHost().createPlayer(bytes, this.fileId);
            this.data = data2;
            data3 = data2;
          } catch (Throwable th) {
            th.printStackTrace();
          }
        }
      }
      if (data3 != null) {
        try {
          this.listener.playPlayer(data3);
        } catch (Throwable th2) {
          th2.printStackTrace();
        }
      }
    } catch (Throwable th3) {
      th3.printStackTrace();
    }
  }

  public void unload() {
    // data is cleared before the listener is called, so a second unload, or one made after a
    // failed decode, does nothing.
    Object oldData = this.data;
    this.data = null;
    if (oldData != null) {
      this.cache.unregister(this.fileIndex);
      this.fileIndex = -1;
      // Each listener call is guarded on its own, so a failing stopPlayer still lets closePlayer run.
      try {
        this.listener.stopPlayer(oldData);
      } catch (Throwable th) {
        th.printStackTrace();
      }
      try {
        this.listener.closePlayer(oldData);
      } catch (Throwable th2) {
        th2.printStackTrace();
      }
    }
  }

  public String toString() {
    return "cPlayer{m_fileId=" + this.fileId + ", m_fileVer=" + this.fileVersion + ", m_cache=" + this.cached + ", m_fileIndex=" + this.fileIndex + '}';
  }
}
