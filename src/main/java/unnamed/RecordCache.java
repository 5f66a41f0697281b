/*
 * Keeps a Hashtable from keys to long record addresses inside a MultiRecordStore and reads or
 * writes the record bytes through those addresses. The constructor fills the table with load when
 * persistent, or empties the stores otherwise. save writes the store count, each store's used byte
 * count and every key/address pair into the index record, then closes the stores, and load reads
 * that layout back and reopens them. store adds a record for a new key or updates the record at a
 * known address, then keeps the address that call returns. The static readStore and writeStore
 * helpers touch only the first record of a named RMS store, and take MultiRecordStore.lock while
 * they do.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Maps Integer keys to Long addresses in MultiRecordStore storage. Addresses and store usage are
 * persisted in an index record named name + "Index".
 */
public class RecordCache implements ObjectStore {

	private String storeName;
	/**
	 * Integer key to Long address, as returned by MultiRecordStore.addRecord or updateRecord.
	 */
	private Hashtable entries;
	private MultiRecordStore recordStores;
	/**
	 * When false, save and load return at once, and clear leaves the index store alone.
	 */
	private boolean persistent;

	/**
	 * 变量为缓存处理根据KEY 缓存
	 */
	public static RecordCache instance;

	static {
		try {
			// If construction throws, the exception is dropped and instance stays null, which
			// clearShared does not check.
			instance = new RouteCacheStore("routeCache", false);
		} catch (Exception e) {
		}
	}
	
	
	
	/**
	 * 清空路线缓存
	 */
	public static void clearShared() {
		instance.clear();
	}

	public RecordCache(String name, boolean persistent) {
		try {
			// Index record store name, for example "routeCache" becomes "routeCacheIndex".
			storeName = name + "Index";
			// The table must exist before load, which puts the stored pairs into it.
			entries = new Hashtable();
			recordStores = new MultiRecordStore(name, !persistent);
			this.persistent = persistent;
			if (persistent) {
				load();
			} else {
				recordStores.clearStores();
			}
		} catch (Exception err) {
	
		}
	}

	// 写个LONG 字节
	public static void writeLong(byte buf[], long ell, int offset)
			throws Exception {
		// Little-endian, low byte first. For example 0x0102 writes 0x02 and 0x01 and then six zero
		// bytes. The signed shift keeps negative values intact, so -2L writes 0xFE followed by
		// seven 0xFF bytes.
		for (int i = 0; i < 8; i++) {
			buf[offset + i] = (byte) (ell & 0xff);
			ell >>= 8;
		}
	}

	// 读LONG 字节
	public static long readLong(byte buf[], int offset) throws Exception {
		long ell = 0;
		int mask = 0xff;
		int i;
		// The first seven bytes are masked to unsigned. The eighth is left signed, so shifting it
		// by 56 restores the sign. For example FE FF FF FF FF FF FF FF reads back as -2.
		for (i = 0; i < 7; i++) {
			ell += (((long) mask) & buf[offset + i]) << (8 * i);
		}
		ell += ((long) buf[offset + i]) << (8 * i);
		return ell;
	}

	// 保存
	public final void save() {
		if (!persistent)
			return;
		try {
			int count = entries.size();
			int numStores = recordStores.currentIndex + 1;
			// Layout is 2 bytes of store count, 4 bytes of used bytes per store, 2 bytes of entry
			// count, then 12 bytes per entry (4 for the key, 8 for the address). Two stores and
			// three entries give 2+8+2+36 = 48 bytes.
			int size = 2 + numStores * 4 + 2 + count * 12;
			byte buf[] = new byte[size];
			int offset = 0;
			FixedMath.writeInt16(buf, numStores, offset);
			offset += 2;
			for (int i = 0; i < numStores; i++) {
				FixedMath.writeInt32(buf, recordStores.usedBytes[i], offset);
				offset += 4;
			}
			FixedMath.writeInt16(buf, count, offset);
			offset += 2;
			for (Enumeration e = entries.keys(); e.hasMoreElements();) {
				Integer key = (Integer) e.nextElement();
				Long val = (Long) entries.get(key);
				FixedMath.writeInt32(buf, key.intValue(), offset);
				offset += 4;
				writeLong(buf, val.longValue(), offset);
				offset += 8;
			}
			writeStore(buf, storeName);
			// Stores are closed after the index is written, so load (which reopens them) must run
			// before the cache is used again.
			recordStores.closeStores();
		} catch (Exception e) {
		}
	}

	// 读取
	public final void load() {
		if (!persistent)
			return;
		try {
			byte buf[] = readStore(storeName);
			// With no index record yet the table stays empty, but the stores are still opened
			// below.
			if (buf != null) {
				int offset = 0;
				int n = FixedMath.readInt16(buf, offset);
				// Mirrors save, which wrote currentIndex + 1 as the count.
				recordStores.currentIndex = n - 1;
				offset += 2;
				for (int i = 0; i < n; i++) {
					recordStores.usedBytes[i] = FixedMath.readInt32(buf, offset);
					offset += 4;
				}
				n = FixedMath.readInt16(buf, offset);
				offset += 2;
				for (int i = 0; i < n; i++) {
					Integer key = new Integer(FixedMath.readInt32(buf, offset));
					offset += 4;
					Long val = new Long(readLong(buf, offset));
					offset += 8;
					entries.put(key, val);
				}
			}
			recordStores.openStores();
		} catch (Exception e) {
		}
	}

	public static byte[] readStore(String storeName) throws Exception {
		byte rc[] = null;
		// All RMS access shares MultiRecordStore.lock. Only the first record of each store is used.
		synchronized (MultiRecordStore.lock) {
			RecordStore store = null;
			try {
				// Passing true creates the store if it is missing, so a missing index reads as an
				// empty store and returns null.
				store = RecordStore.openRecordStore(storeName, true);
				if (store.getNumRecords() == 0) {
					rc = null;
				} else {
					RecordEnumeration e = store.enumerateRecords(null, null,
							false);
					if (e.hasNextElement()) {
						rc = store.getRecord(e.nextRecordId());
					}
					e.destroy();
				}
				store.closeRecordStore();
			} catch (Exception e) {
				// a failed read still releases the store it opened
				try {
					if (store != null)
						store.closeRecordStore();
				} catch (Exception ignored) {
				}
			}
		}
		return rc;
	}

	public static void writeStore(final byte[] value, final String storeName) throws Exception {
		synchronized (MultiRecordStore.lock) {
			try {
				RecordStore store = RecordStore.openRecordStore(storeName, true);
				// An empty store gets a new record. Otherwise the first enumerated record is
				// overwritten, so the index never grows beyond one record.
				if (store.getNumRecords() == 0) {
					store.addRecord(value, 0, value.length);
				} else {
					RecordEnumeration e = store.enumerateRecords(null, null,
							false);
					if (e.hasNextElement()) {
						store.setRecord(e.nextRecordId(), value, 0, value.length);
					}
				}
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public void clear() {
		try {
			entries.clear();
			// Record data is cleared for both modes. Only a persistent cache also has an index
			// record store to delete.
			recordStores.clearStores();
			if (!persistent)
				return;
			synchronized (MultiRecordStore.lock) {
				// After this, the next load finds the store empty and starts with an empty table.
				RecordStore.deleteRecordStore(storeName);
			}
		} catch (Exception err) {
		}
	}

	public boolean contains(Object key) {
		return entries.containsKey(key);
	}

	public byte[] loadBytes(Object key) {
		try {
			Long value = (Long) entries.get(key);
			if (null == value)
				return null;
			return recordStores.readRecord(value);
		} catch (Exception error) {
			return null;
		}
	}

	public Object getObject(Object key) {
		return null;
	}

	public boolean store(Object key, byte value[]) {
		try {
			Long addr = (Long) entries.get(key);
			Long val = null;
			// A new key gets a fresh record. A known key has its record rewritten at its address.
			if (null == addr) {
				val = new Long(recordStores.addRecord(value));
			} else {
				// An entry whose address is -2L is never rewritten; store reports false for it.
				if (-2L == addr.longValue())
					return false;
				val = new Long(recordStores.updateRecord(addr.longValue(), value));
			}
			// A negative address is the error code of a failed add or update.
			if (val.longValue() < 0)
				return false;
			// The address from updateRecord replaces the old one, since it may differ from the
			// address passed in.
			entries.put(key, val);
			return true;
		} catch (Exception error) {
			return false;
		}
	}

	public boolean putObject(Object key, Object value) {
		return false;
	}

	/**
	 * Returns a new table mapping each key to its record size in bytes. An exception part way
	 * through returns the sizes gathered so far.
	 */
	public final synchronized Hashtable snapshot() {
		Hashtable ht = new Hashtable();
		try {
			Object key;
			for (Enumeration e = entries.keys(); e.hasMoreElements();) {
				key = e.nextElement();
				Long addr = (Long) entries.get(key);
				if (null != addr) {
					int len = recordStores.recordSize(addr.longValue());
					ht.put(key, new Integer(len));
				}
			}
		} catch (Exception e) {
		}
		return ht;
	}
}
