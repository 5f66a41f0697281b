/*
 * Caches byte arrays in a Hashtable up to MAX_BYTES, 102400 bytes, and hands anything over that
 * budget to the RecordCache base; reads check memory first. putObject values share the table but
 * are not counted.
 */
package unnamed;

import java.util.Hashtable;

public final class RouteCacheStore extends RecordCache {

    private static int MAX_BYTES = 0x19000;

    private int usedBytes;

    private Hashtable cachedItems = new Hashtable();

    public RouteCacheStore(String storeName, boolean persistent) {
        super(storeName, persistent);
    }

    public final synchronized byte[] loadBytes(Object key) {
        if (cachedItems.containsKey(key)) {
            return (byte[]) cachedItems.get(key);
        }
        return super.loadBytes(key);
    }

    public final synchronized Object getObject(Object key) {
        // Reads memory only, never the base store.
        return cachedItems.get(key);
    }

    public final synchronized boolean putObject(Object key, Object value) {
        // Keeps value under key in memory and always reports true.
        cachedItems.put(key, value);
        return true;
    }

    public final synchronized boolean store(Object key, byte[] data) {
        // A key stored again first drops its earlier in-memory copy and the bytes it counted.
        Object old = cachedItems.remove(key);
        if (old instanceof byte[]) {
            usedBytes -= ((byte[]) old).length;
        }
        // Example: with 100000 used, a 3000-byte array makes 103000, over 102400, so it goes to
        // the base store instead.
        if (usedBytes + data.length <= MAX_BYTES) {
            cachedItems.put(key, data);
            usedBytes += data.length;
            return true;
        }
        return super.store(key, data);
    }

    public final synchronized void clear() {
        // Empties both tiers and resets the byte count.
        cachedItems.clear();
        usedBytes = 0;
        super.clear();
    }

    public final synchronized boolean contains(Object key) {
        if (cachedItems.containsKey(key)) {
            return true;
        }
        return super.contains(key);
    }
}
