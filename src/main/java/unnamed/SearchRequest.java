package unnamed;

import java.util.Vector;

/**
 * The search model of SearchController. It sends the type-26 POI search through ResultList,
 * appends each page of PlaceRecords to the Vector under RESULTS_KEY, keeps the reply's count under
 * COUNT_KEY (above 0 while more pages remain) and tells the owner with onKey 6, or with 16 and the
 * server text under SearchController.messageKey.
 */
public final class SearchRequest extends DataSyncBase {
    public static final Object RESULTS_KEY = new Object();
    public static final Object COUNT_KEY = new Object();
    private ResultList request;
    private boolean stopped;

    public SearchRequest(NavScreen owner) {
        super(owner);
        this.request = new ResultList(this, DeviceInfo.getInstance());
    }

    public final void submit(String keyword, int categoryId, int limit, Address scope, int range, int pageSize, int offset) {
        // Cleared on each new search, so replies after an earlier stopSearch are delivered again.
        this.stopped = false;
        // submit leaves RESULTS_KEY as it is, so pages keep appending to that Vector until the
        // owner removes it.
        this.request.reset();
        this.request.sendRecord(keyword, categoryId, limit, scope, range, pageSize, offset);
    }

    /**
     * The search around a centre point; rawLimit has no field in the type-26 request.
     */
    public final void submitRanged(String keyword, int categoryId, int limit, int rawLimit, Address location, int range, int pageSize, int offset) {
        // A null location is sent as an empty Address, and rawLimit is not passed on.
        this.submit(keyword, categoryId, limit, location == null ? new Address() : location, range, pageSize, offset);
    }

    // A reply still on its way after this is dropped.
    public final void stopSearch() {
        this.stopped = true;
        BaseHandler.initLibrary();
    }

    public final void onResult(int code) {
        // Checked before the request's fields are read, so a stopped search never changes the
        // stored results or calls the owner.
        if (this.stopped) {
            return;
        }
        // 64 is the only success code; any other code reports the server text.
        if (code == 64) {
            Vector results = (Vector) this.get(RESULTS_KEY);
            if (results == null) {
                results = new Vector();
                this.put(RESULTS_KEY, results);
            }
            for (int i = 0; i < this.request.items.size(); i++) {
                results.addElement(this.request.items.elementAt(i));
            }
            this.put(COUNT_KEY, new Integer(this.request.first));
            this.context.onKey(this, 6);
        } else {
            this.put(SearchController.messageKey, this.request.text);
            this.context.onKey(this, 16);
        }
    }
}
