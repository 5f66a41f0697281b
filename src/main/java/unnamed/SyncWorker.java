package unnamed;

import java.util.Vector;

/**
 * A single background thread that batches tile requests and hands them to the registered callback.
 */
public final class SyncWorker
implements Runnable {
    /**
     * Holds decoded tiles by id; a tile found here is not requested again.
     */
    private static LongKeyCache throttleMap;
    /**
     * Holds ids whose answer was empty, so those ids are not requested again.
     */
    private static LongKeyCache sentMap;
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

    public static void start3(ObjectStore rmsStore, ObjectStore rmsStore2, ObjectStore rmsStore3) {
        SyncWorker.initTables();
        SyncWorker.primaryStore = rmsStore;
        SyncWorker.secondaryStore = rmsStore2;
        SyncWorker.cacheStore = rmsStore3;
        Thread thread;
        (thread = new Thread((Runnable)instance)).start();
    }

    public static void initTables() {
        throttleMap = new LongKeyCache(128);
        sentMap = new LongKeyCache(128);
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
        Object object = SyncWorker.makeKey(record.timestamp, record.size);
        if (!cacheStore.contains(object)) {
            cacheStore.store(object, record.data);
        }
    }

    public static void storeKey(MapData tile, boolean secondary) {
        Object object;
        // A tile with no layers and at most one raw byte is noted as empty.
        if ((tile.layers == null || tile.layers.length == 0) && (tile.rawData == null || tile.rawData.length <= 1) && !sentMap.containsKey(tile.timestamp)) {
            sentMap.put(tile.timestamp, marker);
        }
        // Stores a tile only if neither store has it yet, so the first copy written is kept.
        if (!primaryStore.contains(object = SyncWorker.makeKey(tile.timestamp, tile.pointCount)) && !secondaryStore.contains(object)) {
            if (secondary) {
                secondaryStore.store(object, tile.rawData);
            } else {
                primaryStore.store(object, tile.rawData);
            }
        }
    }

    public static CacheRecord loadRecord(long id, int size) {
        Object object = SyncWorker.makeKey(id, size);
        byte[] data = SyncWorker.cacheStore.serialize(object);
        CacheRecord record;
        (record = new CacheRecord()).timestamp = id;
        record.size = size;
        record.data = data;
        return record;
    }

    /**
     * Wakes the worker only if at least one id was actually queued.
     */
    public final void enqueue(long[] ids, int sizeIdx, int type) {
        boolean queued = false;
        Object object = this.queueLock;
        synchronized (object) {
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
        Object object = SyncWorker.makeKey(id, sizeIdx);
        // Types 1234 and 1235 skip ids that are already decoded, known empty or stored. Types 1239
        // and 1301 skip only what is in the cache store.
        if (type == 1234 || type == 1235) {
            if (sentMap.containsKey(id) || throttleMap.containsKey(id) || primaryStore.contains(object) || secondaryStore.contains(object)) {
                return false;
            }
        } else if ((type == 1239 || type == 1301) && cacheStore.contains(object)) {
            return false;
        }
        boolean queue = false;
        int tileSize = 128;
        if (type == 1234 || type == 1235) {
            queue = SyncWorker.checkThrottle(id, sizeIdx, this.primaryMap);
        } else if (type == 1239 || type == 1301) {
            // Throws if sizeIdx is outside sizeTable; enqueue does not catch this.
            tileSize = CacheRecord.sizeTable[sizeIdx];
            queue = SyncWorker.checkThrottle(id, sizeIdx, this.secondaryMap);
        }
        if (queue) {
            TxNode node;
            (node = new TxNode()).addValue((long)type);
            // Type 1239 sends an x and y worked out from the id; other types send the raw id.
            if (type != 1239) {
                node.addValue(id);
            } else {
                node.addValue(MapData.unpackX(id, tileSize));
                node.addValue(MapData.unpackY(id, tileSize));
            }
            node.addValue((long)sizeIdx);
            this.pendingBatch.addElement(node);
        }
        return queue;
    }

    public final void run() {
        while (true) {
            try {
                while (true) {
                    Vector vector = null;
                    synchronized (this.queueLock) {
                        if (this.pendingBatch.size() == 0) {
                            try {
                                // Waits at most 30 seconds, so a missed notify only delays a
                                // batch.
                                this.queueLock.wait(30000);
                            }
                            catch (InterruptedException interruptedException) {
                            }
                        }
                        if (this.pendingBatch.size() > 0) {
                            vector = this.pendingBatch;
                            // Swaps in a fresh Vector under the lock, so the batch is sent outside
                            // the lock while new requests build up.
                            this.pendingBatch = new Vector();
                        }
                    }
                    if (vector == null || vector.size() <= 0) continue;
                    TxNode first = (TxNode)vector.firstElement();
                    long firstVal;
                    // The whole batch is routed by the type of its first node, since batches can
                    // mix types.
                    if ((firstVal = first.getValue(0)) == 1239 || firstVal == 1301) {
                        // If no listener is registered, the batch is dropped and is not requeued.
                        if (ListenerHolder.getInstance().listener == null) continue;
                        ListenerHolder.getInstance().listener.submit(vector, 0);
                        continue;
                    }
                    if (RenderWorker.getInstance().callback == null) continue;
                    RenderWorker.getInstance().callback.submit(vector, 0);
                }
            }
            catch (Throwable throwable) {
                Logger.ErrorLog.log(throwable);
            }
        }
    }

    public static void decodeBatch(Vector vector) throws Exception {
        for (int i = 0; i < vector.size(); ++i) {
            MapData tile;
            // Empty answers are recorded so that their ids are not asked for again.
            if ((tile = (MapData)vector.elementAt(i)).rawData == null || tile.rawData.length <= 1) {
                sentMap.put(tile.timestamp, marker);
                continue;
            }
            int zoomSize = MapData.zoomSizes[tile.pointCount];
            long x = MapData.toPixelX(tile.timestamp, tile.pointCount, zoomSize);
            long y = MapData.toPixelY(tile.timestamp, tile.pointCount, zoomSize);
            MapData decoded = MapData.parse(tile.rawData, (int)x, (int)y);
            decoded.timestamp = tile.timestamp;
            decoded.pointCount = tile.pointCount;
            throttleMap.put(decoded.timestamp, decoded);
        }
    }

    // True when the key was never requested or its last request is older than 90 seconds.
    private static boolean checkThrottle(long id, int sizeIdx, LongKeyCache map) {
        long key = MapData.packRowCol(id, sizeIdx);
        long now = System.currentTimeMillis();
        Long last = (Long)map.get(key);
        if (last == null) {
            map.put(key, new Long(now));
            return true;
        }
        // A repeat request goes out only after more than 90 seconds; processBatch sets the stored
        // time to 0 so the next request goes out at once.
        if (now - last.longValue() > 90000) {
            map.replace(key, new Long(now));
            return true;
        }
        return false;
    }

    public final void processBatch(TxNode response) {
        // Expects the entries under the first child; an empty or missing response is ignored.
        if (response == null || response.getChildCount() == 0 || response.getChild(0).getChildCount() == 0) {
            return;
        }
        TxNode entries = response.getChild(0);
        for (int i = 0; i < entries.getChildCount(); ++i) {
            try {
                TxNode entry;
                int type = -1;
                // Each entry clears the throttle for its key; for 1239 the key is rebuilt from x
                // and y so that it matches the one used when sending.
                if ((type = (int)(entry = entries.getChild(i)).getValue(0)) == 1238 || type == 1234) {
                    long id = entry.getValue(1);
                    long sizeIdx = entry.getValue(2);
                    long key = MapData.packRowCol(id, (int)sizeIdx);
                    this.primaryMap.replace(key, new Long(0));
                    continue;
                }
                if (type == 1239) {
                    long x = entry.getValue(1);
                    long y = entry.getValue(2);
                    int sizeIdx = (int)entry.getValue(3);
                    int tileSize = CacheRecord.sizeTable[sizeIdx];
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
