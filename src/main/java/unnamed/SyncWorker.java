/*
 * Collects map tile and cache record requests, filters and throttles them, and passes them in
 * batches to a background thread. enqueue adds one TxNode per accepted id to pendingBatch under
 * queueLock and wakes the thread. run takes the batch and hands it to the ListenerHolder listener
 * or the RenderWorker callback. The static stores and tables are shared by all callers, so start
 * must run before any enqueue or store call. processBatch clears throttle times for the entries it
 * lists, and decodeBatch parses tile data into the decoded table.
 */
package unnamed;

import java.util.Vector;

public final class SyncWorker
implements Runnable {
    /**
     * Parsed tiles by id, filled by decodeBatch and checked before queueing.
     */
    private static LongKeyCache decodedTiles;
    /**
     * Ids with no tile data; only membership counts, since every value is the shared marker.
     */
    private static LongKeyCache emptyIds;
    /**
     * Last request time per packed id and size index, for types 1234 and 1235; the second map
     * covers 1239 and 1301.
     */
    private LongKeyCache primaryMap = new LongKeyCache(62);
    private LongKeyCache secondaryMap = new LongKeyCache(62);
    public static ObjectStore primaryStore;
    public static ObjectStore secondaryStore;
    public static ObjectStore cacheStore;
    public static SyncWorker instance;
    private Vector pendingBatch = new Vector();
    private Object queueLock = new Object();
    private static Object marker;

    public static ObjectStore getCacheStore() {
        return cacheStore;
    }

    private SyncWorker() {
    }

    public static void start(ObjectStore primary, ObjectStore secondary, ObjectStore cache) {
        // Tables are reset and stores assigned before the thread starts, so the first batch
        // already sees them.
        SyncWorker.initTables();
        SyncWorker.primaryStore = primary;
        SyncWorker.secondaryStore = secondary;
        SyncWorker.cacheStore = cache;
        new Thread(instance).start();
    }

    public static void initTables() {
        decodedTiles = new LongKeyCache(128);
        emptyIds = new LongKeyCache(128);
    }

    public static void flushPrimary() {
        primaryStore.clear();
        secondaryStore.clear();
    }

    public static void flushAll() {
        primaryStore.clear();
        secondaryStore.clear();
        cacheStore.clear();
    }

    private static Object makeKey(long id, int sizeIdx) {
        return new Long(MapData.packRowCol(id, sizeIdx));
    }

    public static void storeRecord(CacheRecord record) {
        Object key = SyncWorker.makeKey(record.timestamp, record.size);
        // The first record stored under a key wins; later ones are not written.
        if (!cacheStore.contains(key)) {
            cacheStore.store(key, record.data);
        }
    }

    public static void storeTile(MapData tile, boolean secondary) {
        Object key;
        // A tile with no layers and at most one raw byte is remembered as empty, so shouldQueue
        // skips it; its raw data is still stored below.
        if ((tile.layers == null || tile.layers.length == 0) && (tile.rawData == null || tile.rawData.length <= 1) && !emptyIds.containsKey(tile.timestamp)) {
            emptyIds.put(tile.timestamp, marker);
        }
        // The tile's pointCount serves as the size index of the key, and a key already held by
        // either store is not written again.
        if (!primaryStore.contains(key = SyncWorker.makeKey(tile.timestamp, tile.pointCount)) && !secondaryStore.contains(key)) {
            if (secondary) {
                secondaryStore.store(key, tile.rawData);
            } else {
                primaryStore.store(key, tile.rawData);
            }
        }
    }

    public static CacheRecord loadRecord(long id, int size) {
        Object key = SyncWorker.makeKey(id, size);
        byte[] data = SyncWorker.cacheStore.loadBytes(key);
        CacheRecord record;
        (record = new CacheRecord()).timestamp = id;
        record.size = size;
        record.data = data;
        return record;
    }

    public final void enqueue(long[] ids, int sizeIdx, int type) {
        boolean queued = false;
        synchronized (this.queueLock) {
            // Every id is tried, not just up to the first success, and notify runs only when at
            // least one id was queued.
            for (int i = 0; i < ids.length; ++i) {
                if (!this.shouldQueue(ids[i], sizeIdx, type)) continue;
                queued = true;
            }
            if (queued) {
                this.queueLock.notify();
            }
            return;
        }
    }

    private boolean shouldQueue(long id, int sizeIdx, int type) {
        Object key = SyncWorker.makeKey(id, sizeIdx);
        // Types 1234 and 1235 skip ids already empty, decoded or stored, and 1239 and 1301 skip
        // keys already in the cache store. Any other type reaches no throttle and is never queued.
        if (type == 1234 || type == 1235) {
            if (emptyIds.containsKey(id) || decodedTiles.containsKey(id) || primaryStore.contains(key) || secondaryStore.contains(key)) {
                return false;
            }
        } else if ((type == 1239 || type == 1301) && cacheStore.contains(key)) {
            return false;
        }
        boolean queue = false;
        int tileSize = 128;
        if (type == 1234 || type == 1235) {
            queue = SyncWorker.checkThrottle(id, sizeIdx, this.primaryMap);
        } else if (type == 1239 || type == 1301) {
            tileSize = CacheRecord.sizeTable[sizeIdx];
            queue = SyncWorker.checkThrottle(id, sizeIdx, this.secondaryMap);
        }
        // The node holds the type, then the id (or its x and y for type 1239), then the size
        // index. For example, type 1301 gives three values and type 1239 gives four.
        if (queue) {
            TxNode node;
            (node = new TxNode()).addValue(type);
            if (type != 1239) {
                node.addValue(id);
            } else {
                node.addValue(MapData.unpackX(id, tileSize));
                node.addValue(MapData.unpackY(id, tileSize));
            }
            node.addValue(sizeIdx);
            this.pendingBatch.addElement(node);
        }
        return queue;
    }

    public final void run() {
        while (true) {
            try {
                while (true) {
                    Vector batch = null;
                    synchronized (this.queueLock) {
                        if (this.pendingBatch.size() == 0) {
                            try {
                                // Waits only when nothing is pending; a 30-second timeout with
                                // nothing queued just loops back.
                                this.queueLock.wait(30000);
                            }
                            catch (InterruptedException interruptedException) {
                            }
                        }
                        if (this.pendingBatch.size() > 0) {
                            batch = this.pendingBatch;
                            this.pendingBatch = new Vector();
                        }
                    }
                    if (batch == null || batch.size() <= 0) continue;
                    // The whole batch follows the first node's type. If no listener or callback is
                    // registered, the batch is dropped.
                    TxNode first = (TxNode)batch.firstElement();
                    long firstVal;
                    if ((firstVal = first.getValue(0)) == 1239 || firstVal == 1301) {
                        if (ListenerHolder.getInstance().listener == null) continue;
                        ListenerHolder.getInstance().listener.submit(batch, 0);
                        continue;
                    }
                    if (RenderWorker.getInstance().callback == null) continue;
                    RenderWorker.getInstance().callback.submit(batch, 0);
                }
            }
            catch (Throwable throwable) {
                // Any throwable is logged and the loop resumes, so the thread never exits.
                Logger.ErrorLog.log(throwable);
            }
        }
    }

    public static void decodeBatch(Vector vector) throws Exception {
        for (int i = 0; i < vector.size(); ++i) {
            MapData tile;
            // Missing or one-byte raw data marks the id empty instead of being parsed.
            if ((tile = (MapData)vector.elementAt(i)).rawData == null || tile.rawData.length <= 1) {
                emptyIds.put(tile.timestamp, marker);
                continue;
            }
            // The tile's pointCount indexes zoomSizes and gives the pixel origin passed to parse.
            // The result is stored by id alone, with the size index copied onto it.
            int zoomSize = MapData.zoomSizes[tile.pointCount];
            long x = MapData.toPixelX(tile.timestamp, tile.pointCount, zoomSize);
            long y = MapData.toPixelY(tile.timestamp, tile.pointCount, zoomSize);
            MapData decoded = MapData.parse(tile.rawData, (int)x, (int)y);
            decoded.timestamp = tile.timestamp;
            decoded.pointCount = tile.pointCount;
            decodedTiles.put(decoded.timestamp, decoded);
        }
    }

    // True when the key was never requested or its last request is older than 90 seconds.
    private static boolean checkThrottle(long id, int sizeIdx, LongKeyCache map) {
        // For example, a key last requested at 1000 ms and asked for again at 50000 ms is refused.
        // At 95000 ms it passes and its time is replaced.
        long key = MapData.packRowCol(id, sizeIdx);
        long now = System.currentTimeMillis();
        Long last = (Long)map.get(key);
        if (last == null) {
            map.put(key, new Long(now));
            return true;
        }
        if (now - last.longValue() > 90000) {
            map.replace(key, new Long(now));
            return true;
        }
        return false;
    }

    public final void processBatch(TxNode batch) {
        // Expects the entries under the first child; an empty or missing batch is ignored.
        if (batch == null || batch.getChildCount() == 0 || batch.getChild(0).getChildCount() == 0) {
            return;
        }
        TxNode entries = batch.getChild(0);
        for (int i = 0; i < entries.getChildCount(); ++i) {
            // A malformed entry is skipped by the catch below without stopping the rest.
            try {
                TxNode entry;
                int type = -1;
                if ((type = (int)(entry = entries.getChild(i)).getValue(0)) == 1238 || type == 1234) {
                    long id = entry.getValue(1);
                    long sizeIdx = entry.getValue(2);
                    long key = MapData.packRowCol(id, (int)sizeIdx);
                    // Setting the time to 0 makes the key pass checkThrottle on its next request,
                    // since any current clock is more than 90 seconds past 0.
                    this.primaryMap.replace(key, new Long(0));
                    continue;
                }
                if (type == 1239) {
                    long x = entry.getValue(1);
                    long y = entry.getValue(2);
                    int sizeIdx = (int)entry.getValue(3);
                    int tileSize = CacheRecord.sizeTable[sizeIdx];
                    // Type 1239 entries carry x and y, so the tile id is rebuilt from them before
                    // the key is packed.
                    long tile = MapData.tileIndex(x, y, sizeIdx, tileSize);
                    long key = MapData.packRowCol(tile, sizeIdx);
                    this.secondaryMap.replace(key, new Long(0));
                    continue;
                }
                if (type != 1301) continue;
                long id = entry.getValue(1);
                int sizeIdx = (int)entry.getValue(2);
                long key = MapData.packRowCol(id, sizeIdx);
                this.secondaryMap.replace(key, new Long(0));
            }
            catch (Exception exception) {}
        }
    }

    static {
        instance = new SyncWorker();
        marker = new Object();
    }
}
