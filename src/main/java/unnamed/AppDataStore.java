/*
 * Persists the application's data in MIDP record stores, one store per name, each kept to a single
 * record by writeRecord, and keeps loaded values in a shared in-memory table keyed by store name.
 * Private readRecord and writeRecord do all store access. Save helpers encode a TxNode or bytes,
 * write them and mostly cache the in-memory form. Loaders return a cached hit, or read, decode and
 * cache under a lock on that table. On top of this sit address entry lists (favorites, recent
 * stops, a city cache), preference lookups, colour palettes pushed to RoadPalette, map tile
 * blocks, parsed city data, server parameters and resources, and update details. Public static
 * fields hold state that the load and apply methods set and other code reads.
 */
package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class AppDataStore {
    /**
     * Maps a store name to its last loaded or saved value. The value's type depends on the name: a
     * Vector of Address, a Vector of fields, a String, a byte[], a TxNode or a MenuNode. Each
     * loader casts to the type its saver put there. Writers and store reads synchronize on this
     * table, while the first lookup in each loader is an unsynchronized Hashtable get.
     */
    private static Hashtable cache = new Hashtable();
    public static String[] servicePhones = {"10086", "5550100199"};
    public static String lastError = "";
    public static String currentName;
    public static TxNode settingsData;
    public static String[][] menuItems;
    public static String[] menuNames;
    public static String airport = "";
    public static String colorRoadName;
    public static String colorPolygonName;
    public static String colorOthersName;
    /**
     * Set by checkDailyReset from the stored time base: the key for today and the running count
     * for that day.
     */
    public static String dateKey = null;
    public static int dailySequence = 0;
    public static String trafficRule;
    /**
     * Per-phase hint counters. This stays null until loadHelpCount runs, and saveHelpCount reads
     * its length, so that load must come first.
     */
    public static byte[] helpData = null;
    public static String[] menuLabels;
    public static int[] menuIds;
    public static String latestVersion = null;
    public static String updateUrl = "";
    public static String updateText = "";
    public static TxNode cityData = null;
    /**
     * Compared by string equality with latestVersion in needsUpdate.
     */
    public static String currentVersion = "10";
    /**
     * Cities parsed from the "cities" store, filled by the first parseCities call that finds data
     * and cleared by deleteAllStores. It is separate from the "citiescache" entry list.
     */
    private static Vector cityCache = null;
    public static String[] serverUrls = {"http://test.service.example:80/app5x/tv?flag=1", "http://service.example/app5x/tv?flag=1", "http://gateway.example:9026/app5x/tv?flag=1", "http://gateway.example:9088/app5x/tv?flag=1"};

    /**
     * Returns the first record of the named store without creating the store. A missing store, an
     * empty store or any RecordStoreException yields null. The enumeration and the store are
     * released in finally on every path, so each open is matched by a close.
     */
    private static byte[] readRecord(String name) {
        byte[] bytes = null;
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore(name, false);
            re = rs.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                bytes = re.nextRecord();
            }
        } catch (RecordStoreException e) {
            bytes = null;
        } finally {
            if (re != null) {
                re.destroy();
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ignored) {
                }
            }
        }
        return bytes;
    }

    /**
     * Keeps each store at one record: the first enumerated record is overwritten, or a record is
     * added when the store is empty. Only data[0..len) is written. A null name or null data writes
     * nothing. Errors other than a full store are dropped here, so callers get no sign of a failed
     * write.
     */
    private static void writeRecord(String name, byte[] data, int len) {
        if (name != null && data != null) {
            RecordStore rs = null;
            RecordEnumeration re = null;
            try {
                rs = RecordStore.openRecordStore(name, true);
                re = rs.enumerateRecords(null, null, false);
                if (re.hasNextElement()) {
                    rs.setRecord(re.nextRecordId(), data, 0, len);
                } else {
                    rs.addRecord(data, 0, len);
                }
            } catch (RecordStoreException e) {
                if (e instanceof RecordStoreFullException) {
                    // report the full store and wait until the user has acknowledged it
                    MapMenuController.ready = false;
                    Logger.ErrorLog.log(e);
                    // The wait yields the thread on each pass and blocks the caller until other
                    // code sets MapMenuController.ready back to true.
                    while (!MapMenuController.ready) {
                        Thread.yield();
                    }
                }
                return;
            } finally {
                if (re != null) {
                    re.destroy();
                }
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (RecordStoreException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Drops the cached value and deletes the store under the same lock as the loaders' store
     * reads. A loader waiting on that lock then finds no record instead of re-caching the old
     * value. A missing store is ignored.
     */
    public static void deleteStore(String name) {
        if (name != null) {
            synchronized (cache) {
                cache.remove(name);
                try {
                    RecordStore.deleteRecordStore(name);
                } catch (RecordStoreException ignored) {
                }
            }
        }
    }

    /**
     * Encodes and writes without touching the cache, so any cached value under the same name stays
     * as it was.
     */
    private static void saveBlock(String name, TxNode msg) {
        if (name != null && msg != null) {
            byte[] data = TxNode.encode(msg);
            writeRecord(name, data, data.length);
        }
    }

    /**
     * Converts a TxNode's binary field to ints through FixedMath. fromIntArray below does the
     * reverse, and null maps to null both ways; saveRules and loadRules use this pair for the
     * mask, offset and matrix rows.
     */
    public static int[] toIntArray(TxNode msg) {
        if (msg == null) {
            return null;
        } else {
            return FixedMath.bytesToInts(msg.binary);
        }
    }

    private static TxNode fromIntArray(int[] data) {
        if (data == null) {
            return null;
        } else {
            TxNode msg = new TxNode();
            msg.binary = FixedMath.intsToBytes(data);
            return msg;
        }
    }

    /**
     * Two entries count as the same only when both are non-null and a.isDuplicateOf(b); null on
     * either side is never a match.
     */
    private static boolean sameEntry(Address a, Address b) {
        return a != null && b != null ? a.isDuplicateOf(b) : false;
    }

    /**
     * Returns the cached Vector itself when there is one, so a caller that edits it changes the
     * cached list directly and must save it back. Otherwise each child of the stored message is
     * decoded into an Address. The list is cached only when the store held at least one child. An
     * absent or empty store yields a new empty Vector that is not cached, so the next call reads
     * the store again.
     */
    private static Vector loadEntries(String name) {
        Vector ret;
        if ((ret = (Vector) cache.get(name)) != null) {
            return ret;
        } else {
            ret = new Vector();
            TxNode msg = null;
            synchronized (cache) {
                byte[] data;
                if ((data = readRecord(name)) != null) {
                    msg = TxNode.decode(data, 0);
                }
                if (msg != null && msg.getChildCount() > 0) {
                    for (int i = 0; i < msg.getChildCount(); ++i) {
                        ret.addElement(Address.fromNode(msg.getChild(i)));
                    }
                    cache.put(name, ret);
                }
            }
            return ret;
        }
    }

    /**
     * Duplicate removal always runs before writing, unlike storeVector.
     */
    public static void saveEntries(Vector entries, boolean favorites) {
        storeVectorChecked(favorites ? "favorites" : "recentstops", entries, true);
    }

    private static void storeVector(String name, Vector entries) {
        storeVectorChecked(name, entries, false);
    }

    /**
     * Removes later entries that match an earlier entry with the same hash, keeping the first
     * occurrence. Only the first index seen for each hash is compared, so a third entry is
     * checked against the first one, not the second.
     */
    private static void removeDuplicates(Vector entries) {
        Hashtable seen = new Hashtable();
        Vector dropList = new Vector();
        for (int i = 0; i < entries.size(); ++i) {
            Address entry = (Address) entries.elementAt(i);
            // A hash of 0 means not yet computed.
            if (entry.hash == 0) {
                entry.computeHash();
            }
            Integer hash = new Integer(entry.hash);
            Integer previousIndex = (Integer) seen.get(hash);
            if (previousIndex != null) {
                Address previous = (Address) entries.elementAt(previousIndex.intValue());
                // Hashes can collide, so isDuplicateOf makes the final decision. A same-hash entry
                // that is not a duplicate is kept, and because its hash is already in seen, its
                // index is never recorded.
                if (previous.isDuplicateOf(entry)) {
                    dropList.addElement(new Integer(i));
                }
            } else {
                seen.put(hash, new Integer(i));
            }
        }
        // dropList holds ascending indices, and each earlier removal shifts later elements left by
        // one, so the i-th index is reduced by i. Example: drops at 2 and 5 remove index 2, then
        // index 5 - 1 = 4, which holds the element that started at 5.
        for (int i = 0; i < dropList.size(); ++i) {
            entries.removeElementAt(((Integer) dropList.elementAt(i)).intValue() - i);
        }
    }

    /**
     * Duplicate removal, when asked for, edits the caller's Vector in place. At most the first 100
     * entries are encoded and written, while the cache gets the whole Vector as passed. A null
     * name or a null list does nothing.
     */
    public static void storeVectorChecked(String name, Vector entries, boolean cleanup) {
        if (name != null && entries != null) {
            if (cleanup) {
                removeDuplicates(entries);
            }
            TxNode msg = new TxNode();
            for (int i = 0; i < entries.size() && i < 100; ++i) {
                msg.addChild(((Address) entries.elementAt(i)).toNode());
            }
            cacheBlock(name, msg, entries);
        }
    }

    /**
     * Writes the encoded message and then caches the value while holding one lock, so the new
     * cache entry appears only after the store write has ended. The cached value can differ in
     * form from what is stored, such as a Vector of Address for an encoded list, and loaders of
     * that name cast to that form.
     */
    private static void cacheBlock(String name, TxNode msg, Object value) {
        synchronized (cache) {
            saveBlock(name, msg);
            cache.put(name, value);
        }
    }

    /**
     * data must be non-null, because its length is read before writeRecord's null check. The
     * cached value is the same array object the caller passed.
     */
    private static void cacheBytes(String name, byte[] data) {
        synchronized (cache) {
            writeRecord(name, data, data.length);
            cache.put(name, data);
        }
    }

    /**
     * Decodes the record as UTF-8 and caches the String. A null name or an absent store returns
     * null and caches nothing.
     */
    public static String loadText(String name) {
        if (name == null) {
            return null;
        } else {
            String obj = null;
            if ((obj = (String) cache.get(name)) != null) {
                return obj;
            } else {
                synchronized (cache) {
                    byte[] data;
                    if ((data = readRecord(name)) != null) {
                        try {
                            obj = new String(data, "utf-8");
                            cache.put(name, obj);
                        } catch (Exception e) {
                            deleteStore("cattreeversion");
                        }
                    }
                    return obj;
                }
            }
        }
    }

    /**
     * The String is cached even when encoding or writing fails, so loadText returns it for the
     * rest of the run while the store may still hold the older value.
     */
    public static void saveText(String name, String val) {
        if (name != null && val != null) {
            synchronized (cache) {
                try {
                    byte[] data = val.getBytes("utf-8");
                    writeRecord(name, data, data.length);
                } catch (Exception ignored) {
                }
                cache.put(name, val);
            }
        }
    }

    /**
     * Looks for the first entry not marked 2 that matches the given one. A match whose notes is
     * "-1", as addEntry sets, is removed from the list. Any other match stays but gets subtypeCode
     * 2, which the scans here and isFavoriteName skip. The list is saved even when nothing
     * matched, which also reruns duplicate removal.
     */
    public static void deleteEntry(Address entry, boolean favorites) {
        Vector entries = getEntries(favorites);
        for (int i = 0; i < entries.size(); ++i) {
            Address current = (Address) entries.elementAt(i);
            if (current.subtypeCode != 2) {
                // current.notes is dereferenced here before the null check on the next branch, so
                // every entry not in status 2 must have a non-null notes.
                if (current.notes.equals("-1") && sameEntry(current, entry)) {
                    entries.removeElementAt(i);
                    break;
                }
                if (current.notes != null && !current.notes.equals("-1") && sameEntry(current, entry)) {
                    current.subtypeCode = 2;
                    break;
                }
            }
        }
        saveEntries(entries, favorites);
    }

    public static Vector getEntries(boolean favorites) {
        return favorites ? loadEntries("favorites") : loadEntries("recentstops");
    }

    /**
     * Adds a copy of the entry at the front of the list, made through a message round trip so the
     * caller's object is not shared. An earlier matching entry is removed or marked status 2 the
     * same way as in deleteEntry. The list is then trimmed back to 100 from the end.
     */
    public static boolean addEntry(Address newEntry, boolean favorites) {
        if (newEntry == null) {
            return false;
        } else {
            Address entry = Address.fromNode(newEntry.toNode());
            // Type 7 is what isSpecialEntry tests for. It is kept only in favorites and becomes
            // type 0 in recent stops.
            if (entry.typeCode == 7 && !favorites) {
                entry.typeCode = 0;
            }
            Vector entries = getEntries(favorites);
            for (int i = 0; i < entries.size(); ++i) {
                Address current = (Address) entries.elementAt(i);
                if (current.subtypeCode != 2) {
                    if (current.notes.equals("-1") && sameEntry(current, entry)) {
                        entries.removeElementAt(i);
                        break;
                    }
                    if (current.notes != null && !current.notes.equals("-1") && sameEntry(current, entry)) {
                        current.subtypeCode = 2;
                        break;
                    }
                }
            }
            // Marks the new entry as added here, with subtypeCode 1 and notes "-1", so a later
            // deleteEntry removes it instead of marking it.
            entry.subtypeCode = 1;
            entry.notes = "-1";
            entries.insertElementAt(entry, 0);
            // Only one entry was inserted, so one removal is enough when the list held at most 100
            // before. For example, 100 + 1 = 101 drops the last entry and leaves 100. saveEntries
            // may shrink the list further by removing duplicates.
            if (entries.size() > 100) {
                entries.removeElementAt(entries.size() - 1);
            }
            saveEntries(entries, favorites);
            return true;
        }
    }

    /**
     * Finds the first favorite not marked 2 that matches entry, renames the caller's entry to
     * label, and puts that object itself (not a copy) at the front in place of the match. When the
     * match's notes was not "-1", the new entry gets subtypeCode 3; otherwise its subtypeCode
     * stays as the caller set it. With no match nothing moves, but the list is still saved.
     */
    public static void updateFavoriteEntry(Address entry, String label) {
        if (entry != null && label != null) {
            Vector entries = getEntries(true);
            for (int i = 0; i < entries.size(); ++i) {
                Address current = (Address) entries.elementAt(i);
                if (current.subtypeCode != 2) {
                    if (current.notes.equals("-1") && sameEntry(current, entry)) {
                        entry.name = label;
                        entries.removeElement(current);
                        entries.insertElementAt(entry, 0);
                        break;
                    }
                    if (current.notes != null && !current.notes.equals("-1") && sameEntry(current, entry)) {
                        entry.name = label;
                        entry.subtypeCode = 3;
                        entries.removeElement(current);
                        entries.insertElementAt(entry, 0);
                        break;
                    }
                }
            }
            saveEntries(entries, true);
        }
    }

    private static void saveRoadColors(byte[] data) {
        cacheBytes("colorroad", data);
    }

    private static void savePolygonColors(byte[] data) {
        cacheBytes("colorpolygon", data);
    }

    private static void saveOtherColors(byte[] data) {
        cacheBytes("colorothers", data);
    }

    /**
     * With a null message, builds the default road table named colorRoadName. It has one child per
     * RoadPalette.typeIndices entry, holding type index, colour and width from the parallel arrays
     * below. Those arrays have seven entries, so typeIndices must not be longer. A non-null
     * message is stored as given. Either way the result goes to "n_colorroad", a store separate
     * from the "colorroad" store that loadColorConfig reads.
     */
    private static void ensureRoadColors(TxNode msg) {
        if (msg == null) {
            msg = new TxNode();
            msg.addMessage(colorRoadName);
            long[] roadColors = new long[]{-3355444L, -934365L, -934365L, -13210L, -13210L, -13210L, -13210L};
            long[] roadWidths = new long[]{6L, 6L, 4L, 2L, 6L, 6L, 6L};
            for (int i = 0; i < RoadPalette.typeIndices.length; ++i) {
                TxNode item = new TxNode();
                item.addValue((long) RoadPalette.typeIndices[i]);
                item.addValue(roadColors[i]);
                item.addValue(roadWidths[i]);
                msg.addChild(item);
            }
        }
        cacheBytes("n_colorroad", TxNode.encode(msg));
    }

    /**
     * Same scheme for polygons: each default child is a code from RoadPalette.codeColors with a
     * colour from the nine-entry array, so codeColors must not be longer than nine. The result is
     * written to "n_colorpolygon".
     */
    private static void ensurePolygonColors(TxNode msg) {
        if (msg == null) {
            msg = new TxNode();
            msg.addMessage(colorPolygonName);
            long[] polygonColors = new long[]{-947933L, -16776961L, -2171170L, -16711936L, -8355712L, -16776961L, -16776961L, -5659484L, -855353L};
            for (int i = 0; i < RoadPalette.codeColors.length; ++i) {
                TxNode item = new TxNode();
                item.addValue((long) RoadPalette.codeColors[i]);
                item.addValue(polygonColors[i]);
                msg.addChild(item);
            }
        }
        cacheBytes("n_colorpolygon", TxNode.encode(msg));
    }

    /**
     * The default table has four fixed ids with one colour each, as rows of id and colour, written
     * to "n_colorothers".
     */
    private static void ensureOtherColors(TxNode msg) {
        if (msg == null) {
            msg = new TxNode();
            msg.addMessage(colorOthersName);
            long[] otherIds = new long[]{18L, 19L, 20L, 21L};
            long[] otherColors = new long[]{-6710887L, -14544686L, -14079667L, -855353L};
            for (int i = 0; i < otherIds.length; ++i) {
                TxNode item = new TxNode();
                item.addValue(otherIds[i]);
                item.addValue(otherColors[i]);
                msg.addChild(item);
            }
        }
        cacheBytes("n_colorothers", TxNode.encode(msg));
    }

    /**
     * Returns the cached bytes, or reads the store and caches its record; an absent store gives
     * null and caches nothing. The logic is the same as readBytes.
     */
    private static byte[] loadCachedBytes(String name) {
        byte[] data = null;
        if ((data = (byte[]) cache.get(name)) != null) {
            return data;
        } else {
            synchronized (cache) {
                if ((data = readRecord(name)) != null) {
                    cache.put(name, data);
                }
                return data;
            }
        }
    }

    /**
     * The message object itself is cached, so later edits to it show up through loadPrefData
     * without a new save.
     */
    private static void savePrefData(TxNode msg) {
        cacheBlock("prefdata", msg, msg);
    }

    /**
     * Returns null when neither the cache nor the store holds pref data; each lookup below then
     * falls back to its default result.
     */
    public static TxNode loadPrefData() {
        TxNode ret;
        if ((ret = (TxNode) cache.get("prefdata")) == null) {
            synchronized (cache) {
                byte[] data;
                if ((data = readRecord("prefdata")) != null) {
                    ret = TxNode.decode(data, 0);
                    cache.put("prefdata", ret);
                }
            }
        }
        return ret;
    }

    private static void saveFeedback(byte[] data) {
        cacheBytes("feedback", data);
    }

    private static byte[] loadFeedback() {
        return readBytes("feedback");
    }

    private static byte[] readBytes(String name) {
        byte[] data = null;
        if ((data = (byte[]) cache.get(name)) != null) {
            return data;
        } else {
            synchronized (cache) {
                if ((data = readRecord(name)) != null) {
                    cache.put(name, data);
                }
                return data;
            }
        }
    }

    /**
     * Keeps the timestamp from the first save: the fourth element of the stored login info is
     * reused when present, and only a first save stamps the current time in milliseconds. The
     * message and the cached Vector hold the same five fields in the same order, which
     * loadLoginInfo relies on when it rebuilds the Vector.
     */
    public static void saveLoginInfo(String account, String nickname, String balance, String email) {
        Vector oldData = loadLoginInfo();
        String timestamp = oldData != null && oldData.elementAt(3) != null ? (String) oldData.elementAt(3) : new StringBuffer().append("").append(System.currentTimeMillis()).toString();
        TxNode msg = new TxNode();
        msg.addMessage(account);
        msg.addMessage(nickname);
        msg.addMessage(balance);
        msg.addMessage(timestamp);
        msg.addMessage(email);
        Vector entry = new Vector();
        entry.addElement(account);
        entry.addElement(nickname);
        entry.addElement(balance);
        entry.addElement(timestamp);
        entry.addElement(email);
        cacheBlock("logininfo", msg, entry);
    }

    /**
     * Removes both the store and its cached copy, then clears DeviceInfo.cachedId.
     */
    public static void clearLoginInfo() {
        deleteStore("logininfo");
        DeviceInfo.cachedId = "";
    }

    /**
     * Returns account, nickname, balance, timestamp and email from messages 0 to 4. An absent
     * store returns null and caches nothing.
     */
    public static Vector loadLoginInfo() {
        Vector ret = null;
        TxNode msg = null;
        if ((ret = (Vector) cache.get("logininfo")) != null) {
            return ret;
        } else {
            synchronized (cache) {
                byte[] data;
                if ((data = readRecord("logininfo")) != null) {
                    msg = TxNode.decode(data, 0);
                }
                if (msg != null) {
                    ret = new Vector();
                    ret.addElement(msg.getMessage(0));
                    ret.addElement(msg.getMessage(1));
                    ret.addElement(msg.getMessage(2));
                    ret.addElement(msg.getMessage(3));
                    ret.addElement(msg.getMessage(4));
                    cache.put("logininfo", ret);
                }
                return ret;
            }
        }
    }

    /**
     * Returns value 0 of the pref child at index. A negative index, missing pref data or an index
     * past the last child gives -1.
     */
    public static int getIdAt(int index) {
        if (index < 0) {
            return -1;
        } else {
            TxNode prefs = loadPrefData();
            if (prefs != null && index < prefs.getChildCount()) {
                TxNode child = prefs.getChild(index);
                return (int) child.getValue(0);
            } else {
                return -1;
            }
        }
    }

    /**
     * Each pref child is a row: value 0 is its id, message 0 is its name, and the values and
     * messages from index 1 on are parallel option lists. Rows are searched in order and the first
     * row with the id wins; no match returns an empty string.
     */
    public static String nameById(int id) {
        TxNode prefs = loadPrefData();
        if (prefs != null) {
            for (int i = 0; i < prefs.getChildCount(); ++i) {
                TxNode child = prefs.getChild(i);
                if (child.getValue(0) == id) {
                    return child.getMessage(0);
                }
            }
        }
        return "";
    }

    /**
     * Returns values from index 1 of the first row with the id, one fewer than the row's value
     * count. Example: values {5, 10, 20} give {10, 20}. No matching row gives null.
     */
    public static int[] intsById(int id) {
        TxNode prefs = loadPrefData();
        if (prefs != null) {
            for (int i = 0; i < prefs.getChildCount(); ++i) {
                TxNode child = prefs.getChild(i);
                if (child.getValue(0) == id) {
                    int[] values = new int[child.getValueCount() - 1];
                    for (int k = 1; k < child.getValueCount(); ++k) {
                        values[k - 1] = (int) child.getValue(k);
                    }
                    return values;
                }
            }
        }
        return null;
    }

    /**
     * Takes messages from index 1 but uses the value count as the bound, so a row needs at least
     * as many messages as values. Example: values {5, 10, 20} with messages {name, a, b} give {a,
     * b}.
     */
    public static String[] stringsById(int id) {
        TxNode prefs = loadPrefData();
        if (prefs != null) {
            for (int i = 0; i < prefs.getChildCount(); ++i) {
                TxNode child = prefs.getChild(i);
                if (child.getValue(0) == id) {
                    String[] values = new String[child.getValueCount() - 1];
                    for (int k = 1; k < child.getValueCount(); ++k) {
                        values[k - 1] = child.getMessage(k);
                    }
                    return values;
                }
            }
        }
        return null;
    }

    /**
     * Within the row with the id, returns the message at the same index as the first value equal
     * to value. With values {5, 10, 20} and messages {name, a, b}, nameFor(5, 20) returns b. Index
     * 0 is skipped, so the id itself never matches, and no match returns an empty string.
     */
    public static String nameFor(int id, int value) {
        TxNode prefs = loadPrefData();
        if (prefs != null) {
            for (int i = 0; i < prefs.getChildCount(); ++i) {
                TxNode child = prefs.getChild(i);
                if (child.getValue(0) == id) {
                    for (int k = 1; k < child.getValueCount(); ++k) {
                        long val = child.getValue(k);
                        if (val == value) {
                            return child.getMessage(k);
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Stores the ids as prefIds. prefValues, sized max id + 1, is built only when no "prefconfig"
     * store exists yet, and is then saved. If a saved config exists, the current prefValues is kept;
     * loadPrefConfig fills it in first.
     */
    private static void applyConfig(TxNode msg) {
        int count = msg.getChildCount();
        int[] ids = new int[count];
        int[] values = new int[count];
        int max = 0;
        // Each config child holds an id at value 0 and that id's default setting at value 1. max
        // tracks the largest id so that prefValues can be sized to it.
        for (int i = 0; i < count; ++i) {
            TxNode child = msg.getChild(i);
            ids[i] = (int) child.getValue(0);
            if (max < ids[i]) {
                max = ids[i];
            }
            values[i] = (int) child.getValue(1);
        }
        // Ids must be non-negative, or the prefValues assignment below throws. For example ids {0,
        // 4, 7} give an prefValues of length 8.
        LookupTables.prefIds = ids;
        byte[] config;
        // Only whether the config record exists matters here; its bytes are not read.
        if ((config = readRecord("prefconfig")) == null) {
            LookupTables.prefValues = new int[max + 1];
            for (int i = 0; i < count; ++i) {
                LookupTables.prefValues[ids[i]] = values[i];
            }
            try {
                savePrefConfig();
            } catch (Exception ignored) {
            }
        }
        // Index 4 is always forced to 2. This needs prefValues to have at least 5 entries, or it
        // throws; importConfig swallows that exception.
        LookupTables.prefValues[4] = 2;
    }

    /**
     * applyConfig runs first. If it throws, savePrefData is skipped and the error is dropped, so
     * the stored pref data changes only after the config has been applied.
     */
    public static void importConfig(TxNode msg) {
        synchronized (cache) {
            try {
                applyConfig(msg);
                savePrefData(msg);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The name and RoadPalette are updated before any write, so the palette changes even when
     * storing fails, and write errors are dropped. The raw message goes to "colorroad" for
     * loadColorConfig, and ensureRoadColors(null) writes the built-in defaults to "n_colorroad".
     */
    public static void applyRoadColors(String name, TxNode msg) {
        synchronized (cache) {
            colorRoadName = name;
            RoadPalette.loadRoadStyles(toRoadColorTable(msg));
            try {
                writeRoadColors(msg);
                ensureRoadColors(null);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same order as applyRoadColors: palette first, then the raw message to "colorpolygon" and the
     * defaults to "n_colorpolygon".
     */
    public static void applyPolygonColors(String name, TxNode msg) {
        synchronized (cache) {
            colorPolygonName = name;
            RoadPalette.loadRoadColors(toPolygonColorTable(msg));
            try {
                writePolygonColors(msg);
                ensurePolygonColors(null);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Unlike the other two, both the palette and the store get the normalized copy, so id 20
     * carries its fixed colour in memory and on storage.
     */
    public static void applyOtherColors(String name, TxNode msg) {
        synchronized (cache) {
            colorOthersName = name;
            TxNode normalized;
            RoadPalette.loadColors(toOtherColorTable(normalized = normalizeColors(msg)));
            try {
                writeOtherColors(normalized);
                ensureOtherColors(null);
            } catch (Exception ignored) {
            }
        }
    }

    // Copies the color entries, forcing id 20 to a fixed color and adding it when absent.
    private static TxNode normalizeColors(TxNode msg) {
        TxNode normalized = new TxNode();
        int count = msg.getChildCount();
        // Message 0 is the palette name and is copied over. If id 20 appears more than once, each
        // occurrence gets the fixed colour.
        normalized.addMessage(msg.getMessage(0));
        boolean hasEntry20 = false;
        for (int i = 0; i < count; ++i) {
            TxNode child = msg.getChild(i);
            long id = child.getValue(0);
            long color = child.getValue(1);
            if (id == 20L) {
                color = -855353L;
                hasEntry20 = true;
            }
            TxNode item = new TxNode();
            item.addValue(id);
            item.addValue(color);
            normalized.addChild(item);
        }
        if (!hasEntry20) {
            TxNode item = new TxNode();
            item.addValue(20L);
            item.addValue(-855353L);
            normalized.addChild(item);
        }
        return normalized;
    }

    /**
     * Takes the name, settings tree and menu table from the handler, then clears menuNames so
     * saveMenuNames rebuilds them from the new menu table. That call appends the names to
     * settingsData, which is the handler's own tree, and stores it under "feedback". Any error
     * there is dropped.
     */
    public static void applyServerSettings(BaseHandler menuHandler) {
        synchronized (cache) {
            currentName = menuHandler.name;
            settingsData = menuHandler.settings;
            menuItems = menuHandler.menuTable;
            menuNames = null;
            try {
                saveMenuNames(settingsData);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The rule stays in memory even if encoding or writing the message fails.
     */
    public static void applyTrafficRule(String rule, TxNode msg) {
        synchronized (cache) {
            trafficRule = rule;
            try {
                saveTrafficRules(msg);
            } catch (Exception ignored) {
            }
        }
    }

    private static void writeRoadColors(TxNode msg) throws Exception {
        saveRoadColors(TxNode.encode(msg));
    }

    private static void writePolygonColors(TxNode msg) throws Exception {
        savePolygonColors(TxNode.encode(msg));
    }

    private static void writeOtherColors(TxNode msg) throws Exception {
        saveOtherColors(TxNode.encode(msg));
    }

    /**
     * Keys each row by value 0 as an Integer, mapped to a long pair of value 1 and value 2 (the
     * colour and width ensureRoadColors lays out). A later row with the same id replaces an
     * earlier one, and a null message gives an empty table.
     */
    private static Hashtable toRoadColorTable(TxNode msg) {
        Hashtable table = new Hashtable();
        if (msg != null) {
            for (int i = 0; i < msg.getChildCount(); ++i) {
                long[] row = new long[2];
                TxNode child = msg.getChild(i);
                row[0] = child.getValue(1);
                row[1] = child.getValue(2);
                table.put(new Integer((int) child.getValue(0)), row);
            }
        }
        return table;
    }

    /**
     * Maps value 0 to value 1 boxed as a Long, with the same null and duplicate rules as
     * toRoadColorTable.
     */
    private static Hashtable toPolygonColorTable(TxNode msg) {
        Hashtable table = new Hashtable();
        if (msg != null) {
            for (int i = 0; i < msg.getChildCount(); ++i) {
                TxNode child = msg.getChild(i);
                table.put(new Integer((int) child.getValue(0)), new Long(child.getValue(1)));
            }
        }
        return table;
    }

    private static Hashtable toOtherColorTable(TxNode msg) {
        Hashtable table = new Hashtable();
        if (msg != null) {
            for (int i = 0; i < msg.getChildCount(); ++i) {
                TxNode child = msg.getChild(i);
                table.put(new Integer((int) child.getValue(0)), new Long(child.getValue(1)));
            }
        }
        return table;
    }

    /**
     * Little-endian: byte i holds bits 8i to 8i+7, so buf needs at least 8 entries.
     */
    private static void encodeLong(byte[] buf, long value) {
        for (int i = 0; i < 8; ++i) {
            buf[i] = (byte) (value >> i * 8);
        }
    }

    /**
     * Example: 4660 (0x1234) becomes {0x34, 0x12, 0, 0}.
     */
    private static void encodeInt(byte[] buf, int value) {
        for (int i = 0; i < 4; ++i) {
            buf[i] = (byte) (value >> i * 8);
        }
    }

    /**
     * Reverses encodeLong over up to 8 bytes. It starts from the last byte, which keeps its sign,
     * and ors in each lower byte masked to be unsigned. A shorter array is read as fewer bytes,
     * signed by its own last byte. Null or empty input throws.
     */
    private static long decodeLong(byte[] buf) throws IllegalArgumentException {
        if (buf != null && buf.length != 0) {
            long ret = 0L;
            int shift = buf.length > 8 ? 8 : buf.length;
            ret = (long) buf[shift - 1];
            for (int i = 1; i < shift; ++i) {
                ret <<= 8;
                ret |= (long) buf[shift - i - 1] & 255L;
            }
            return ret;
        } else {
            throw new IllegalArgumentException("could not be null");
        }
    }

    /**
     * Trace for {0x34, 0x12, 0, 0}: ret starts at buf[3] = 0, then shifts in buf[2] = 0, buf[1] =
     * 0x12 and buf[0] = 0x34, giving 0x1234 = 4660. Masking with 255 stops a negative byte from
     * filling the upper bits.
     */
    private static int decodeInt(byte[] buf) throws IllegalArgumentException {
        if (buf != null && buf.length != 0) {
            int ret = 0;
            int shift = buf.length > 4 ? 4 : buf.length;
            ret = buf[shift - 1];
            for (int i = 1; i < shift; ++i) {
                ret <<= 8;
                ret |= buf[shift - 1 - i] & 255;
            }
            return ret;
        } else {
            throw new IllegalArgumentException("could not be null");
        }
    }

    /**
     * Copies 4 bytes from src at offset, so src must hold at least offset + 4 bytes; copyLong
     * below needs offset + 8.
     */
    private static void copyInt(byte[] buf, byte[] src, int offset) {
        for (int i = 0; i < 4; ++i) {
            buf[i] = src[offset + i];
        }
    }

    private static void copyLong(byte[] buf, byte[] src, int offset) {
        for (int i = 0; i < 8; ++i) {
            buf[i] = src[offset + i];
        }
    }

    // Tiles are stored in blocks of up to 10, each tile as [8-byte key][4-byte length][data].
    public static void savePngTiles(LongKeyCache icons) {
        if (icons != null) {
            int tileCount = icons.size();
            // Rounds the block count up: 23 tiles give 2 + 1 = 3 blocks, 20 give exactly 2, and 0
            // gives 0, so nothing is written.
            int blockCount = tileCount / 10 + (tileCount % 10 == 0 ? 0 : 1);
            if (blockCount > 0) {
                long[] mapping;
                // Keys are taken from icons.recentKeys in that order. If it is null, nothing is
                // saved, not even the count.
                if ((mapping = icons.recentKeys) != null) {
                    byte[] header = new byte[4];
                    byte[] scratch = new byte[8];
                    encodeInt(header, blockCount);
                    // The count record is written first, so it reports blockCount even for blocks
                    // that end up not written.
                    writeRecord("png tilees rmsRecord num", header, header.length);
                    byte[] blob = null;
                    for (int block = 0; block < blockCount; ++block) {
                        int blobSize = 0;
                        // The first pass sizes the block as 12 header bytes plus the data for each
                        // tile with non-empty data. Tiles with no data are skipped in both passes.
                        for (int j = 0; j < 10 && block * 10 + j < tileCount; ++j) {
                            byte[] item;
                            if ((item = (byte[]) icons.get(mapping[block * 10 + j])) != null && item.length > 0) {
                                blobSize += 12 + item.length;
                            }
                        }
                        if (blobSize > 0) {
                            // Allocated with a fifth more room than needed, but only the first
                            // cursor bytes are written. Example: tiles of 100 and 50 bytes give
                            // blobSize 174, a 208-byte buffer and a 174-byte record.
                            blob = new byte[blobSize * 12 / 10];
                            int cursor = 0;
                            for (int j = 0; j < 10 && block * 10 + j < tileCount; ++j) {
                                long key = mapping[block * 10 + j];
                                byte[] item;
                                if ((item = (byte[]) icons.get(key)) != null && item.length > 0) {
                                    encodeLong(scratch, key);
                                    for (int k = 0; k < scratch.length; ++k) {
                                        blob[cursor++] = scratch[k];
                                    }
                                    int dataLen = item.length;
                                    encodeInt(header, dataLen);
                                    for (int k = 0; k < header.length; ++k) {
                                        blob[cursor++] = header[k];
                                    }
                                    for (int k = 0; k < dataLen; ++k) {
                                        blob[cursor++] = item[k];
                                    }
                                }
                            }
                            // Block records are named by appending the block index. A block with
                            // no tile data is not written, so its record keeps whatever it held
                            // before.
                            writeRecord(new StringBuffer().append("png tiles").append(block).toString(), blob, cursor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the block count, which must be exactly 4 bytes, then each block record in turn, and
     * puts every key and data pair into icons. Missing block records are skipped.
     */
    public static void loadPngTiles(LongKeyCache icons) {
        byte[] countBytes;
        if ((countBytes = readRecord("png tilees rmsRecord num")) != null && countBytes.length == 4) {
            int blockCount = decodeInt(countBytes);
            byte[] lenScratch = new byte[4];
            byte[] keyScratch = new byte[8];
            for (int block = 0; block < blockCount; ++block) {
                byte[] blob;
                if ((blob = readRecord(new StringBuffer().append("png tiles").append(block).toString())) != null) {
                    int remaining = blob.length;
                    int cursor = 0;
                    // A tile header needs more than 12 bytes left in the record. A header that
                    // fails the checks ends this block by moving cursor to the end.
                    while (cursor + 12 < remaining) {
                        copyLong(keyScratch, blob, cursor);
                        long key = decodeLong(keyScratch);
                        copyInt(lenScratch, blob, cursor + 8);
                        int dataLen = decodeInt(lenScratch);
                        if (key > 0L && dataLen > 0 && dataLen - 12 <= remaining) {
                            byte[] data = new byte[dataLen];
                            for (int k = 0; k < data.length; ++k) {
                                data[k] = blob[cursor + 12 + k];
                            }
                            icons.put(key, data);
                            // Moves past the 12-byte header and the data to the next tile.
                            cursor += dataLen + 12;
                        } else {
                            cursor = remaining;
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores prefValues from the saved value list, then applies the pref data. Because
     * "prefconfig" now exists, applyConfig keeps this restored map. If no pref data is stored,
     * applyConfig receives null and throws here.
     */
    public static void loadPrefConfig() {
        byte[] buf;
        if ((buf = readRecord("prefconfig")) == null) {
            return;
        }
        TxNode msg;
        // A config with no values returns before prefValues is touched.
        if ((msg = TxNode.decode(buf, 0)).getValueCount() == 0) {
            return;
        }
        // prefValues takes its length from the saved list, not from the ids in the pref data.
        LookupTables.prefValues = new int[msg.getValueCount()];
        for (int i = 0; i < LookupTables.prefValues.length; ++i) {
            LookupTables.prefValues[i] = (int) msg.getValue(i);
        }
        applyConfig(loadPrefData());
    }

    /**
     * Writes every prefValues entry as one value of a single message and caches the bytes;
     * prefValues must be set before this is called. Because applyConfig keeps an existing config,
     * values written here survive later imports.
     */
    public static void savePrefConfig() throws Exception {
        TxNode cfg = new TxNode();
        for (int i = 0; i < LookupTables.prefValues.length; ++i) {
            cfg.addValue((long) LookupTables.prefValues[i]);
        }
        cacheBytes("prefconfig", TxNode.encode(cfg));
    }

    /**
     * Full means at least 100 entries, the same cap that addEntry trims to and storeVectorChecked
     * writes.
     */
    public static boolean isEntryListFull(boolean favorites) {
        Vector entries = getEntries(favorites);
        int count = 0;
        if (entries != null) {
            count = entries.size();
        }
        return count >= 100;
    }

    /**
     * Reads the airport name from message 0 of the "airport" store. It then reads the settings
     * tree from the "feedback" store, which saveMenuNames writes, and takes currentName from that
     * tree's message 0. settingsData is reassigned to the decode result on every call.
     */
    public static void loadCityDefaults() {
        TxNode msg;
        if ((msg = loadAirport()) != null && msg.getMessageCount() > 0) {
            airport = msg.getMessage(0);
        }
        settingsData = TxNode.decode(loadFeedback(), 0);
        if (settingsData != null && settingsData.getMessageCount() > 0) {
            currentName = settingsData.getMessage(0);
        }
    }

    // The stored time base has the form "<date>-<sequence>"; the sequence restarts at 1 on a new day.
    public static void checkDailyReset() {
        String stored;
        if ((stored = loadTimeBase()) != null && stored.length() != 0) {
            // 45 is the character '-'. The last dash splits the date from the sequence, so the
            // stored value must contain one or substring throws.
            int split = stored.lastIndexOf(45);
            dateKey = stored.substring(0, split);
            String now = new StringBuffer().append(Calendar.getInstance().get(Calendar.YEAR)).append("").append(DeviceInfo.formatMonth(Calendar.getInstance().get(Calendar.MONTH))).append("").append(DeviceInfo.padTwoDigits(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))).toString();
            // The stored sequence is kept when the day matches. Example: a stored D-7 where D
            // equals today's key leaves dailySequence at 7; any other D sets dateKey to today and
            // the sequence to 1.
            dailySequence = Integer.parseInt(stored.substring(split + 1));
            if (dateKey.equalsIgnoreCase(now)) {
                return;
            }
            dateKey = now;
        } else {
            // With no stored value, the key is the year, the formatted month and the two-digit
            // day, built in two steps into the same form as now above.
            dateKey = new StringBuffer().append("").append(Calendar.getInstance().get(Calendar.YEAR)).toString();
            dateKey = new StringBuffer().append(dateKey).append(DeviceInfo.formatMonth(Calendar.getInstance().get(Calendar.MONTH))).append("").append(DeviceInfo.padTwoDigits(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))).toString();
        }
        dailySequence = 1;
    }

    /**
     * Stores the two strings as messages 0 and 1 and caches the message itself.
     */
    public static void savePdeServer(String vec, String url) {
        TxNode msg = new TxNode();
        msg.addMessage(vec);
        msg.addMessage(url);
        cacheBlock("pdeserver", msg, msg);
    }

    /**
     * The hint counters saved at exit, or new ones for the hint phases 0 to 10.
     */
    public static void loadHelpCount() {
        if ((helpData = readRecord("helpcount")) == null) {
            helpData = new byte[11];
        }
    }

    /**
     * Writes helpData as loadHelpCount read or created it. Without that call helpData is null and
     * reading its length throws.
     */
    public static void saveHelpCount() {
        writeRecord("helpcount", helpData, helpData.length);
    }

    /**
     * Ignores an entry whose province is already in the list. Otherwise it appends the entry and,
     * past 50, drops the oldest at index 0, so the list holds the 50 newest. When the list is
     * non-empty, the Vector edited here is the cached one. It is stored without duplicate removal.
     */
    public static void addCityToCache(Address entry) {
        Vector entries = loadCityCache();
        for (int i = 0; i < entries.size(); ++i) {
            Address current = (Address) entries.elementAt(i);
            if (current.province.equals(entry.province)) {
                return;
            }
        }
        entries.addElement(entry);
        if (entries.size() > 50) {
            entries.removeElementAt(0);
        }
        storeVector("citiescache", entries);
    }

    public static Vector loadCityCache() {
        return loadEntries("citiescache");
    }

    /**
     * Case-insensitive match on name among favorites not marked 2; name must be non-null.
     */
    public static boolean isFavoriteName(String name) {
        Vector entries = getEntries(true);
        Address entry = null;
        for (int i = 0; i < entries.size(); ++i) {
            entry = (Address) entries.elementAt(i);
            if (entry.subtypeCode != 2 && name.equalsIgnoreCase(entry.name)) {
                return true;
            }
        }
        return false;
    }

    public static void deleteAllStores() {
        // Deletes every record store of the suite. A store that fails to delete, for example while
        // it is open, is skipped and the rest are still deleted.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; ++i) {
            try {
                RecordStore.deleteRecordStore(names[i]);
            } catch (Exception ignored) {
            }
        }
        // The values loaded from the deleted stores go too, so later loads find nothing.
        synchronized (cache) {
            cache.clear();
            cityCache = null;
        }
        DeviceInfo.cachedId = "";
    }

    /**
     * Returns the first favorite that isSpecialEntry accepts and that is not marked 2, or null.
     */
    public static Address firstSpecialEntry() {
        Vector entries;
        if ((entries = getEntries(true)) != null) {
            int count = entries.size();
            for (int i = 0; i < count; ++i) {
                Address entry;
                if (isSpecialEntry(entry = (Address) entries.elementAt(i)) && entry.subtypeCode != 2) {
                    return entry;
                }
            }
        }
        return null;
    }

    public static boolean isSpecialEntry(Address entry) {
        return entry.typeCode == 7;
    }

    /**
     * Returns distinct city names from the parsed cities in first-seen order, or an empty Vector
     * when there is no cities store. contains uses equals, so names that differ only in case both
     * appear.
     */
    public static Vector listCityNames() {
        Vector cities = parseCities();
        Vector names = new Vector();
        if (cities != null && cities.size() > 0) {
            for (int i = 0; i < cities.size(); ++i) {
                Address entry = (Address) cities.elementAt(i);
                if (!names.contains(entry.city)) {
                    names.addElement(entry.city);
                }
            }
        }
        return names;
    }

    /**
     * Collects the province code of every parsed city whose name matches cityName, ignoring case.
     */
    public static Vector citiesOf(String cityName) {
        Vector cities = parseCities();
        Vector codes = new Vector();
        if (cities != null && cities.size() > 0) {
            for (int i = 0; i < cities.size(); ++i) {
                Address entry;
                if ((entry = (Address) cities.elementAt(i)).city.equalsIgnoreCase(cityName)) {
                    codes.addElement(entry.province);
                }
            }
        }
        return codes;
    }

    /**
     * Returns the first city whose province matches code, ignoring case, and, when cityName is
     * non-empty, whose city matches too; otherwise null.
     */
    public static Address findCity(String code, String cityName) {
        Vector cities;
        if ((cities = parseCities()) != null && cities.size() > 0) {
            for (int i = 0; i < cities.size(); ++i) {
                Address entry;
                if ((entry = (Address) cities.elementAt(i)).province.equalsIgnoreCase(code) && (cityName == null || cityName.length() <= 0 || entry.city.equalsIgnoreCase(cityName))) {
                    return entry;
                }
            }
        }
        return null;
    }

    public static void saveAudioVersion(String ver) {
        saveText("aud_r_v", ver);
    }

    public static void saveAudioRecord(TxNode msg) {
        saveBlock("aud_r", msg);
    }

    public static void saveAudioNames(TxNode msg) {
        saveBlock("aud_r_n", msg);
    }

    public static String loadAudioVersion() {
        return loadText("aud_r_v");
    }

    /**
     * Messages 2, 3 and 4 are the latest version, the update URL and the update text. Each
     * replaces its field only when non-empty, so an empty one keeps the earlier value. The whole
     * message is saved under "update" for loadUpdate.
     */
    public static void applyUpdate(TxNode t) {
        if (t == null || t.getMessageCount() <= 0) {
            return;
        }
        String str = t.getMessage(0);
        if (str != null) {
            str.equals("1");
        }
        str = t.getMessage(1);
        if (str != null) {
            str.equals("1");
        }
        str = t.getMessage(2);
        if (str != null && str.length() > 0) {
            latestVersion = str;
        }
        str = t.getMessage(3);
        if (str != null && str.length() > 0) {
            updateUrl = str;
        }
        str = t.getMessage(4);
        if (str != null && str.length() > 0) {
            updateText = str;
        }
        saveBlock("update", t);
    }

    /**
     * Applies the same field rules as applyUpdate to the stored message, without saving it again.
     */
    public static void loadUpdate() {
        byte[] bytes;
        if ((bytes = readRecord("update")) == null) {
            return;
        }
        TxNode t;
        if ((t = TxNode.decode(bytes, 0)) != null && t.getMessageCount() > 0) {
            String str = t.getMessage(0);
            if (str != null) {
                str.equals("1");
            }
            str = t.getMessage(1);
            if (str != null) {
                str.equals("1");
            }
            str = t.getMessage(2);
            if (str != null && str.length() > 0) {
                latestVersion = str;
            }
            str = t.getMessage(3);
            if (str != null && str.length() > 0) {
                updateUrl = str;
            }
            str = t.getMessage(4);
            if (str != null && str.length() > 0) {
                updateText = str;
            }
        }
    }

    public static String getUpdateUrl() {
        return updateUrl;
    }

    public static String getUpdateText() {
        return updateText;
    }

    /**
     * Compares version strings for equality, not order: with current "10", a latest of "11" or "9"
     * both count as needing an update, while "10" does not. A non-empty update URL is also
     * required.
     */
    public static boolean needsUpdate() {
        return latestVersion != null && updateUrl != null && updateUrl.length() > 0 && !currentVersion.equals(latestVersion);
    }

    /**
     * Returns the in-memory list once it is filled; an empty list does not count as filled.
     * Otherwise it parses the "cities" record as a run of entries, each laid out as: a length byte
     * and skipped bytes, a name length and UTF-8 name, a length byte and skipped bytes, a 4-byte
     * latitude, a 4-byte longitude, and a code length and UTF-8 code.
     */
    private static Vector parseCities() {
        if (cityCache != null && cityCache.size() > 0) {
            return cityCache;
        } else {
            byte[] buf;
            if ((buf = readRecord("cities")) != null && buf.length > 0) {
                Vector cities = new Vector();
                int pos = 0;
                int nameLen = 0;
                int codeLen = 0;
                String cityName = "";
                String code = "";
                do {
                    // Length bytes are read as signed Java bytes.
                    int len = buf[pos++];
                    pos += len;
                    nameLen = buf[pos++];
                    try {
                        // If decoding fails, the name from the previous entry is kept; the code
                        // below follows the same rule.
                        cityName = new String(buf, pos, nameLen, "UTF-8");
                    } catch (Exception ignored) {
                    }
                    pos += nameLen;
                    len = buf[pos++];
                    pos += len;
                    int lat = FixedMath.readInt32(buf, pos);
                    pos += 4;
                    int longitude = FixedMath.readInt32(buf, pos);
                    pos += 4;
                    codeLen = buf[pos++];
                    try {
                        code = new String(buf, pos, codeLen, "UTF-8");
                    } catch (Exception ignored) {
                    }
                    pos += codeLen;
                    Address entry = new Address();
                    entry.province = code;
                    entry.city = cityName;
                    // Longitude becomes posX and latitude becomes posY.
                    entry.posX = longitude;
                    entry.posY = lat;
                    cities.addElement(entry);
                } while (pos < buf.length - 1);
                cityCache = cities;
                return cityCache;
            } else {
                return null;
            }
        }
    }

    /**
     * Stores the entry's encoded node under "default_city"; a null entry saves nothing and returns
     * false.
     */
    public static boolean saveDefaultCity(Address entry) {
        if (entry == null) {
            return false;
        } else {
            TxNode msg = entry.toNode();
            byte[] buf = TxNode.encode(msg);
            writeRecord("default_city", buf, buf.length);
            return true;
        }
    }

    /**
     * Needs more than one byte in the store. Otherwise it falls back to the first parsed city and
     * finally to a new Address with a built-in name for both province and city, so it never
     * returns null.
     */
    public static Address loadDefaultCity() {
        Address addr = null;
        byte[] buf;
        if ((buf = readRecord("default_city")) != null && buf.length > 1) {
            TxNode msg = TxNode.decode(buf, 0);
            addr = Address.fromNode(msg);
        } else {
            Vector cities;
            if ((cities = parseCities()) != null && cities.size() > 0) {
                addr = (Address) cities.elementAt(0);
            }
        }
        if (addr == null) {
            addr = new Address();
            addr.province = "北京";
            addr.city = "北京";
        }
        return addr;
    }

    /**
     * Example: city "A" with code "B" gives "A,B"; a code equal to the city, or an empty code,
     * gives "A".
     */
    public static String getSearchRange() {
        Address city = loadDefaultCity();
        String cityName = city.city;
        String code = city.province;
        String text = cityName;
        if (code != null && code.length() > 0 && !code.equals(cityName)) {
            text = new StringBuffer().append(text).append(",").append(code).toString();
        }
        return text;
    }

    /**
     * Message 0 is the resource version and is saved as text, so getServerResourceVersion avoids
     * decoding the whole set. The full encoded message is written and cached as bytes.
     */
    public static void saveServerResource(TxNode msgNode) {
        if (msgNode == null) {
            return;
        }
        String version = "";
        if (msgNode != null && msgNode.getMessageCount() > 0) {
            version = msgNode.getMessage(0);
        }
        saveText("server_resource_v", version);
        byte[] bytes = TxNode.encode(msgNode);
        cacheBytes("server_resource", bytes);
    }

    /**
     * Saves the version text first, then clears cached values from the old parameter set, then
     * writes the new set. The clearing has to read the old record before cacheBytes overwrites it.
     */
    public static void saveServerParam(TxNode msgNode) {
        if (msgNode == null) {
            return;
        }
        String version = "";
        if (msgNode != null && msgNode.getMessageCount() > 0) {
            version = msgNode.getMessage(0);
        }
        saveText("server_pram_v", version);
        byte[] bytes = TxNode.encode(msgNode);
        synchronized (cache) {
            // Drops each value getServerParam cached from the set being replaced.
            byte[] old = readRecord("server_pram");
            TxNode params = old != null ? TxNode.decode(old, 0).getChild(0) : null;
            for (int i = 0; params != null && i < params.getMessageCount(); ++i) {
                for (Enumeration keys = cache.keys(); keys.hasMoreElements();) {
                    String key = (String) keys.nextElement();
                    // A cached key is dropped when an old parameter string, upper-cased, starts
                    // with it; for example, an old "TIMEOUT=30" drops a cached "TIMEOUT". The test
                    // runs over all cache keys, not only the keys of parameters.
                    if (params.getMessage(i).toUpperCase().startsWith(key)) {
                        cache.remove(key);
                    }
                }
            }
        }
        cacheBytes("server_pram", bytes);
    }

    // Parameters are stored as "KEY=value" strings; the value of the first matching key is cached.
    public static String getServerParam(String key) {
        // key is compared with the upper-cased parameter using startsWith, so it must be upper
        // case to match, and a key that is a prefix of another matches the first such entry.
        // Example: "TIMEOUT=30" with key "TIMEOUT" returns and caches "30". A miss returns null
        // and caches nothing, so each miss reads the store again.
        if (key == null) {
            return null;
        } else {
            String ret = null;
            if ((ret = (String) cache.get(key)) != null) {
                return ret;
            } else {
                synchronized (cache) {
                    byte[] bytes;
                    if ((bytes = readRecord("server_pram")) != null) {
                        TxNode msg = TxNode.decode(bytes, 0);
                        TxNode params = msg.getChild(0);
                        for (int i = 0; i < params.getMessageCount(); ++i) {
                            String item = params.getMessage(i);
                            if (item.toUpperCase().startsWith(key)) {
                                item = item.substring(item.indexOf("=") + 1);
                                cache.put(key, item);
                                return item;
                            }
                        }
                    }
                    return ret;
                }
            }
        }
    }

    public static String getServerParamVersion() {
        return loadText("server_pram_v");
    }

    /**
     * Returns null when the record is absent or empty.
     */
    private static TxNode loadServerResource() {
        byte[] bytes;
        return (bytes = readBytes("server_resource")) != null && bytes.length > 0 ? TxNode.decode(bytes, 0) : null;
    }

    public static String getServerResourceVersion() {
        return loadText("server_resource_v");
    }

    // Resource messages are key/value pairs after the version string.
    public static String getServerResourceValue(String key) {
        String ret = "";
        TxNode msgNode;
        if ((msgNode = loadServerResource()) != null) {
            int n = msgNode.getMessageCount();
            // Every index from 1 is tested as a key, value positions included, and matching
            // ignores case. Example: messages {version, title, Hello} with key "title" return
            // "Hello"; a key in the last slot has no value and returns an empty string.
            for (int i = 1; i < n; ++i) {
                if (msgNode.getMessage(i).equalsIgnoreCase(key)) {
                    if (++i < n) {
                        ret = msgNode.getMessage(i);
                    }
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * Finds the first resource child whose value 0 is 34 and builds the image from its binary.
     * Once that child is found, a missing binary returns null and later children are not checked.
     */
    public static Image getSplashImage() {
        Image img = null;
        TxNode msgNode;
        if ((msgNode = loadServerResource()) != null) {
            for (int i = 0; i < msgNode.getChildCount(); ++i) {
                TxNode child;
                if ((child = msgNode.getChild(i)).getValueCount() > 0 && 34L == child.getValue(0)) {
                    byte[] data;
                    if ((data = child.binary) != null) {
                        if (data != null) {
                            img = Image.createImage(data, 0, data.length);
                        }
                        return img;
                    }
                    return null;
                }
            }
        }
        return img;
    }

    private static String loadTimeBase() {
        byte[] bytes = null;
        if ((bytes = readRecord("timebase")) == null) {
            return null;
        } else {
            return new String(bytes);
        }
    }

    /**
     * Uses the platform default charset, as loadTimeBase does when reading. A null or empty value
     * is not written, so the earlier time base stays.
     */
    public static void saveTimeBase(String ret) {
        if (ret == null || ret.length() == 0) {
            return;
        }
        byte[] bytes = ret.getBytes();
        writeRecord("timebase", bytes, bytes.length);
    }

    public static void saveServerAddress(String ret) {
        if (ret == null) {
            return;
        }
        byte[] bytes = ret.getBytes();
        writeRecord("serveraddress", bytes, bytes.length);
    }

    /**
     * Decodes with the platform default charset; an absent store gives null.
     */
    public static String loadServerAddress() {
        byte[] bytes = null;
        if ((bytes = readRecord("serveraddress")) == null) {
            return null;
        } else {
            return new String(bytes);
        }
    }

    public static void saveMenuVersion(String ver) {
        saveText("menuversion", ver);
    }

    public static String loadMenuVersion() {
        return loadText("menuversion");
    }

    public static void saveMenuData(TxNode msg) {
        saveBlock("menudata", msg);
    }

    /**
     * Fills menuIds and menuLabels in parallel from value i and message i, sized by the message
     * count, so the stored message needs at least as many values as messages. An absent store
     * leaves both arrays unchanged.
     */
    public static void loadMenuData() {
        byte[] bytes;
        if ((bytes = readRecord("menudata")) != null) {
            TxNode msg;
            int count = (msg = TxNode.decode(bytes, 0)).getMessageCount();
            menuLabels = new String[count];
            menuIds = new int[count];
            for (int i = 0; i < count; ++i) {
                menuIds[i] = (int) msg.getValue(i);
                menuLabels[i] = msg.getMessage(i);
            }
        }
    }

    private static TxNode loadAirport() {
        return TxNode.decode(readBytes("airport"), 0);
    }

    private static void saveTrafficRules(TxNode msg) {
        cacheBytes("trafficRules", TxNode.encode(msg));
    }

    /**
     * Negative times are not saved, which lets loadTime use -1 for an absent record or one that is
     * not 8 bytes long. isAlert selects the second store.
     */
    public static void saveTime(long time, boolean isAlert) {
        if (time < 0L) {
            return;
        }
        byte[] bytes = FixedMath.toBytes64(time);
        writeRecord(isAlert ? "time2" : "time1", bytes, bytes.length);
    }

    public static long loadTime(boolean isAlert) {
        byte[] bytes = null;
        return (bytes = readRecord(isAlert ? "time2" : "time1")) != null && bytes.length == 8 ? FixedMath.readLong64(bytes) : -1L;
    }

    // Appends the menu names as the last child, replacing a previously appended one.
    private static void saveMenuNames(TxNode msgNode) {
        TxNode msg = new TxNode();
        if (msgNode != null) {
            // The first pass after applyServerSettings, with menuNames cleared, builds the names
            // from column 0 of each menuItems row. Otherwise the tree already ends with a names
            // child from an earlier pass; that child is removed and rebuilt from menuNames.
            if (null == menuNames && menuItems != null) {
                menuNames = new String[menuItems.length];
                int num = menuItems.length;
                for (int i = 0; i < num; ++i) {
                    menuNames[i] = menuItems[i][0];
                    msg.addMessage(menuNames[i]);
                }
            } else {
                msgNode.removeChild(msgNode.getChildCount() - 1);
                int num = menuNames.length;
                for (int i = 0; i < num; ++i) {
                    msg.addMessage(menuNames[i]);
                }
            }
            // msgNode is edited in place, so settingsData itself gains the names child. The whole
            // tree is then stored under "feedback", which loadCityDefaults reads back.
            msgNode.addChild(msg);
            saveFeedback(TxNode.encode(msgNode));
        }
    }

    /**
     * Restores the palettes in the order road, polygon, others, stopping at the first store that
     * is absent or has no name message. A missing road config therefore also leaves the other two
     * unloaded.
     */
    public static void loadColorConfig() {
        TxNode msg = TxNode.decode(loadCachedBytes("colorroad"), 0);
        if (null == msg || msg.getMessageCount() <= 0) {
            return;
        }
        colorRoadName = msg.getMessage(0);
        RoadPalette.loadRoadStyles(toRoadColorTable(msg));
        msg = TxNode.decode(loadCachedBytes("colorpolygon"), 0);
        if (null == msg || msg.getMessageCount() <= 0) {
            return;
        }
        colorPolygonName = msg.getMessage(0);
        RoadPalette.loadRoadColors(toPolygonColorTable(msg));
        msg = TxNode.decode(loadCachedBytes("colorothers"), 0);
        if (null == msg || msg.getMessageCount() <= 0) {
            return;
        }
        colorOthersName = msg.getMessage(0);
        RoadPalette.loadColors(toOtherColorTable(msg));
    }

    /**
     * Restores only the rule string from message 0.
     */
    public static void loadTrafficRule() {
        TxNode msg;
        if ((msg = TxNode.decode(loadCachedBytes("trafficRules"), 0)) != null) {
            trafficRule = msg.getMessage(0);
            msg.getChild(0);
        }
    }

    public static void saveCatTreeVersion(String version) {
        saveText("cattreeversion", version);
    }

    public static String loadCatTreeVersion() {
        return loadText("cattreeversion");
    }

    /**
     * Writes the tree and caches a MenuNode built from it. loadCatTree does not consult the cache:
     * it builds a new MenuNode from the store on each call, or returns null when the store is
     * absent.
     */
    public static void saveCatTree(TxNode msgNode) {
        MenuNode cat = new MenuNode(msgNode);
        cacheBlock("cattree", msgNode, cat);
    }

    public static MenuNode loadCatTree() {
        MenuNode cat = null;
        byte[] bin;
        if ((bin = readRecord("cattree")) != null) {
            TxNode msg = TxNode.decode(bin, 0);
            cat = new MenuNode(msg);
        }
        return cat;
    }

    public static String loadAudioInventory() {
        return loadText("audioinventory");
    }

    public static String loadImageInventory() {
        return loadText("imageinventory");
    }

    public static void saveImageInventory(String version) {
        saveText("imageinventory", version);
    }

    /**
     * Reads the stored list on every call, most recent first; an absent store gives an empty
     * Vector.
     */
    public static Vector loadSearchWords() {
        Vector words = new Vector();
        TxNode msg = null;
        byte[] bin;
        if ((bin = readRecord("searchwords")) != null) {
            msg = TxNode.decode(bin, 0);
        }
        if (msg != null && msg.getMessageCount() > 0) {
            for (int i = 0; i < msg.getMessageCount(); ++i) {
                words.addElement(msg.getMessage(i));
            }
        }
        return words;
    }

    /**
     * Moves the word to the front and drops its earlier exact, case-sensitive copy, so each word
     * appears once. The list has no length cap.
     */
    public static void addSearchWord(String word) {
        if (word == null) {
            return;
        }
        Vector words = loadSearchWords();
        String item = null;
        for (int i = 0; i < words.size(); ++i) {
            item = (String) words.elementAt(i);
            if (item.equals(word)) {
                words.removeElementAt(i);
                break;
            }
        }
        words.insertElementAt(word, 0);
        TxNode msg = new TxNode();
        for (int i = 0; i < words.size(); ++i) {
            item = (String) words.elementAt(i);
            msg.addMessage(item);
        }
        saveBlock("searchwords", msg);
    }

    /**
     * Raw bytes in the layout parseCities reads. cityCache is not reset here, so a list already
     * parsed stays in use for the rest of the run.
     */
    public static void saveCities(byte[] bin) {
        writeRecord("cities", bin, bin.length);
    }

    public static void saveCitiesVersion(int[] version) {
        byte[] bin = FixedMath.intsToBytes(version);
        writeRecord("citiesversion", bin, bin.length);
    }

    public static void saveCityVersion(String version) {
        saveText("cityversion", version);
    }

    public static String loadCityVersion() {
        return loadText("cityversion");
    }

    /**
     * Expects a Vector of city String, mask int[], offset int[], combo byte[] and matrix int[][].
     * These are encoded as message 0 plus children for mask, offset and combo, and one child
     * holding a row per matrix row. The caller's Vector is what gets cached.
     */
    public static void saveRules(Vector data) {
        String city = (String) data.elementAt(0);
        int[] mask = (int[]) data.elementAt(1);
        int[] offset = (int[]) data.elementAt(2);
        byte[] combo = (byte[]) data.elementAt(3);
        int[][] matrix = (int[][]) data.elementAt(4);
        TxNode msg = new TxNode();
        msg.addMessage(city);
        msg.addChild(fromIntArray(mask));
        msg.addChild(fromIntArray(offset));
        TxNode comboMsg = new TxNode();
        comboMsg.binary = combo;
        msg.addChild(comboMsg);
        TxNode m = new TxNode();
        for (int i = 0; i < matrix.length; ++i) {
            m.addChild(fromIntArray(matrix[i]));
        }
        msg.addChild(m);
        cacheBlock("rules", msg, data);
    }

    /**
     * Rebuilds the same five-element Vector from the store, so results from the cache and from the
     * store share one layout. Example: a matrix child with 3 children gives a 3-row int[][], and
     * one with none gives a 0-row array.
     */
    public static Vector loadRules() {
        Vector rules = null;
        byte[] bin = null;
        TxNode msg = null;
        if ((rules = (Vector) cache.get("rules")) != null) {
            return rules;
        } else {
            synchronized (cache) {
                if ((bin = readRecord("rules")) != null) {
                    msg = TxNode.decode(bin, 0);
                }
                if (msg != null) {
                    rules = new Vector();
                    rules.addElement(msg.getMessage(0));
                    rules.addElement(toIntArray(msg.getChild(0)));
                    rules.addElement(toIntArray(msg.getChild(1)));
                    rules.addElement(msg.getChild(2).binary);
                    TxNode mm = msg.getChild(3);
                    int length = 0;
                    if (mm.getChildCount() > 0) {
                        length = mm.getChildCount();
                    }
                    int[][] matrix = new int[length][];
                    for (int i = 0; i < length; ++i) {
                        matrix[i] = toIntArray(mm.getChild(i));
                    }
                    rules.addElement(matrix);
                    cache.put("rules", rules);
                }
                return rules;
            }
        }
    }
}
