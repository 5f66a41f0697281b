/*
 * Holds a process-wide cache of decoded Contour records keyed by routeId in recordIndex, plus an
 * Integer-to-String table. loadRecords and clear run one at a time through a token wait, while
 * getRecord and getString read without it. recordIndex is not assigned here and must be set before
 * loadRecords or clear.
 */
package unnamed;

import java.util.Hashtable;

public final class ResourceCache {
	private static ResourceCache instance = null;
	public static Object INSTANCE_LOCK = new Object();
	private Hashtable stringTable = new Hashtable();
	private Object ioToken = null;
	private Object tokenLock = new Object();
	public ObjectStore recordIndex;

	private ResourceCache() {
	}

	public static ResourceCache getInstance() {
		if (null == instance) {
			synchronized (INSTANCE_LOCK) {
				if (null == instance) {
					instance = new ResourceCache();
				}
			}
		}
		return instance;
	}

	public final void loadRecords(TxNode request) {
		if ((request == null) || (request.getChildCount() == 0)) {
			return;
		}
		Object token = null;
		try {
			token = acquireToken();
			byte[] bytes = request.getChild(0).binary;
			int offset = 0;
			// Records are packed back to back; decode returns the bytes it consumed, which moves
			// offset to the next record.
			while (offset < bytes.length) {
				Contour contour = new Contour();
				offset += contour.decode(bytes, offset);
				recordIndex.putObject(contour.routeId, contour);
			}
			TxNode keys;
			if (request.getChildCount() > 1
					&& (keys = request.getChild(1)).binary != null) {
				// Each key is a 4-byte int. Example: 12 bytes give 3 keys at offsets 0, 4 and 8,
				// and key i is paired with message i.
				int count = keys.binary.length >> 2;
				for (int i = 0; i < count; i++) {
					stringTable.put(new Integer(FixedMath.readInt32(
							keys.binary, i << 2)), keys.getMessage(i));
				}
			}
			return;
		} catch (Exception e) {
			return;
		} finally {
			releaseToken(token);
		}
	}

	private Object acquireToken() {
		return waitForToken();
	}

	private void releaseToken(Object token) {
		notifyToken(token);
	}

	/**
	 * Blocks while another caller holds the token. The wait is not reentrant, so acquiring twice
	 * on one thread waits forever.
	 */
	private Object waitForToken() {
		synchronized (tokenLock) {
			while (null != ioToken) {
				try {
					tokenLock.wait();
				} catch (InterruptedException e) {
				}
			}
			ioToken = new Object();
		}
		return ioToken;
	}

	private void notifyToken(Object token) {
		synchronized (tokenLock) {
			ioToken = null;
			tokenLock.notify();
		}
	}

	public final void clear() {
		Object token = null;
		try {
			token = acquireToken();
			recordIndex.clear();
			stringTable.clear();
			return;
		} catch (Exception e) {
			return;
		} finally {
			releaseToken(token);
		}
	}

	public final Contour getRecord(Integer key) {
		return (Contour) recordIndex.getObject(key);
	}

	public final String getString(Integer key) {
		return (String) stringTable.get(key);
	}
}
