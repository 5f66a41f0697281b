/*
 * Sends type-26 search requests in one of two shapes: keyword and address, or hash key and
 * coordinates. It parses a type-26 reply: status 64 yields a list of PlaceRecord objects plus two
 * counters from values 3 and 4, and any other status keeps only the first message as text. Callers
 * read items, first, second and text directly after parseResponse returns.
 */
package unnamed;

import java.util.Vector;

public final class ResultList extends BaseHandler
{
    public Vector items;
    public int first;
    public int second;
    public String text = "";
    
    public ResultList(final DataSyncBase model, final DeviceInfo deviceInfo) {
        super(model, deviceInfo);
    }
    
    public final void reset() {
        super.reset();
        this.items = null;
        this.first = 0;
        // text becomes null here although it starts as an empty string, so readers must handle
        // null.
        this.text = null;
    }
    
    /**
     * Sends type 26 with the keyword and five ints as decimal strings, plus the address as a single
     * node; categoryId is sent before limit, then range, pageSize and offset.
     */
    public final void sendRecord(final String keyword, final int categoryId, final int limit, final Address address, final int range, final int pageSize, final int offset) {
        this.sendRequest(26, new String[] { keyword, new StringBuffer().append("").append(categoryId).toString(), new StringBuffer().append("").append(limit).toString(), new StringBuffer().append("").append(range).toString(), new StringBuffer().append("").append(pageSize).toString(), new StringBuffer().append("").append(offset).toString() }, new TxNode[] { address.toNode() }, null, 0);
    }
    
    /**
     * Sends thirteen strings: hashKey, then the twelve ints as decimal text in parameter order,
     * with no node list; boundsH comes before boundsW.
     */
    public final void sendRecordExtended(final String hashKey, final int centerX, final int centerY, final int minX, final int minY, final int maxX, final int maxY, final int p2x, final int p2y, final int boundsH, final int boundsW, final int boundsX, final int boundsY) {
        this.sendRequest(26, new String[] { hashKey, new StringBuffer().append("").append(centerX).toString(), new StringBuffer().append("").append(centerY).toString(), new StringBuffer().append("").append(minX).toString(), new StringBuffer().append("").append(minY).toString(), new StringBuffer().append("").append(maxX).toString(), new StringBuffer().append("").append(maxY).toString(), new StringBuffer().append("").append(p2x).toString(), new StringBuffer().append("").append(p2y).toString(), new StringBuffer().append("").append(boundsH).toString(), new StringBuffer().append("").append(boundsW).toString(), new StringBuffer().append("").append(boundsX).toString(), new StringBuffer().append("").append(boundsY).toString() }, null, null, 0);
    }
    
    /**
     * Returns 6 when root is null, otherwise the status of the first type-26 child, or the
     * previous status when no such child exists.
     */
    public final int parseResponse(final TxNode root, final TxNode txNode) {
        if (null == root) {
            return 6;
        }
        if (root.getChildCount() > 0) {
            for (int i = 0; i < root.getChildCount(); ++i) {
                final TxNode child = root.getChild(i);
                // Children of other types are skipped, and the loop stops at the first type-26
                // child whatever its status.
                final int type = child.getValue1();
                final int status = child.getValue2();
                if (type == 26) {
                    this.messageType = type;
                    this.status = status;
                    if (64 == this.status) {
                        // Values 3 and 4 are narrowed to int; items becomes a new Vector, empty
                        // when there are no grandchildren, with one PlaceRecord per grandchild.
                        this.first = (int)child.getValue(3);
                        this.second = (int)child.getValue(4);
                        this.items = new Vector();
                        if (child.getChildCount() > 0) {
                            for (int j = 0; j < child.getChildCount(); ++j) {
                                this.items.addElement(new PlaceRecord(child.getChild(j)));
                            }
                        }
                        break;
                    }
                    // On other statuses items keeps its earlier value, and text is replaced only
                    // when a message exists; e.g. status 65 with no messages leaves the previous
                    // text.
                    if (child.getMessageCount() > 0) {
                        this.text = child.getMessage(0);
                    }
                    break;
                }
            }
        }
        return this.status;
    }
}
