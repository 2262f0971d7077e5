/*
 * Implements Storage on MIDP record stores, one store per name. Record 1 holds the data and record
 * 2 holds the optional metadata. Each method opens its store, works on it and closes it. Errors
 * are caught and reported as null, false or -1 rather than thrown. The store variants all call
 * storeFlaggedWithMeta. It deletes the old store first, so in the new store the data and metadata
 * land at IDs 1 and 2.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

class RecordStoreHelper implements Storage {

    public boolean contains(String name) {
        boolean isSuccess = false;
        try {
            RecordStore recordStore = RecordStore.openRecordStore(name, false);
            // With create set to false, a missing store throws, and that leaves the result false.
            isSuccess = (recordStore != null);
            recordStore.closeRecordStore();
        } catch (Throwable ex) { 
        }
        return isSuccess;
    }

    public long size() {
        int size = -1;
        try {
            // Free space is measured on a store named "test", which is created if it is missing
            // and not deleted afterwards.
            RecordStore recordStore = RecordStore.openRecordStore("test", true);
            try {

                // Returns -1 if the store cannot be opened or queried.
                size = recordStore.getSizeAvailable();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            recordStore.closeRecordStore();
        } catch (Throwable ex) {
        }
        return size;
    }
    
    public byte[] load(String name) {
        byte[] result = null;
        try {
            RecordStore recordStore = RecordStore.openRecordStore(name, false);
            try {

                // Record 1 is the data that storeFlaggedWithMeta adds first.
                result = recordStore.getRecord(1);
            } catch (InvalidRecordIDException ex) {
                // When the record ID is invalid, this calls remove for the store and leaves the
                // result null.
                remove(name);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            // Inner failures are caught, so the store is still closed here.
            recordStore.closeRecordStore();
        } catch (RecordStoreNotFoundException ex) {
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public byte[] readHeader(String name) {
        byte[] result = null;
        try {
            RecordStore recordStore = RecordStore.openRecordStore(name, false);
            try {
                // Record 2 exists only when meta was given. A store saved without meta takes the
                // invalid-ID path too.
                result = recordStore.getRecord(2);
            } catch (InvalidRecordIDException ex) {
                remove(name);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreNotFoundException ex) {
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }
    
    public int store(String name, byte[] data) {
        return storeFlaggedWithMeta(name, data, null, false, false);
    }
    
    public int storeWithMeta(String name, byte[] data, byte[] meta) {
        return storeFlaggedWithMeta(name, data, meta, false, false);
    }
    
    public int storeFlagged(String name, byte[] data, boolean shared, boolean writable) {
        return storeFlaggedWithMeta(name, data, null, shared, writable);
    }
    
    public int storeFlaggedWithMeta(String name, byte[] data, byte[] meta, boolean shared, boolean writable) {
        int result = -1;
        // Clears any old store so that the new records get IDs 1 and 2. A missing store is ignored
        // inside remove.
        remove(name);
        try {
            
            RecordStore recordStore;
            // A shared store is opened with AUTHMODE_ANY.
            if(shared) {
                
                // A shared store is open to other suites, which may write it when writable is set.
                recordStore = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, writable);
            } else {
                recordStore = RecordStore.openRecordStore(name, true);
            }
            
            try {
                
                    // If this throws, for example when data is null, the error is printed, the
                    // store is still closed and -1 is returned.
                    recordStore.addRecord(data, 0, data.length);
                if(meta != null) {
                    recordStore.addRecord(meta, 0, meta.length);
                }

                // The result is the free space left after writing, not the size of the data.
                result = recordStore.getSizeAvailable();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            recordStore.closeRecordStore();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public void remove(String name) {
        try {
            // Any failure is ignored, including a store that does not exist.
            RecordStore.deleteRecordStore(name);
        } catch (Throwable ex) {
            
        }
    }
        
}
