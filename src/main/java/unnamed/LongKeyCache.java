package unnamed;

/**
 * Map from long keys to objects that keeps at most capacity entries and drops the least recently
 * used one to make room. recentKeys holds the keys in use order, least recent first, in its first
 * size() slots.
 */
public final class LongKeyCache {
    /**
     * Only the first count slots are live. remove() leaves old keys in the slots past count, so
     * readers must stop at size().
     */
    public long[] recentKeys;
    private Object[] values;
    private int count = 0;

    public LongKeyCache(int capacity) {
        this.recentKeys = new long[capacity];
        this.values = new Object[capacity];
    }

    public final int size() {
        return this.count;
    }

    public final boolean containsKey(long key) {
        return this.indexOf(key) >= 0;
    }

    /**
     * Reads a value without changing the use order.
     */
    public final Object get(long key) {
        int i = this.indexOf(key);
        return i < 0 ? null : this.values[i];
    }

    /**
     * Reads a value and marks it as the most recently used.
     */
    public final Object touch(long key) {
        int i = this.indexOf(key);
        if (i < 0) {
            return null;
        }
        Object value = this.values[i];
        this.remove(i);
        this.append(key, value);
        return value;
    }

    /**
     * Stores a value as the most recently used; a full cache first drops its least recently used
     * entry.
     */
    public final void put(long key, Object value) {
        // A key that is already present is taken out and appended again, so each key appears at
        // most once.
        int i = this.indexOf(key);
        if (i >= 0) {
            this.remove(i);
        } else if (this.count == this.recentKeys.length) {
            // Slot 0 holds the least recently used entry, so a full cache evicts it before the
            // append.
            this.remove(0);
        }
        this.append(key, value);
    }

    /**
     * Changes the value of a key that is present, keeping its place in the use order.
     */
    public final void replace(long key, Object value) {
        int i = this.indexOf(key);
        if (i >= 0) {
            this.values[i] = value;
        }
    }

    private int indexOf(long key) {
        // This is a linear search over the live slots only, so its cost grows with size().
        for (int i = 0; i < this.count; i++) {
            if (this.recentKeys[i] == key) {
                return i;
            }
        }
        return -1;
    }

    private void remove(int i) {
        System.arraycopy(this.recentKeys, i + 1, this.recentKeys, i, this.count - i - 1);
        System.arraycopy(this.values, i + 1, this.values, i, this.count - i - 1);
        this.count--;
        // The freed value slot is cleared so the cache no longer refers to the object. The stale
        // key slot is left as it is.
        this.values[this.count] = null;
    }

    private void append(long key, Object value) {
        this.recentKeys[this.count] = key;
        this.values[this.count] = value;
        this.count++;
    }
}
