/*
 * Exercises the app's storage classes one by one. LongKeyCache evicts by recency, and a cleared
 * TileCache keeps its room. MultiRecordStore spreads records over numbered record stores and
 * deletes them when cleared. RouteCacheStore replaces the bytes it holds, and ProtocolMessenger
 * adds the images of successive replies to DataSyncBase.imageStore. Tests that touch record stores
 * call Emu.init first, and the stores helper reads back the store names that the in-memory RMS
 * holds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LongKeyCacheTest {

    @Test
    public void fullCacheDropsTheLeastRecentlyTouchedKey() {
        LongKeyCache cache = new LongKeyCache(3);
        cache.put(1L, "a");
        cache.put(2L, "b");
        cache.put(3L, "c");
        cache.touch(1L);
        // A get does not count as a use. After touch(1) the order, oldest first, is 2,3,1, and
        // get(2) leaves it there, so the put of 4 evicts 2 and leaves recentKeys as 3,1,4.
        cache.get(2L);
        cache.put(4L, "d");
        assertFalse(cache.containsKey(2L));
        assertTrue(cache.containsKey(1L));
        assertEquals(3, cache.size());
        assertEquals(3L, cache.recentKeys[0]);
        assertEquals(4L, cache.recentKeys[2]);
    }

    @Test
    public void aClearedTileCacheKeepsItsCapacity() {
        TileCache tiles = new TileCache(2);
        tiles.store(new Long(1L), new byte[1]);
        tiles.clear();
        // All sixty one-byte stores must succeed after clear, and id 0 must still be present at
        // the end, so none of them pushed out the first.
        for (long id = 0; id < 60; id++) {
            assertTrue(tiles.store(new Long(id), new byte[1]));
        }
        assertTrue(tiles.contains(new Long(0L)));
    }

    /** The record stores named prefix + index, as this test's RMS (in memory) holds them. */
    private static String stores(String prefix) {
        // MIDP's listRecordStores returns null when no store exists, which the loop condition
        // guards against.
        String[] names = RecordStore.listRecordStores();
        String held = "";
        for (int i = 0; names != null && i < names.length; i++) {
            held += names[i].startsWith(prefix) ? names[i] + ";" : "";
        }
        return held;
    }

    @Test
    public void recordStoresSpreadOverSixtyFourStoresAndAreDeletedWhenCleared() throws Exception {
        Emu.init();
        MultiRecordStore cache = new MultiRecordStore("full", true);
        // One byte plus 29999 bytes put 30000 bytes in the first store, so each following
        // 30000-byte record takes a store of its own.
        long first = cache.addRecord(new byte[] {1});
        cache.addRecord(new byte[29999]);
        for (int i = 0; i < 63; i++) {
            assertTrue(cache.addRecord(new byte[30000]) > 0);
        }
        // no 65th store: the add fails, and so does the next one, and a grown record keeps its old bytes
        assertEquals(-3L, cache.addRecord(new byte[30000]));
        assertEquals(-3L, cache.addRecord(new byte[30000]));
        assertEquals(-3L, cache.updateRecord(first, new byte[2]));
        assertEquals(1, cache.readRecord(first)[0]);
        cache.clearStores();
        assertEquals("", stores("full"));

        // a store added after closeStores is found under its own index
        MultiRecordStore reopened = new MultiRecordStore("closed", true);
        reopened.addRecord(new byte[30000]);
        reopened.closeStores();
        long key = reopened.addRecord(new byte[] {7});
        // The quotient of a key by 2147483647 is its store index. The first store is full with
        // 30000 bytes, so the one-byte record lands in store 1 even after closeStores.
        assertEquals(1L, key / 2147483647L);
        assertEquals(7, reopened.readRecord(key)[0]);
    }

    @Test
    public void routeDataStoredAgainReplacesTheCopyInMemory() {
        Emu.init();
        RouteCacheStore routes = new RouteCacheStore("routes", false);
        routes.store(new Integer(1), new byte[60000]);
        byte[] again = new byte[60000];
        again[0] = 2;
        // Storing under the same Integer key again must report success, and loadBytes must then
        // return the new array's bytes.
        assertTrue(routes.store(new Integer(1), again));
        assertEquals(2, routes.loadBytes(new Integer(1))[0]);
    }

    /** A server reply carrying one image record (option 33) under id. */
    private static TxNode image(int id) {
        TxNode picture = new TxNode();
        // The picture node carries 0, then the id, and a one-byte binary equal to the id, which
        // the test reads back from imageStore.
        picture.addValue(0);
        picture.addValue(id);
        picture.binary = new byte[] {(byte) id};
        TxNode records = new TxNode();
        records.addValue(33);
        records.addChild(picture);
        TxNode reply = new TxNode();
        reply.addChild(records);
        return reply;
    }

    @Test
    public void imagesOfALaterReplyWithoutAResetAreAddedToTheStoredOnes() throws Exception {
        Emu.init();
        // the inventory saved after the images reads the device's details, which need the MIDlet
        AppController.getInstance().midlet = new com.TeleNavMidlet();
        ProtocolMessenger handler = new ProtocolMessenger(new DataSyncBase(null), null);
        // Each visitPair call handles one reply. The second reply carries no reset, so image 1
        // must still load after image 2 is stored.
        handler.visitPair(image(1), null, 0);
        handler.visitPair(image(2), null, 0);
        assertEquals(1, DataSyncBase.imageStore.loadBytes(new Integer(1))[0]);
        assertEquals(2, DataSyncBase.imageStore.loadBytes(new Integer(2))[0]);
    }
}
