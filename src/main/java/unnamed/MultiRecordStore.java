package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Record storage spread over up to 64 numbered record stores of at most 30000 bytes each.
 */
public final class MultiRecordStore {
    private String storePrefix;
    private Vector stores;
    public int currentIndex;
    /**
     * The lock is static, so every instance shares it.
     */
    public static Object lock = new Object();
    /**
     * This counts only record data bytes per store. addStore zeroes a slot when it creates that
     * store.
     */
    public int[] usedBytes;
    private boolean memoryMode;
    /**
     * This is written only by probeCapacity.
     */
    public static int capacity = 0;

    public MultiRecordStore(String prefix, boolean memoryMode) {
        this.currentIndex = -1;
        this.stores = new Vector();
        this.usedBytes = new int[64];
        this.memoryMode = true;
        this.storePrefix = prefix;
        this.memoryMode = memoryMode;
    }

    /**
     * Closes and deletes every store up to the current index and resets the index, so the next add
     * starts again at store 0; failures on single stores are ignored.
     */
    public final void clearStores() {
        synchronized (lock) {
            // Stores that closeStores released are reopened first, so they are deleted too.
            try {
                this.openStores();
            } catch (Exception e) {
            }
            for (int i = 0; i < this.stores.size(); i++) {
                if (this.stores.elementAt(i) instanceof RecordStore) {
                    RecordStore rs = (RecordStore)this.stores.elementAt(i);
                    try {
                        // The name is read before closing, because getName needs an open store.
                        String name = rs.getName();
                        rs.closeRecordStore();
                        RecordStore.deleteRecordStore(name);
                    } catch (Exception e) {
                    }
                } else {
                    // In memory mode the vector holds the names of the closed stores.
                    try {
                        RecordStore.deleteRecordStore((String)this.stores.elementAt(i));
                    } catch (Exception e) {
                    }
                }
            }
            this.stores.removeAllElements();
            this.currentIndex = -1;
        }
    }

    public final void openStores() throws Exception {
        synchronized (lock) {
            // Any entry at all counts as open, so a partly filled vector is not completed.
            if (this.stores.size() > 0) {
                return;
            }

            // Reopens stores 0 to currentIndex by name, capped at 64, which rebuilds the vector
            // after closeStores.
            for (int i = 0; i < this.currentIndex + 1 && i < 64; i++) {
                String name = this.storePrefix + i;

                if (this.memoryMode) {
                    this.stores.addElement(name);
                } else {
                    // Opening with create set to true recreates a store that is missing.
                    RecordStore rs = RecordStore.openRecordStore(name, true);
                    this.stores.addElement(rs);
                }
            }
        }
    }

    public final void closeStores() throws Exception {
        synchronized (lock) {
            // In memory mode the vector holds only names, so there is nothing to close.
            if (!this.memoryMode) {
                for (int i = 0; i < this.stores.size(); i++) {
                    try {
                        RecordStore rs = (RecordStore)this.stores.elementAt(i);
                        rs.closeRecordStore();
                    } catch (Exception e) {
                    }
                }
            }

            this.stores.removeAllElements();
        }
    }

    public final int recordSize(long key) {
        synchronized (lock) {
            // The result stays 0 when the store or the record cannot be read.
            int size = 0;
            // Keys pack a store index and a record id in one long, as index * 2147483647 + id; for
            // example key 2147483652 splits into store 1, record 5.
            int storeIndex = (int)(key / 2147483647L);
            int recordId = (int)(key % 2147483647L);

            try {
                RecordStore store = this.getStore(storeIndex);
                size = store.getRecordSize(recordId);
                this.releaseStore(store);
            } catch (Exception e) {
            }

            return size;
        }
    }

    public final byte[] readRecord(long key) throws Exception {
        synchronized (lock) {
            int storeIndex = (int)(key / 2147483647L);
            int recordId = (int)(key % 2147483647L);
            RecordStore store = this.getStore(storeIndex);
            byte[] data = store.getRecord(recordId);
            this.releaseStore(store);
            return data;
        }
    }

    public final long addRecord(byte[] data) throws Exception {
        // Null data or more than 30000 bytes gives -1. Exactly 30000 bytes is accepted.
        if (data != null && data.length <= 30000) {
            synchronized (lock) {

                // The first add, with no store yet, creates store 0 first, so usedBytes is never
                // read at index -1.
                if (this.currentIndex == -1 && !this.addStore()) {
                    return -3L;
                }

                // Check if record fits in current store
                if (this.usedBytes[this.currentIndex] + data.length > 30000 && !this.addStore()) {
                    return -3L;
                }

                RecordStore store = this.getStore(this.currentIndex);
                // A -2 result means the device store has less room than the record needs; the
                // store is released before returning.
                if (store.getSizeAvailable() < data.length) {
                    this.releaseStore(store);
                    return -2L;
                }

                // usedBytes grows only after the device add succeeds.
                int recordId = store.addRecord(data, 0, data.length);
                this.usedBytes[this.currentIndex] += data.length;
                int freeSpace = store.getSizeAvailable();
                // Key encodes the store index and the record id within that store
                long key = recordId + (long)this.currentIndex * 2147483647L;

                // For example, record 7 in store 2 gives key 2 * 2147483647 + 7 = 4294967301.
                this.releaseStore(store);
                return key;
            }

        } else {
            return -1L;
        }
    }

    /**
     * Callers must keep the returned key. A record that no longer fits in its store moves to
     * another store and gets a new key.
     */
    public final long updateRecord(long key, byte[] newData) throws Exception {
        if (newData != null && newData.length <= 30000) {
            synchronized (lock) {
                int storeIndex = (int)(key / 2147483647L);
                int recordId = (int)(key % 2147483647L);
                RecordStore store = this.getStore(storeIndex);
                byte[] oldData = store.getRecord(recordId);

                // Check if update fits in current store
                if (newData.length - oldData.length + this.usedBytes[storeIndex] > 30000) {
                    // The old record goes only once the new copy is added elsewhere, so a failed
                    // add keeps it and returns the error code.
                    key = addRecord(newData);
                    // addRecord takes the same lock again, which this thread already holds, so it
                    // does not block. A negative key from it is returned unchanged.
                    if (key >= 0) {
                        store.deleteRecord(recordId);

                        this.usedBytes[storeIndex] -= oldData.length;
                    }
                } else {
                    // The record is updated in place, so the key stays the same.
                    store.setRecord(recordId, newData, 0, newData.length);
                    this.usedBytes[storeIndex] += newData.length - oldData.length;
                }

                // Keeps the byte count at zero or above after a shrink or a delete.
                if (this.usedBytes[storeIndex] < 0) {
                    this.usedBytes[storeIndex] = 0;
                }

                this.releaseStore(store);
                return key;
            }
        } else {
            return -1L;
        }
    }

    /**
     * The only callers are addRecord, which holds the lock.
     */
    private boolean addStore() throws Exception {
        // The limit is checked before the index is raised, so a failed call leaves currentIndex at
        // 63 and every later add that does not fit there also returns -3.
        if (this.currentIndex + 1 >= 64) {
            return false;
        }

        // Stores that closeStores released are reopened first, so the new one gets its own index.
        if (this.stores.size() == 0) {
            this.openStores();
        }
        currentIndex++;

        // clearStores leaves usedBytes alone, so the count is zeroed here for each new store.
        this.usedBytes[this.currentIndex] = 0;

        String name = this.storePrefix + this.currentIndex;

        if (this.memoryMode) {
            this.stores.addElement(name);
        } else {

            RecordStore store = RecordStore.openRecordStore(name, true);
            this.stores.addElement(store);
            int freeSpace = store.getSizeAvailable();

        }

        return true;
    }

    /**
     * An index past the end of the vector throws ArrayIndexOutOfBoundsException.
     */
    private RecordStore getStore(int index) throws Exception {

        if (this.stores.size() == 0) {
            this.openStores();
        }

        // In memory mode the vector holds store names and each access opens the store;
        // releaseStore closes it again, so the two calls must always be paired.
        if (this.memoryMode) {
            String name = (String)this.stores.elementAt(index);
            return RecordStore.openRecordStore(name, true);
        } else {
            return (RecordStore)this.stores.elementAt(index);
        }
    }

    private void releaseStore(RecordStore store) throws Exception {
        // Outside memory mode, stores stay open until closeStores.
        if (this.memoryMode) {
            store.closeRecordStore();
        }
    }

    /**
     * Opens a throwaway store to read the free space, then deletes it; on failure capacity keeps
     * its earlier value.
     */
    public static int probeCapacity() {
        RecordStore probeStore = null;
        // An existing store with this name is opened and then deleted.
        String name = "Dummy_Store";

        try {
            probeStore = RecordStore.openRecordStore(name, true);
            // The free space of this store is taken as the device's available space.
            capacity = probeStore.getSizeAvailable();
        } catch (Exception e) {
            // Quietly ignore
        } finally {
            try {
                if (probeStore != null) {
                    probeStore.closeRecordStore();
                    RecordStore.deleteRecordStore(name);
                }
            } catch (Exception e) {
            }
        }

        return capacity;
    }
}
