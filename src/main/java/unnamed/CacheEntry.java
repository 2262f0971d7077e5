/*
 * Holds one cached resource: its byte content, an optional callback object, a reference count, and
 * links that ResourceCache uses for an LRU list and a query queue. Listeners waiting for the
 * content gather in a synchronized Vector, and takeCallbacks hands them out once.
 */
package unnamed;

import java.util.Vector;

public class CacheEntry extends SizedEntry {
    public byte[] data;
    public Object callback;
    public int refCount;
    int generation;
    CacheEntry prev;
    CacheEntry next;
    long lastAccess;
    int index;
    CacheEntry queuePrev;
    CacheEntry queueNext;
    /**
     * Guarded by locking on the Vector itself; addCallback skips a listener already present by
     * indexOf.
     */
    public final Vector callbacks = new Vector();

    public CacheEntry(int id, int version, int width, int height, byte[] data, int flags) {
        super(id, version, width, height, flags);
        this.data = data;
    }

    public void addCallback(Object listener) {
        if (listener == null) {
            return;
        }
        synchronized (callbacks) {
            if (callbacks.indexOf(listener) == -1) {
                callbacks.addElement(listener);
            }

        }
    }

    public void clearCallbacks() {
        synchronized (callbacks) {
            callbacks.removeAllElements();
        }
    }

    /**
     * Returns null rather than an empty array when no listeners are held, and empties the Vector
     * either way, so each listener is handed out once.
     */
    public Object[] takeCallbacks() {
        Object[] result;
        synchronized (callbacks) {
            result = null;
            if (callbacks.size() > 0) {
                result = new Object[callbacks.size()];
                callbacks.copyInto(result);
            }

            callbacks.removeAllElements();
        }

        return result;
    }

    public String getContentName() {
        return formatName(this.getValue());
    }

    /**
     * For id 42 the name is "f_42.f"; store and resource lookups use this name.
     */
    public static String formatName(int id) {
        return "f_" + id + ".f";
    }
}
