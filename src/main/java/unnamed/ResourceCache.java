/*
 * Tracks registered resources in the entries Vector, where a slot index identifies an entry and a
 * null slot is free for reuse. Content is loaded lazily from the host's store or resource loader;
 * when neither has a recent enough version, the entry is queued and later sent in a query packet.
 * touchWith marks an entry as used in the current generation, moves it to the front of an LRU list
 * and queues it for a query. The free methods release content or callbacks of entries not touched
 * in the current generation. The requested and completed counters, guarded by waitLock, let
 * waitForPending block until every counted query has completed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ResourceCache {
    Platform host;
    ContextProvider connection;
    /**
     * A slot's position equals CacheEntry.index; unregister writes null into a slot and register
     * reuses such slots.
     */
    Vector entries = new Vector();
    Vector pending = new Vector();
    /**
     * Entries whose generation differs from this value count as unused for freeUnusedContent and
     * freeUnusedObjects; touchWith copies it into an entry.
     */
    public int generation;
    final Object lruLock = new Object();
    int entryCount = 0;
    /**
     * Number of entries linked into the head/tail LRU list; touchWith increments it and unregister
     * decrements it.
     */
    int linkedCount = 0;
    CacheEntry head;
    CacheEntry tail;
    /**
     * Length of the query queue starting at queueHead; touchWith pushes onto it and
     * sendQueuedQueries pops from it.
     */
    int queuedCount = 0;
    CacheEntry queueHead;
    public Node2 view;
    private final Object waitLock = new Object();
    /**
     * requested and completed count outstanding queries; both drop back to zero whenever they
     * become equal.
     */
    public int requested;
    public int completed;
    private boolean disposed;
    private final Object entriesLock = new Object();
    private final Object contentLock = new Object();
    private final Object queueLock = new Object();

    public ResourceCache(Platform host, ContextProvider connection) {
        super();
        this.host = host;
        this.connection = connection;
    }

    public boolean isDisposed() {
        return this.disposed;
    }

    public Platform getHost() {
        return this.host;
    }

    public CacheEntry getEntry(int index) {
        synchronized (entriesLock) {
            CacheEntry entry = (CacheEntry) this.entries.elementAt(index);
            return entry;
        }
    }

    /**
     * Loads content on demand only when the entry has no callback or data and is neither suspended
     * nor already requested. If loading finds nothing, the entry is marked suspended, so later
     * calls skip the store and resource lookups until that flag is cleared.
     */
    public CacheEntry getLoadedEntry(int index) {
        CacheEntry entry = this.getEntry(index);
        if (entry == null) {
            return null;
        }
        if (entry.callback == null && entry.data == null && entry.isSuspended() == false && entry.isRequested() == false) {
            this.loadContent(entry);
            if (entry.data == null) {
                entry.setSuspended(true);
            }
        }
        return entry;
    }

    /**
     * Goes through getLoadedEntry, so searching may load content for entries it passes over.
     */
    public int indexOfId(int id) {
        synchronized (entriesLock) {
            int count = this.entries.size();

            for (int i = 0; i < count; ++i) {
                CacheEntry entry = this.getLoadedEntry(i);
                if (entry != null && entry.getValue() == id) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Returns the slot of the entry for id and adds a reference. An existing entry with an older
     * version drops its data and requested flag so it is fetched again. Its accessed, pinned and
     * stale flags (mask 224 = 32 + 64 + 128) are merged in, and its size changes only when both
     * dimensions are positive. A new entry takes the last free slot seen, or is appended, and
     * tries to load its content immediately.
     */
    public int register(int id, int version, int width, int height, int flags) {
        synchronized (entriesLock) {
            CacheEntry entry = null;
            int freeSlot = -1;
            int index = -1;
            int count = this.entries.size();

            for (int i = 0; i < count; ++i) {
                CacheEntry candidate = this.getLoadedEntry(i);
                if (candidate == null) {
                    freeSlot = i;
                } else if (candidate.getValue() == id) {
                    index = i;
                    entry = candidate;
                    if (entry.version < version) {
                        entry.data = null;
                        entry.version = version;
                        entry.setRequested(false);
                    }
                    entry.mergeFlags(flags & 224);
                    if (width > 0 && height > 0) {
                        entry.width = width;
                        entry.height = height;
                    }
                    break;
                }
            }
            if (index == -1) {
                entry = new CacheEntry(id, version, width, height, null, flags);
                // With slots [A, null, C] and no match, freeSlot is 1, so the new entry takes slot
                // 1 and the Vector does not grow.
                if (freeSlot != -1) {
                    this.entries.setElementAt(entry, freeSlot);
                    index = freeSlot;
                } else {
                    this.entries.addElement(entry);
                    index = count;
                }
                entry.index = index;
                this.loadContent(entry);
                ++this.entryCount;
            }
            ++entry.refCount;
            return index;
        }
    }

    /**
     * Does nothing after dispose or for index -1. Dropping the last reference unlinks the entry
     * from the LRU list, releases its data and callback, and frees the slot. A call on an entry
     * whose count is already zero throws inside the try and only prints the stack trace.
     */
    public void unregister(int index) {
        if (this.isDisposed()) {
            return;
        }
        if (index == -1) {
            return;
        }
        synchronized (this.entriesLock) {
            try {
                CacheEntry entry = this.getLoadedEntry(index);
                if (entry.refCount == 0) {
                    throw new Exception("try unregister not registered content");
                }
                --entry.refCount;
                if (entry.refCount == 0) {
                    CacheEntry oldHead = this.head;
                    CacheEntry oldTail = this.tail;
                    CacheEntry prev = entry.prev;
                    CacheEntry next = entry.next;
                    // An entry is linked when it has a predecessor or is the head, since the head
                    // is the only linked entry without a prev.
                    if (prev != null || oldHead == entry) {
                        if (prev != null) {
                            prev.next = next;
                        }
                        if (next != null) {
                            next.prev = prev;
                        }
                        if (oldHead == entry) {
                            this.head = next;
                        }
                        if (oldTail == entry) {
                            this.tail = prev;
                        }
                        entry.prev = null;
                        entry.next = null;
                        --this.linkedCount;
                    }
                    entry.data = null;
                    entry.callback = null;
                    this.entries.setElementAt(null, index);
                    --this.entryCount;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Checks the store header first and then the bundled resource. Only the stored version is
     * compared with version, and any failure yields false.
     */
    public boolean hasStoredVersion(int id, int version, int width, int height, int flags) {
        try {
            String name = CacheEntry.formatName(id);
            byte[] header = this.host.getStore().readHeader(name);
            if (header != null) {
                ByteArrayInputStream bytesIn = new ByteArrayInputStream(header);
                DataInputStream in = new DataInputStream(bytesIn);
                int storedVersion = in.readInt();
                // Skips width and height, matching the 8-byte header that saveEntry writes: an int
                // version and two 16-bit sizes.
                in.readUnsignedShort();
                in.readUnsignedShort();
                if (storedVersion >= version) {
                    return true;
                }
                return false;
            }
            InputStream stream = this.host.getResourceLoader().open(name);
            if (stream != null) {
                if ((new DataInputStream(stream)).readInt() >= version) {
                    return true;
                }
                return false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Tries the persistent store first, then the resource loader, and accepts content only if its
     * version is at least the entry's. When a store header exists, the resource loader is not
     * consulted, even if the stored version is too old. On success the previous callback is
     * detached before it runs, so it runs at most once.
     */
    public void loadContent(CacheEntry entry) {
        try {
            if (entry.data != null) {
                return;
            }
            String name = entry.getContentName();
            byte[] header = this.host.getStore().readHeader(name);
            if (header != null) {
                ByteArrayInputStream bytesIn = new ByteArrayInputStream(header);
                DataInputStream in = new DataInputStream(bytesIn);
                int storedVersion = in.readInt();
                int storedWidth = in.readUnsignedShort();
                int storedHeight = in.readUnsignedShort();
                if (storedVersion >= entry.version) {
                    entry.data = this.host.getStore().load(name);
                    entry.version = storedVersion;
                    entry.width = storedWidth;
                    entry.height = storedHeight;
                    Object callback = entry.callback;
                    entry.callback = null;
                    if (callback != null && callback instanceof Callback) {
                        ((Callback) callback).run();
                    }
                }
                return;
            }
            InputStream stream = this.host.getResourceLoader().open(name);
            if (stream != null) {
                DataInputStream in = new DataInputStream(stream);
                int storedVersion = in.readInt();
                if (storedVersion < entry.version) {
                    return;
                }
                in.readUnsignedShort();
                in.readUnsignedShort();
                // The resource holds the same header followed by the content; the remaining bytes
                // reported by available() size the buffer.
                byte[] content = new byte[in.available()];
                in.readFully(content);
                entry.version = storedVersion;
                entry.data = content;
                Object callback = entry.callback;
                entry.callback = null;
                if (callback != null && callback instanceof Callback) {
                    ((Callback) callback).run();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each call pairs with a later completeOne; invalidate and yield let the host repaint and
     * other threads run.
     */
    public void addRequest() {
        synchronized (this.waitLock) {
            ++this.requested;
        }
        this.host.invalidate();
        Thread.yield();
    }

    public void addRequests(int count) {
        synchronized (this.waitLock) {
            this.requested += count;
        }
        this.host.invalidate();
        Thread.yield();
    }

    public boolean hasPending() {
        return this.requested > this.completed;
    }

    /**
     * Loops because a wakeup does not prove the counters balanced. Closing the host also ends the
     * wait. The counters are checked again under waitLock, so a completion just before the wait
     * is not missed.
     */
    public void waitForPending() {
        while (this.host.isOpen() && this.hasPending()) {
            try {
                synchronized (this.waitLock) {
                    if (this.hasPending()) {
                        this.waitLock.wait();
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Unlike completeOne, this does not count a completion; it only clears counters that are
     * already balanced.
     */
    public void resetIfDone() {
        synchronized (this.waitLock) {
            if (this.completed == this.requested) {
                this.requested = 0;
                this.completed = 0;
                this.waitLock.notifyAll();
            }
        }
    }

    private void resetCounters() {
        synchronized (this.waitLock) {
            this.completed = 0;
            this.requested = 0;
            this.waitLock.notifyAll();
        }
    }

    /**
     * Example: after addRequests(3), the third call makes completed 3 equal to requested 3, so
     * both reset to zero and waitForPending returns.
     */
    public void completeOne() {
        synchronized (this.waitLock) {
            ++this.completed;
            if (this.completed == this.requested) {
                this.completed = 0;
                this.requested = 0;
                this.waitLock.notifyAll();
            }
        }
        this.host.invalidate();
        Thread.yield();
    }

    /**
     * Counts a completion. If the slot still holds id, it drops the waiting listeners and marks
     * the entry preloading without data; touchWith does not queue preloading entries.
     */
    public synchronized void completeEntry(int index, int id) {
        this.completeOne();
        CacheEntry entry = this.getLoadedEntry(index);
        if (entry != null && entry.getValue() == id) {
            entry.clearCallbacks();
            entry.setPreloading(true);
            entry.setRequested(false);
        }
    }

    /**
     * Counts a completion, then copies version, data, size and the sent flag from received into
     * the matching entry, runs the entry's old callback and notifies waiting listeners. With index
     * -1 the entry is found by id. The finally block saves received when its accessed flag is set,
     * even if no matching entry was found.
     */
    public synchronized void replaceEntry(int index, CacheEntry received) {
   try {

        this.completeOne();
        if (index == -1) {
            index = this.indexOfId(received.getValue());
        }
        CacheEntry entry = index == -1 ? null : this.getLoadedEntry(index);
        if (entry == null || entry.getValue() != received.getValue()) {
            return;
        }

            entry.setRequested(false);
            entry.version = received.version;
            entry.data = received.data;
            // Cast directly to Callback here, whereas loadContent checks the type first.
            Callback callback = (Callback)entry.callback;
            entry.callback = null;
            if (callback != null) {
                callback.run();
            }
            entry.width = received.width;
            entry.height = received.height;
            entry.setSent(received.isSent());
            // Listeners are taken after the new data is in place, so a touched view sees the
            // loaded content.
            Object[] listeners = entry.takeCallbacks();
            if (listeners != null) {
                for(int i = 0; i < listeners.length; ++i) {
                    Object listener = listeners[i];
                    if (listener instanceof ViewNode) {
                        ((ViewNode)listener).touch();
                    } else if (listener instanceof ItemContainer) {
                        ((ItemContainer)listener).refreshTime();
                    }
                }
            }

        }
        catch(Throwable t)
        {
            t.printStackTrace(); }
       finally {
            if ( received.isAccessed()) {
                this.saveEntry(received);
            }
        }
    }

    /**
     * Writes the header as an int version and two shorts, then stores data with it under the
     * content name; null data removes the stored item instead.
     */
    private void saveEntry(CacheEntry entry) {
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytesOut);
            out.writeInt(entry.version);
            out.writeShort(entry.width);
            out.writeShort(entry.height);
            byte[] header = bytesOut.toByteArray();
            bytesOut.reset();
            String name = entry.getContentName();
            if (entry.data != null) {
                this.host.getStore().storeWithMeta(name, entry.data, header);
            } else {
                this.host.getStore().remove(name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the data and callback of entries that hold data but were not touched in the current
     * generation, unless they are flagged stale (128).
     */
    public synchronized void freeUnusedContent() {
        int count = this.entries.size();

        for (int i = 0; i < count; ++i) {
            CacheEntry entry = this.getLoadedEntry(i);
            if (entry != null && entry.data != null && entry.generation != this.generation && !entry.isStale()) {
                if (entry.callback != null) {

                    Log.println("freeUnusedContentObjectAndBytes: id=" + entry.getValue());
                } else {
                    Log.println("freeUnusedContentBytes: id=" + entry.getValue());
                }
                entry.callback = null;
                entry.data = null;
            }
        }
    }

    /**
     * Runs and clears the callbacks of entries not touched in the current generation, except
     * pinned ones (flag 64); the entryCount check skips the scan when nothing is registered.
     */
    public synchronized void freeUnusedObjects() {
        if (this.entryCount > 0) {
            int count = this.entries.size();

            for (int i = 0; i < count; ++i) {
                CacheEntry entry = this.getLoadedEntry(i);
                if (entry != null && entry.callback != null && entry.generation != this.generation && !entry.isPinned()) {
                    Callback callback = null;

                    try {
                        callback = (Callback) entry.callback;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    callback.run();

                    entry.callback = null;
                }
            }

        }
    }

    /**
     * Drains the whole query queue under queueLock. Entries that already have data or a callback,
     * or are requested or preloading, leave the queue without a query. The others first try a
     * local load, and only those still without data are written out, marked requested and counted
     * with addRequest. The packet is sent outside the lock.
     */
    public void sendQueuedQueries() {
        try {
            ByteArrayOutputStream bytesOut = null;
            DataOutputStream out = null;
            synchronized (this.queueLock) {
                if (this.queuedCount > 0) {
                    bytesOut = new ByteArrayOutputStream();
                    out = new DataOutputStream(bytesOut);

                    CacheEntry entry = this.queueHead;

                    while (entry != null) {
                        try {
                            // continue still runs the finally block below, so skipped entries are
                            // popped the same way as sent ones.
                            if (entry.data != null) {
                                continue;
                            }
                            if (entry.callback != null) {
                                continue;
                            }
                            if (entry.isRequested()) {
                                continue;
                            }
                            if (entry.isPreloading()) {
                                continue;
                            }
                            this.loadContent(entry);
                            if (entry.data == null) {
                                // Each record is 11 bytes: an int id, then index, width and height
                                // as shorts, then one flag byte.
                                out.writeInt(entry.getValue());
                                out.writeShort(entry.index);
                                out.writeShort(entry.width);
                                out.writeShort(entry.height);
                                out.writeByte(entry.getFlags());
                                entry.setRequested(true);
                                this.addRequest();
                                Log.println(("queryContentId id:") + entry.getValue() + " index:" + entry.index + " w=" + entry.width + " h:" + entry.height);
                            }
                        } finally {
                            // pop the processed entry off the query queue
                            CacheEntry next = entry.queueNext;
                            entry.queueNext = null;
                            this.queueHead = next;
                            if (next != null) {
                                next.queuePrev = null;
                            }
                            --this.queuedCount;
                            entry = next;
                        }
                    }

                }
            }

            Thread.yield();
            if (bytesOut != null && bytesOut.size() > 0) {
                // An id of -1 ends the list of records.
                out.writeInt(-1);
                Packet packet = new Packet(5, bytesOut.toByteArray());
                this.connection.getSession().sendLow(packet);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void touch(int index) {
        this.touchWith(index, null);
    }

    /**
     * Ignored for an empty slot or for an entry already touched in the current generation, so the
     * LRU move and queuing happen at most once per entry per generation.
     */
    public void touchWith(int index, Object listener) {
        try {
            CacheEntry entry = (CacheEntry) this.entries.elementAt(index);
            if (entry == null) {
                return;
            }
            if (this.generation == entry.generation) {
                return;
            }
            entry.generation = this.generation;
            entry.lastAccess = System.currentTimeMillis();
            synchronized (this.lruLock) {
                // move the entry to the front of the LRU list
                if (entry != this.head) {
                    CacheEntry oldHead = this.head;
                    CacheEntry oldTail = this.tail;
                    CacheEntry prev = entry.prev;
                    CacheEntry next = entry.next;
                    // The head is excluded above and is the only linked entry with a null prev, so
                    // a null prev here means the entry is being linked for the first time.
                    if (entry.prev == null) {
                        ++this.linkedCount;
                    }
                    if (prev != null) {
                        prev.next = next;
                    }
                    if (next != null) {
                        next.prev = prev;
                    }
                    if (this.tail == entry) {
                        this.tail = prev;
                    }
                    entry.prev = null;
                    entry.next = oldHead;
                    if (oldHead != null) {
                        oldHead.prev = entry;
                    }
                    // An empty list gets this entry as both head and tail.
                    if (oldTail == null) {
                        this.tail = entry;
                    }
                    this.head = entry;
                }
            }

            // Entries that already have content or a callback need no query and do not receive the
            // listener.
            if (entry.callback != null || entry.data != null) {
                return;
            }
            if (!entry.isPreloading() && !entry.isRequested()) {
                // queue the entry for a content query
                synchronized (this.queueLock) {
                    // Pushes at the front, so sendQueuedQueries handles the most recently touched
                    // entries first.
                    CacheEntry previousHead = this.queueHead;
                    this.queueHead = entry;
                    entry.queueNext = previousHead;
                    if (previousHead != null) {
                        previousHead.queuePrev = entry;
                    }
                    ++this.queuedCount;
                }
            }
            if (listener != null) {
                entry.addCallback(listener);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * After this, unregister returns early; the counters and the query queue are left as they are.
     */
    public void dispose() {
        this.disposed = true;
        this.entries.removeAllElements();
        this.head = null;
        this.tail = null;
        this.linkedCount = 0;
        this.view = null;
    }

    /**
     * Counts every item as requested up front. Items already current in memory or in the store
     * complete immediately. The rest are written as query records and stay counted until a later
     * completeOne. An in-memory entry with a matching version that is not yet flagged accessed is
     * saved first and then flagged.
     */
    public void requestBatch(EntryList2 list) {
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytesOut);
            int count = list.getSize();
            this.addRequests(count);

            for (int i = 0; i < count; ++i) {
                int id = list.getId(i);
                int version = list.getValue(i);
                int x = list.getX(i);
                int y = list.getY(i);
                int state = list.getState(i);
                int index = this.indexOfId(id);
                CacheEntry entry = null;
                if (index != -1) {
                    entry = this.getEntry(index);
                    if (id == entry.getValue()) {
                        if (version == entry.getVersion()) {
                            if (entry.data != null || entry.isRequested()) {
                                if (!entry.isAccessed()) {
                                    this.saveEntry(entry);
                                    entry.setAccessed(true);
                                }
                                this.completeOne();
                                continue;
                            }
                        }
                    }
                }

                if (!this.hasStoredVersion(id, version, x, y, state)) {
                    out.writeInt(id);
                    // index is -1 for ids not registered here; writeShort keeps only its low 16
                    // bits.
                    out.writeShort(index);
                    out.writeShort(x);
                    out.writeShort(y);
                    out.writeByte(state);
                    if (entry != null) {
                        entry.setRequested(true);
                    }
                } else {
                    this.completeOne();
                }
            }

            Thread.yield();
            if (bytesOut.size() > 0) {
                out.writeInt(-1);
                Packet packet = new Packet(5, bytesOut.toByteArray());
                this.connection.getSession().sendLow(packet);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears requested and preloading on every entry and zeroes the counters, which wakes any
     * waitForPending.
     */
    public void resetStates() {
        try {
            int count = this.entries.size();

            for (int i = 0; i < count; ++i) {
                CacheEntry entry = this.getLoadedEntry(i);
                if (entry != null) {
                    entry.setRequested(false);
                    entry.setPreloading(false);
                }
            }
            this.resetCounters();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries with a query in flight move from requested to preloading, so touchWith will not
     * queue them again; the counters are then zeroed.
     */
    public void markAllPending() {
        try {
            int count = this.entries.size();

            for (int i = 0; i < count; ++i) {
                CacheEntry entry = this.getLoadedEntry(i);
                if (entry != null && entry.isRequested()) {
                    entry.setRequested(false);
                    entry.setPreloading(true);
                }
            }

            this.resetCounters();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
