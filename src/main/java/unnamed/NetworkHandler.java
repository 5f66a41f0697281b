/*
 * Passes outgoing payloads to a BatchSender and turns render and batch results into numeric
 * notifications for the listener screen. dispatchEvent reports tile and streaming flags, then
 * always hands the result to the MapView singleton, even when no listener is set. onResult, on
 * code 0, reads the sender's pendingResults and resultTypes by the same index, stores each entry
 * through SyncWorker by type, and then reports which kinds were seen. The listener field comes
 * from DataSyncBase. release drains the sender and clears the RequestManager queue.
 */
package unnamed;

import java.util.Vector;

public final class NetworkHandler extends DataSyncBase {

    /**
     * The sender is built with this handler; onResult reads its pendingResults and resultTypes as
     * parallel lists.
     */
    private BatchSender messageQueue = new BatchSender(this, DeviceInfo.getInstance());

    public NetworkHandler(NavScreen scr) {
        super(scr);
    }

    public final void dispatchEvent(SettingsData context, RenderResult result) {
        if (listener != null) {
            // Exactly one of 1001 or 1000 is always sent, then 1008 and 1009 are added
            // independently.
            if (result.tilesMissing) {
                listener.onChildResult(this, 1001);
            } else {
                listener.onChildResult(this, 1000);
            }
            if (result.isStreaming) {
                listener.onChildResult(this, 1008);
            }
            if (result.isReady) {
                listener.onChildResult(this, 1009);
            }
        }
        MapView.getInstance().update(context, result);
    }

    /**
     * priority is not read; every payload goes to the sender in the order given.
     */
    public final void submit(Vector payloads, int priority) {
        messageQueue.enqueueAll(payloads);
    }

    public final void onResult(int resultCode) {
        if (resultCode == 0) {
            try {
                // A success with no results stores nothing and is reported as 1004.
                if (messageQueue.pendingResults == null || messageQueue.pendingResults.size() == 0) {
                    if (listener != null) {
                        listener.onChildResult(this, 1004);
                    }
                    return;
                }
                boolean sawCache = false;
                boolean sawGeo = false;
                boolean sawOther = false;
                for (int i = 0; i < messageQueue.pendingResults.size(); i++) {
                    // Any exception here, from a cast or an index, is caught below, which ends the
                    // loop and skips all notifications for this batch.
                    int typeId = ((Integer) messageQueue.resultTypes.elementAt(i)).intValue();
                    if (typeId == 1239 || typeId == 1301) {
                        CacheRecord rec = (CacheRecord) messageQueue.pendingResults.elementAt(i);
                        SyncWorker.storeRecord(rec);
                        sawCache = true;
                    } else {
                        MapData entry = (MapData) messageQueue.pendingResults.elementAt(i);
                        // Type 1235 sets the flag passed to storeTile and is reported as 1003; any
                        // other non-cache type counts as 1002.
                        boolean flag = typeId == 1235;
                        if (flag) {
                            sawOther = true;
                        } else {
                            sawGeo = true;
                        }
                        SyncWorker.storeTile(entry, flag);
                    }
                }
                // Codes go out once per kind after the loop, not per entry: three 1239 records
                // plus one 1235 tile give 1005 then 1003.
                if (listener != null) {
                    if (sawCache) {
                        listener.onChildResult(this, 1005);
                    }
                    if (sawGeo) {
                        listener.onChildResult(this, 1002);
                    }
                    if (sawOther) {
                        listener.onChildResult(this, 1003);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Always returns 0 after reporting 1006; neither req nor errorCode is read.
     */
    public final long onRequestFailed(TxNode req, int errorCode) {
        if (listener != null) {
            listener.onChildResult(this, 1006);
        }
        return 0L;
    }

    public final void setListener(NavScreen scr) {
        listener = scr;
    }

    public final NavScreen getListener() {
        return listener;
    }

    public final void release() {
        messageQueue.drainQueue();
        RequestManager.clearQueue();
    }
}
