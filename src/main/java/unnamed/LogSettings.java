/*
 * Buffers tagged log lines in memory while a stored log request is active and spills them into the
 * clientlog record store. The request text, saved by startSession and parsed by loadConfig,
 * supplies an id, the tag prefixes to keep and an expiry; start schedules execute for that expiry,
 * or in 60 s if it is nearer. addEntry writes the buffer out at 1000 characters, and writeRecords
 * empties the store once it reaches 10000 bytes. On code 64 onResult deletes stored logs, or the
 * whole request once execute has run; on 65 it counts retries.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class LogSettings extends DataSyncBase implements Task {

    private static Object instanceLock = new Object();

    private static LogSettings instance = null;

    private static final String logStore = "clientlog";

    private static final String logRequestStore = "logrequest";

    public Hashtable pendingEntries = new Hashtable();

    public Hashtable pendingByType = new Hashtable();

    public Hashtable pendingById = new Hashtable();

    /**
     * -1 means no request is loaded, which turns every addEntry into a no-op.
     */
    public String logId = "-1";

    public String prefixList;

    private Vector enabledPrefixes = new Vector();

    private long expiryTime;

    /**
     * Shared by all callers; writeRecords removes only what it wrote from the front.
     */
    private static StringBuffer logBuffer = new StringBuffer(1500);

    /**
     * Set by execute so the next successful result drops the whole request, not just stored logs.
     */
    private boolean stopping = false;

    public boolean scheduled;

    private int retryCount = 0;

    /**
     * Set when the store was emptied for space, so a later success does not delete again.
     */
    private boolean storageFull = false;

    private LogSettings(NavScreen controller) {
        super(controller);
        scheduled = false;
    }

    public static LogSettings getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new LogSettings(null);
                }
            }
        }
        return instance;
    }

    public final synchronized void start() {
        if (scheduled) {
            return;
        }
        if (!loadConfig()) {
            scheduled = false;
            return;
        }
        scheduled = true;
        // Example: an expiry 5 minutes away gives 300000 ms; one under a minute away or already
        // past gives 60000.
        long nextRun = 60000L;
        if (expiryTime - System.currentTimeMillis() > 60000L) {
            nextRun = expiryTime - System.currentTimeMillis();
        }
        TaskScheduler.getInstance().schedule(this, nextRun);
        retryCount = 0;
    }

    public final void flush() {
        // Does nothing before start succeeds; it cancels the task but leaves scheduled set.
        if (!scheduled) {
            return;
        }
        TaskScheduler.getInstance().cancel(this);
        if (logBuffer.length() > 0) {
            writeRecords(logBuffer.toString());
        }
    }

    public final void addEntry(String tag, String message, byte[] payload, boolean withTimestamp) {
        if (!isEnabledFor(tag)) {
            return;
        }
        String body = null;
        if (payload != null) {
            body = new String(payload);
        }
        String line;
        if (withTimestamp) {
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
            // Lines read tag:seconds:message:/body/; and a null body appends as null, so tag GPS,
            // message ok, no payload and no timestamp give GPS:ok:/null/;.
            line = (new StringBuffer()).append(tag).append(":").append(timestamp).append(":").append(message).append(":").append("/").append(body).append("/").append(";").toString();
        } else {
            line = (new StringBuffer()).append(tag).append(":").append(message).append(":").append("/").append(body).append("/").append(";").toString();
        }
        logBuffer.append(line);
        // Reaching 1000 characters moves the buffer into the record store.
        if (logBuffer.length() >= 1000) {
            writeRecords(logBuffer.toString());
        }
    }

    public final boolean sendLogs() {
        // Returns true only when stored records exist; they follow a bracketed header of log id
        // and DeviceInfo fields.
        String logs = readRecords();
        if (logs == null || logs.length() == 0) {
            return false;
        }
        StringBuffer header = new StringBuffer().append("[").append(logId).append(":").append(DeviceInfo.getInstance().getCachedId()).append(":").append(DeviceInfo.getInstance().getOperatorName()).append(":").append(DeviceInfo.getInstance().getPlatformName()).append(":").append(DeviceInfo.getInstance().getVersion()).append("]");
        if (logs != null) {
            header.append(logs);
        }
        return true;
    }

    private void deleteStoredLogs() {
        AppDataStore.deleteStore(logStore);
        storageFull = false;
    }

    private void clearAll() {
        AppDataStore.deleteStore(logStore);
        AppDataStore.deleteStore(logRequestStore);
        pendingEntries.clear();
        pendingByType.clear();
        pendingById.clear();
        enabledPrefixes.removeAllElements();
        logId = "-1";
        expiryTime = 0L;
        storageFull = false;
    }

    // Stored as id:prefix1,prefix2,...:expiry
    private boolean loadConfig() {
        String data = AppDataStore.loadText(logRequestStore);
        if (data == null || data.length() == 0) {
            return false;
        }
        // Text lacking either colon makes substring throw; an empty prefix part yields one empty
        // prefix, which every tag starts with.
        int nameIndex = data.indexOf(":");
        logId = data.substring(0, nameIndex);
        data = data.substring(nameIndex + 1);
        enabledPrefixes.removeAllElements();
        nameIndex = data.indexOf(":");
        prefixList = data.substring(0, nameIndex);
        data = data.substring(nameIndex + 1);
        // Example: GPS,NET becomes the two prefixes GPS and NET.
        while (true) {
            int separatorIndex = prefixList.indexOf(",");
            if (separatorIndex == -1) {
                break;
            }
            enabledPrefixes.addElement(prefixList.substring(0, separatorIndex));
            prefixList = prefixList.substring(separatorIndex + 1);
        }
        enabledPrefixes.addElement(prefixList);
        expiryTime = Long.parseLong(data);
        return true;
    }

    public static void startSession(String request) {
        // The last colon splits off a day count, so 7:GPS:3 is stored as 7:GPS: plus now + 3 *
        // 86400000 ms, the long multiply avoiding int overflow.
        int colonIndex = request.lastIndexOf(':');
        String name = request.substring(0, colonIndex);
        int days = Integer.parseInt(request.substring(colonIndex + 1));
        long expiresAt = System.currentTimeMillis() + days * 86400000L;
        AppDataStore.saveText(logRequestStore, name + ":" + String.valueOf(expiresAt));
    }

    private static synchronized String readRecords() {
        RecordStore store = null;
        try {
            // Opened without create, so a missing store throws and null is returned; records join
            // in enumeration order.
            store = RecordStore.openRecordStore(logStore, false);
            StringBuffer allRecords = new StringBuffer();
            for (RecordEnumeration en = store.enumerateRecords(null, null, false); en.hasNextElement();) {
                byte[] record = en.nextRecord();
                if (null != record) {
                    allRecords.append(new String(record));
                }
            }
            return allRecords.toString();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    private synchronized void writeRecords(String logs) {
        int recordSize = logs.getBytes().length;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(logStore, true);
            // A chunk larger than the free space, or a store already at 10000 bytes, first
            // triggers sendLogs, then the store is deleted and reopened empty.
            if (recordSize > store.getSizeAvailable() || store.getSize() >= 10000) {
                storageFull = true;
                sendLogs();
                store.closeRecordStore();
                deleteStoredLogs();
                store = RecordStore.openRecordStore(logStore, true);
            }
            store.addRecord(logs.getBytes(), 0, recordSize);
            // Deleted only after addRecord succeeds, and only the written length, so a failure
            // keeps the text and later appends stay.
            logBuffer.delete(0, logs.length());
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    private boolean matchesPrefix(String tag) {
        if (enabledPrefixes == null || enabledPrefixes.size() == 0) {
            return false;
        }
        for (int i = 0; i < enabledPrefixes.size(); i++) {
            String prefix = (String) enabledPrefixes.elementAt(i);
            if (tag.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private boolean isEnabledFor(String tag) {
        if (logId.equals("-1")) {
            return false;
        }
        return matchesPrefix(tag);
    }

    public final void execute() throws Exception {
        if (!scheduled) {
            return;
        }
        if (logBuffer.length() > 0) {
            writeRecords(logBuffer.toString());
        }
        // The buffer is cleared even if the write failed.
        logBuffer.delete(0, logBuffer.length());
        stopping = true;
        sendLogs();
    }

    public final void onResult(int resultCode) {
        // 64 is success; 65 is a retry, sleeping 20 s between attempts and resetting the count at
        // 5.
        if (resultCode == 64) {
            if (stopping) {
                clearAll();
            } else if (!storageFull) {
                deleteStoredLogs();
            }
            scheduled = false;
            retryCount = 0;
        } else if (resultCode == 65) {
            retryCount++;
            if (retryCount >= 5) {
                retryCount = 0;
            } else {
                FixedMath.sleep(20000L);
            }
        }
    }

    public final long onRequestFailed(TxNode node, int errorCode) {
        return 0;
    }

    public final void onTick(long timestamp) throws Exception {
    }
}
