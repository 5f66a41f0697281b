/*
 * Builds route requests and reads their replies into public fields. The send methods turn their
 * arguments into decimal-string fields and address nodes for request types 34, 32, 33, 38, 202 and
 * 206. parseResponse walks the reply's children once. Binary children marked 1234 or 1235 become
 * MapData records; children whose value 0 is 0 set messageType and status and are then dispatched
 * by type. Route types with status 64 or 68 go through readHeader, readSummary and readEntries to
 * fill routes, routeIndex, reply and count; status 72 fills names; types 203, 205, 207 and 208
 * fill type, flags, width, height, extra and payload.
 */
package unnamed;

import java.util.Vector;

public final class RouteParser extends BaseHandler
{
    /**
     * Message strings from a status-72 reply; replaced only when that reply has at least one
     * message.
     */
    public Vector names;
    /**
     * Third message of a type-38 summary, parsed as an int.
     */
    public int count;
    /**
     * One slot per child of the last type-15 entry; slots whose child is not marked 2 stay null,
     * so callers must check each one.
     */
    public SegmentList[] routes;
    public int routeIndex;
    /**
     * MapData built from binary 1234 or 1235 children; a new Vector on every parse of a root that
     * has children.
     */
    public Vector records;
    /**
     * Last type-18 entry child seen by readEntries.
     */
    public TxNode reply;
    /**
     * Binary from a type-55 status-64 child, or from the first grandchild of a status-64 reply of
     * type 203, 205, 207 or 208.
     */
    public byte[] payload = null;
    /**
     * type through extra are values 0 to 4 of that same grandchild, narrowed to int.
     */
    public int type;
    public int flags;
    public int width;
    public int height;
    public int extra;
    /**
     * Binary of a type-202 status-64 child; a later such child replaces it.
     */
    public byte[] blob;
    
    public RouteParser(final DataSyncBase curView, final DeviceInfo parentView) {
        super(curView, parentView);
        this.payload = null;
    }
    
    public final void reset() {
        super.reset();
        // routes, routeIndex and count are not cleared here and keep the previous reply's values.
        this.reply = null;
        this.names = null;
        this.payload = null;
        this.records = null;
        this.type = 0;
        this.flags = 0;
        this.width = 0;
        this.height = 0;
        this.extra = 0;
        this.blob = null;
    }
    
    /**
     * Builds the address list in order start, end, via when via is present, or start, end when it
     * is null; every entry must be non-null because toNode is called on each.
     */
    public final void sendTriple(final Address start, final Address end, final Address via, final int routeType) {
        final String[] fields = { new StringBuffer().append("").append(routeType).toString() };
        Address[] waypoints;
        if (via != null) {
            waypoints = new Address[3];
            waypoints[0] = start;
            waypoints[1] = end;
            waypoints[2] = via;
        }
        else {
            waypoints = new Address[2];
            waypoints[0] = start;
            waypoints[1] = end;
        }
        final TxNode[] requestNodes = new TxNode[waypoints.length];
        for (int i = 0; i < waypoints.length; ++i) {
            requestNodes[i] = waypoints[i].toNode();
        }
        this.sendRequest(34, fields, requestNodes, null, 0);
    }
    
    public final void sendWithLocation(final int routeIndex, final GpsManager gpsManager, final int gpsType) {
        // Type 32 sends routeIndex and then the manager's source index; the manager and gpsType
        // are passed on with no address nodes.
        this.sendRequest(32, new String[] { new StringBuffer().append("").append(routeIndex).toString(), new StringBuffer().append("").append(gpsManager.getSourceIndex()).toString() }, null, gpsManager, gpsType);
    }
    
    /**
     * With via the list is [start, via], without it [start]; the source count is sent before
     * routeType here, the reverse of sendWithLocation.
     */
    public final void sendWithMode(final Address start, final Address via, final int routeType, final GpsManager gpsManager, final int gpsType) {
        final String[] fields = { new StringBuffer().append("").append(gpsManager.getSourceIndex()).toString(), new StringBuffer().append("").append(routeType).toString() };
        Address[] waypoints;
        if (via != null) {
            waypoints = new Address[2];
            waypoints[0] = start;
            waypoints[1] = via;
        }
        else {
            waypoints = new Address[1];
            waypoints[0] = start;
        }
        final TxNode[] requestNodes = new TxNode[waypoints.length];
        for (int i = 0; i < waypoints.length; ++i) {
            requestNodes[i] = waypoints[i].toNode();
        }
        this.sendRequest(33, fields, requestNodes, gpsManager, gpsType);
    }
    
    public final void sendPair(final int routeCode, final int segmentIndex) {
        // Type 38 sends the route code and then the segment index; a reply child of type 38 is the
        // one readSummary takes count from.
        this.sendRequest(38, new String[] { new StringBuffer().append("").append(routeCode).toString(), new StringBuffer().append("").append(segmentIndex).toString() });
    }
    
    public final void sendCode(final int routeCode) {
        this.sendRequest(202, new String[] { new StringBuffer().append("").append(routeCode).toString() });
    }
    
    public final void sendFlag(final int event, final boolean navigating) {
        // The boolean goes out as the text true or false, as StringBuffer.append(boolean) writes
        // it.
        this.sendRequest(206, new String[] { new StringBuffer().append("").append(event).toString(), new StringBuffer().append("").append(navigating).toString() });
    }
    
    /**
     * Type 15 rebuilds routes with one slot per child; children whose first value is not 2 leave
     * their slot null.
     */
    private void readEntries(final TxNode txNode) {
        for (int i = 0; i < txNode.getChildCount(); ++i) {
            final TxNode child = txNode.getChild(i);
            switch (child.getValue0()) {
                case 15: {
                    final int selectedStart = (int)child.getValue(1);
                    child.getValue(3);
                    // A second type-15 child in the same node replaces the whole array built by
                    // the first.
                    this.routes = new SegmentList[child.getChildCount()];
                    for (int j = 0; j < child.getChildCount(); ++j) {
                        final TxNode routeNode = child.getChild(j);
                        switch ((int)routeNode.getValue(0)) {
                            case 2: {
                                this.routes[j] = SegmentList.read(routeNode);
                                // routeIndex keeps the last route whose startIndex equals the
                                // child's value 1; it is not reset when none matches.
                                if (this.routes[j].startIndex == selectedStart) {
                                    this.routeIndex = j;
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                case 18: {
                    // Keeps the last type-18 child in iteration order.
                    this.reply = child;
                    break;
                }
                case 8: {
                    child.getValue(1);
                    break;
                }
                case 156: {
                    child.getValue(1);
                    break;
                }
            }
        }
    }
    
    private void readSummary(final TxNode txNode) {
        this.readEntries(txNode);
        // count needs at least three messages; the first two are parsed only, so non-numeric text
        // there still throws NumberFormatException before count is set.
        if (txNode.getValue1() == 38) {
            Integer.parseInt(txNode.getMessage(0));
            Integer.parseInt(txNode.getMessage(1));
            this.count = Integer.parseInt(txNode.getMessage(2));
        }
    }
    
    private void readHeader(final TxNode txNode) {
        this.readSummary(txNode);
    }
    
    private void readNames(final TxNode txNode) {
        // With no messages the previous names list is kept.
        if (txNode.getMessageCount() > 0) {
            this.names = new Vector();
            for (int i = 0; i < txNode.getMessageCount(); ++i) {
                this.names.addElement(txNode.getMessage(i));
            }
        }
    }
    
    public final int parseResponse(final TxNode root, final TxNode txNode) {
        if (root == null) {
            return 6;
        }
        if (root.getChildCount() > 0) {
            // records is rebuilt only when the root has children; otherwise the previous list
            // stays.
            this.records = new Vector();
            entries:
            for (int i = 0; i < root.getChildCount(); ++i) {
                final TxNode child = root.getChild(i);
                // A binary child is kept as MapData with value 1 as the timestamp and value 2
                // narrowed to an int point count; without binary it adds nothing, and it is then
                // checked like any other child.
                if (child.getValue0() == 1235 || child.getValue0() == 1234) {
                    final byte[] binary = child.binary;
                    final long timestamp = child.getValue(1);
                    final int pointCount = (int)child.getValue(2);
                    if (binary != null) {
                        final MapData mapData = new MapData();
                        mapData.timestamp = timestamp;
                        mapData.pointCount = pointCount;
                        mapData.rawData = binary;
                        this.records.addElement(mapData);
                    }
                }
                if (0 == (int)child.getValue(0)) {
                    this.messageType = child.getValue1();
                    this.status = child.getValue2();
                    // Statuses 69 and 90 end parsing at once and keep any records already
                    // gathered.
                    if (this.status == 69 || this.status == 90) {
                        return this.status;
                    }
                    switch (this.messageType) {
                        case 55: {
                            // Every type-55 path stops the scan; only status 64 with binary sets
                            // payload, and the other cases leave payload as it was.
                            if (this.status == 64) {
                                if (child.binary != null) {
                                    this.payload = child.binary;
                                    break entries;
                                }
                                if (child.getMessageCount() > 0) {
                                    child.getMessage(0);
                                    break entries;
                                }
                                break entries;
                            }
                            else {
                                if (child.getMessageCount() > 0) {
                                    child.getMessage(0);
                                    break entries;
                                }
                                break entries;
                            }
                        }
                        case 33:
                        case 34:
                        case 38:
                        case 204:
                        case 206: {
                            // Statuses 64 and 68 read the route summary, 72 reads names and any
                            // other status is ignored; the scan continues in every case, so later
                            // children can overwrite messageType and status.
                            switch (this.status) {
                                case 64: {
                                    this.readHeader(child);
                                    continue;
                                }
                                case 68: {
                                    this.readHeader(child);
                                    continue;
                                }
                                case 72: {
                                    this.readNames(child);
                                    continue;
                                }
                            }
                            continue;
                        }
                        case 32:
                        case 31: {
                            // Handled the same way as the route types above.
                            switch (this.status) {
                                case 64: {
                                    this.readHeader(child);
                                    continue;
                                }
                                case 68: {
                                    this.readHeader(child);
                                    continue;
                                }
                                case 72: {
                                    this.readNames(child);
                                    continue;
                                }
                            }
                            continue;
                        }
                        case 205:
                        case 203:
                        case 207:
                        case 208: {
                            // Needs at least one grandchild, whose values and binary fill the
                            // fields; e.g. a type-205 child whose first grandchild holds [1, 0,
                            // 240, 320, 0] sets width 240 and height 320. Every branch here stops
                            // the scan.
                            if (this.status == 64) {
                                final TxNode infoNode = child.getChild(0);
                                this.type = (int)infoNode.getValue(0);
                                this.flags = (int)infoNode.getValue(1);
                                this.width = (int)infoNode.getValue(2);
                                this.height = (int)infoNode.getValue(3);
                                this.extra = (int)infoNode.getValue(4);
                                this.payload = infoNode.binary;
                                break entries;
                            }
                            if (child.getMessageCount() > 0) {
                                child.getMessage(0);
                                break entries;
                            }
                            break entries;
                        }
                        case 202: {
                            // Type 202 keeps scanning, so a later child can still change messageType
                            // and status.
                            if (this.status == 64 && child.binary != null) {
                                this.blob = child.binary;
                                continue;
                            }
                            if (child.getMessageCount() > 0) {
                                child.getMessage(0);
                                continue;
                            }
                            continue;
                        }
                    }
                }
            }
        }
        // Returns the last status seen; with an empty root that is the previous parse's status,
        // and 6 comes only from a null root.
        return this.status;
    }
}
