/*
 * Builds a request tree, sends it through RequestManager with the handler itself as the
 * StreamVisitor, then turns the reply into handler fields and listener callbacks. sendRequest
 * clears the reply fields and puts the type and arguments into one message node under a new root.
 * It appends device description records and optional GPS fixes, then stores the root in rootRecord
 * and sets sent. visitPair reads option records through dispatchOptions and calls listener.saveAll
 * when one of them set hasExtensions. It then calls the subclass's parseResponse and reports the
 * returned status to the listener as a failure or a result.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base for request handlers. It builds a request tree and sends it through RequestManager with
 * itself as the visitor. It then turns the reply into fields and listener callbacks, with
 * subclasses decoding the reply in parseResponse.
 */
public abstract class BaseHandler implements StreamVisitor {
    /**
     * Gets the failure, result and status callbacks, each skipped when this is null; saveAll is
     * called inside a try that drops any exception.
     */
    public DataSyncBase listener;
    /**
     * Source of every string and number in the device description records, so it must be non-null
     * whenever sendRequest runs.
     */
    public DeviceInfo info;
    /**
     * Status 2 is a value visitPair reports as failure, so a handler counts as failed until
     * parseResponse returns something else.
     */
    public int status = 2;
    /**
     * Type of the current request; reset puts back 103 and sendRequest then writes the real type.
     */
    public int messageType = 103;
    /**
     * Set by most option records in dispatchOptions; when true, visitPair calls
     * listener.saveAll(this) before parseResponse.
     */
    public boolean hasExtensions = false;

    public Hashtable pendingRecords;
    public Hashtable extraTable;
    public String loginName;
    public String loginPassword;
    public String loginExtra;
    public Vector recentStops;
    public Vector favorites;
    public boolean resetRequested;
    public String rulesCity;
    public int[] rulesMask;
    public int[] rulesOffset;
    public byte[] rulesCombo;
    public int[][] rulesMatrix;
    public String prefix;
    public String mode;
    /**
     * Created on the first id 32 record that NavigationHandler declines during a scan; null means
     * none were kept.
     */
    public Vector deferredRecords = null;
    public TxNode catTree;
    public String catTreeKey;
    public String hotspotText;
    public TxNode importNode;
    public String menuKey;
    public TxNode menuNode = null;
    public String name;
    public TxNode settings;
    public int[] tableIds;
    public String[] tableNames;
    public String[][] menuTable;
    public String roadColorsKey;
    public TxNode roadColors;
    public String polygonColorsKey;
    public TxNode polygonColors;
    public String otherColorsKey;
    public TxNode otherColors;
    public String trafficRuleKey;
    public TxNode trafficRuleNode;
    public TxNode serverResourceNode;
    public TxNode serverParamNode;
    public String sessionUrl;
    public TxNode audioRecord;
    public TxNode updateNode;
    public TxNode finalRecord;
    /**
     * Root of the last tree built by sendRequest, handed to NavigationHandler for id 0 and id 32
     * records.
     */
    public TxNode rootRecord;
    /**
     * Set by sendRequest; visitPair calls parseResponse only while it is true and checks it again
     * before any callback.
     */
    public boolean sent;

    /**
     * rawData and version are filled only by applyParameter, which runs for id 115 records.
     */
    public byte[] rawData;
    public int[] version;
    public String userId;
    // read by DataSyncBase.saveAll; no option record sets them
    public TxNode audioNode, colorNode;
    public String colorKey;

    /**
     * Clears reply state before each send. listener, info, rootRecord, sent, hotspotText,
     * rulesMask, rulesOffset, version and rawData keep their values; sendRequest sets
     * rootRecord and sent itself.
     */
    public void reset() {
        this.status = 2;
        this.messageType = 103;
        this.hasExtensions = false;
        this.pendingRecords = null;
        this.extraTable = null;
        this.loginName = null;
        this.loginPassword = null;
        this.recentStops = null;
        this.favorites = null;
        this.resetRequested = false;
        this.rulesCity = null;
        this.rulesCombo = null;
        this.rulesMatrix = null;
        this.deferredRecords = null;
        this.catTree = null;
        this.catTreeKey = null;
        this.importNode = null;
        this.menuKey = null;
        this.menuNode = null;
        this.name = null;
        this.tableIds = null;
        this.tableNames = null;
        this.settings = null;
        this.menuTable = null;
        this.roadColorsKey = null;
        this.roadColors = null;
        this.polygonColorsKey = null;
        this.polygonColors = null;
        this.otherColorsKey = null;
        this.otherColors = null;
        this.trafficRuleKey = null;
        this.trafficRuleNode = null;
        this.sessionUrl = null;
        this.prefix = null;
        this.mode = null;
        this.loginExtra = null;
        this.serverResourceNode = null;
        this.serverParamNode = null;
        this.userId = null;
        this.audioRecord = null;
        this.updateNode = null;
        this.finalRecord = null;
    }

    /**
     * Neither argument is checked; every sendRequest path dereferences deviceInfo when it builds
     * the description records.
     */
    public BaseHandler(DataSyncBase base, DeviceInfo deviceInfo) {
        this.listener = base;
        this.info = deviceInfo;
    }

    /**
     * Shorthand with no nodes and no GPS fixes; a null args array gives a message node holding
     * only the type value.
     */
    public final void sendRequest(int type, String[] args) {
        sendRequest(type, args, null, null, 0);
    }

    /**
     * Static, and acts on the RequestManager queue only; no handler field changes.
     */
    public static void initLibrary() {
        RequestManager.clearQueue();
    }

    /**
     * Builds the same tree as the five-argument form, but first adds each intArgs entry as a value
     * after the type value; strings still go in as messages and nodes as children.
     */
    public final void sendRequest(int type, int[] intArgs, String[] strArgs, TxNode[] nodes, GpsManager gpsManager, int gpsType) {
        // reset must come first: it restores status 2 and clears option fields from the previous
        // reply, and its messageType of 103 is replaced on the next line.
        reset();
        this.messageType = type;

        TxNode root = new TxNode();
        TxNode msgNode = new TxNode();
        root.addChild(msgNode);
        msgNode.addValue(type);

        if (null != intArgs) {
            for (int k = 0; k < intArgs.length; k += 1) {
                msgNode.addValue(intArgs[k]);
            }
        }
        if (strArgs != null) {
            for (int k = 0; k < strArgs.length; k += 1) {
                msgNode.addMessage(strArgs[k]);
            }
        }
        if (nodes != null) {
            for (int k = 0; k < nodes.length; k += 1) {
                msgNode.addChild(nodes[k]);
            }
        }
        // The fix record is added under root, next to msgNode rather than inside it; a gpsType of
        // 0 or less or a null manager adds none.
        if (gpsType > 0 && gpsManager != null) {
            appendToMessage(root, gpsManager.getRecentFixes(gpsType));
        }

        // Type 199 gets only short 86 and 82 records built here, the 82 record lacking the three
        // trailing messages buildPacketList adds, and no 83, 87 or 85 records.
        if (type != 199) {
            Vector dataNodes = buildPacketList();
            if (dataNodes != null) {
                for (int k = 0; k < dataNodes.size(); k += 1) {
                    msgNode.addChild((TxNode) dataNodes.elementAt(k));
                }
            }
        } else {
            TxNode n86 = new TxNode();
            n86.addValue(86);
            n86.addMessage(this.info.getCachedId());
            n86.addMessage(this.info.getPlatformCode());
            n86.addMessage(this.info.getSecondaryId());
            n86.addMessage("0");
            n86.addMessage(this.info.getCachedCode());
            msgNode.addChild(n86);

            TxNode n82 = new TxNode();
            n82.addValue(82);
            n82.addMessage(this.info.getOperatorName());
            n82.addMessage(this.info.getPlatformName());
            n82.addMessage(this.info.getVersion());
            n82.addMessage(this.info.getCarrier());
            msgNode.addChild(n82);
        }

        // rootRecord and sent are set only once the tree is complete, just before the send, since
        // visitPair reads sent and passes rootRecord on.
        this.rootRecord = root;
        this.sent = true;
        RequestManager.sendDefault(root, this);
    }

    /**
     * Target of the two-argument shorthand; it matches the six-argument form except that it has no
     * integer arguments.
     */
    public final void sendRequest(int type, String[] strArgs, TxNode[] nodes, GpsManager gpsManager, int gpsType) {
        reset();
        this.messageType = type;

        TxNode root = new TxNode();
        TxNode msgNode = new TxNode();
        root.addChild(msgNode);
        msgNode.addValue(type);

        if (strArgs != null) {
            for (int k = 0; k < strArgs.length; k += 1) {
                msgNode.addMessage(strArgs[k]);
            }
        }
        if (nodes != null) {
            for (int k = 0; k < nodes.length; k += 1) {
                msgNode.addChild(nodes[k]);
            }
        }
        if (gpsType > 0 && gpsManager != null) {
            appendToMessage(root, gpsManager.getRecentFixes(gpsType));
        }

        if (type != 199) {
            Vector dataNodes = buildPacketList();
            if (dataNodes != null) {
                for (int k = 0; k < dataNodes.size(); k += 1) {
                    msgNode.addChild((TxNode) dataNodes.elementAt(k));
                }
            }
        } else {
            TxNode n86 = new TxNode();
            n86.addValue(86);
            n86.addMessage(this.info.getCachedId());
            n86.addMessage(this.info.getPlatformCode());
            n86.addMessage(this.info.getSecondaryId());
            n86.addMessage("0");
            n86.addMessage(this.info.getCachedCode());
            msgNode.addChild(n86);

            TxNode n82 = new TxNode();
            n82.addValue(82);
            n82.addMessage(this.info.getOperatorName());
            n82.addMessage(this.info.getPlatformName());
            n82.addMessage(this.info.getVersion());
            n82.addMessage(this.info.getCarrier());
            msgNode.addChild(n82);
        }

        this.rootRecord = root;
        this.sent = true;
        RequestManager.sendDefault(root, this);
    }

    // Device and client description records attached to ordinary requests.
    private Vector buildPacketList() {
        // Returns five records in the fixed order 86, 82, 83, 87, 85, each tagged by its first
        // value; each one reads info, so a null info fails here.
        Vector nodes = new Vector();

        TxNode n86 = new TxNode();
        n86.addValue(86);
        n86.addMessage(this.info.getCachedId());
        n86.addMessage(this.info.getPlatformCode());
        n86.addMessage(this.info.getSecondaryId());
        n86.addMessage("0");
        n86.addMessage(this.info.getCachedCode());
        nodes.addElement(n86);

        TxNode n82 = new TxNode();
        n82.addValue(82);
        n82.addMessage(this.info.getOperatorName());
        n82.addMessage(this.info.getPlatformName());
        n82.addMessage(this.info.getVersion());
        n82.addMessage(this.info.getCarrier());
        n82.addMessage("");
        n82.addMessage("");
        n82.addMessage("MAP");
        nodes.addElement(n82);

        TxNode n83 = new TxNode();
        n83.addValue(83);
        n83.addValue(this.info.getConfigFour());
        n83.addValue(this.info.getConfigFive());
        n83.addValue(this.info.getDefaultFlag());
        n83.addValue(this.info.getConfigOne());
        nodes.addElement(n83);

        TxNode n87 = new TxNode();
        n87.addValue(87);
        n87.addMessage(this.info.getImageInventory());
        n87.addMessage(this.info.getAudioInventory());
        // Numbers are joined to an empty string so that this record carries only messages, keeping
        // every field in one ordered list.
        n87.addMessage("" + this.info.getScreenHeight());
        n87.addMessage("" + this.info.getScreenWidth());
        n87.addMessage(this.info.getCatTreeVersion());
        n87.addMessage(this.info.getPrefDataKey());
        n87.addMessage(this.info.getMenuVersion());
        n87.addMessage(this.info.getCurrentName());
        n87.addMessage(this.info.getAirport());
        n87.addMessage("" + this.info.getFakeTrafficFlag());
        n87.addMessage("" + this.info.getFakeTrafficFlag());
        n87.addMessage("1.0");
        n87.addMessage("");
        n87.addMessage("");
        n87.addMessage("");
        n87.addMessage("");
        n87.addMessage("");
        n87.addMessage("");
        n87.addMessage("");
        n87.addMessage("" + this.info.getCityVersion());
        n87.addMessage("" + this.info.getCurrentVersion());
        n87.addMessage("1.0");
        n87.addMessage("");
        n87.addMessage(this.info.getParamVersion());
        n87.addMessage(this.info.getResourceVersion());
        nodes.addElement(n87);

        TxNode n85 = new TxNode();
        n85.addValue(85);
        n85.addMessage(this.info.getRulesCity());
        n85.addMessage(this.info.getRoadColorsName());
        n85.addMessage(this.info.getPolygonColorsName());
        n85.addMessage(this.info.getOtherColorsName());
        n85.addMessage(this.info.getTrafficRule());
        n85.addMessage(this.info.getAudioVersion());
        nodes.addElement(n85);

        return nodes;
    }

    /**
     * Visitor callback for the reply. flags 1 ends the call with no callback at all; a null
     * request or any other non-zero flag goes to onRequestFailed with the flag as the status. Only
     * flags 0 reaches option handling and parseResponse.
     */
    public void visitPair(TxNode request, TxNode response, int flags) throws Exception {
        if (flags == 1) {
            return;
        }
        if (request == null || flags != 0) {
            if (null != this.listener) {
                this.listener.onRequestFailed(response, flags);
            }
            return;
        }

        // Option records are read from the request argument, and they must be applied before
        // saveAll and parseResponse so that both see the new fields.
        dispatchOptions(request);

        // saved stays true when no record set hasExtensions or when saveAll throws; only a false
        // return from saveAll skips parseResponse and both callbacks.
        boolean saved = true;
        if (this.hasExtensions) {
            try {
                saved = this.listener.saveAll(this);
            } catch (Exception e) {
                // silently ignored
            }
        }

        // If parseResponse throws, status stays 2 and is reported as a failure.
        this.status = 2;
        if (saved && this.sent) {
            try {
                this.status = parseResponse(request, response);
            } catch (Exception e) {
                // silently ignored
            }
            // sent is read again after parseResponse, so a parseResponse that clears it suppresses both
            // callbacks.
            if (this.sent) {
                // Status 2 and 6 count as failure; every other value, including 0, goes to
                // onResult, and any exception thrown from onResult is dropped.
                if (this.status == 2 || this.status == 6) {
                    if (null != this.listener) {
                        this.listener.onRequestFailed(response, this.status);
                    }
                } else if (null != this.listener) {
                    try {
                        this.listener.onResult(this.status);
                    } catch (Exception e) {
                        // silently ignored
                    }
                }
            }
        }
    }

    // The first value of each child record selects which option it carries.
    private void dispatchOptions(TxNode node) {
        if (node == null) {
            return;
        }
        // Children are handled in order and those without values are skipped. A later child with
        // the same id overwrites what an earlier one set, except id 32, which accumulates in
        // deferredRecords.
        int count = node.getChildCount();
        for (int k = 0; count > 0 && k < count; k += 1) {
            TxNode child = node.getChild(k);
            if (null != child && child.getValueCount() > 0) {
                int optId = (int) child.getValue(0);
                // Ids without a case fall through the switch and change nothing.
                switch (optId) {
                    // When NavigationHandler accepts the record, the scan stops and no later child
                    // is read; a declined record has no other effect.
                    case 0:
                        if (NavigationHandler.getInstance().handleResponse(this.rootRecord, this, child)) {
                            return;
                        }
                        break;

                    // Each child becomes an Address; a record with no children leaves recentStops
                    // null rather than an empty Vector.
                    case 27:
                        this.hasExtensions = true;
                        if (child.getChildCount() > 0) {
                            this.recentStops = new Vector();
                            for (int j = 0; j < child.getChildCount(); j += 1) {
                                TxNode rec = child.getChild(j);
                                this.recentStops.addElement(Address.fromNode(rec));
                            }
                        }
                        break;

                    // Message 0 is the tree key and child 0 the tree. hotspotText changes only
                    // when a second message exists, and reset does not clear it, so text from an
                    // earlier reply can remain.
                    case 31:
                        this.hasExtensions = true;
                        this.catTreeKey = child.getMessage(0);
                        if (child.getMessageCount() > 1) {
                            this.hotspotText = child.getMessage(1);
                        }
                        this.catTree = child.getChild(0);
                        break;

                    // Only children NavigationHandler declines are queued in deferredRecords. A handled
                    // one ends the scan as in case 0.
                    case 32:
                        if (NavigationHandler.getInstance().handleResponse(this.rootRecord, this, child)) {
                            return;
                        }
                        this.hasExtensions = true;
                        if (this.deferredRecords == null) {
                            this.deferredRecords = new Vector();
                        }
                        this.deferredRecords.addElement(child);
                        break;

                    // Entries are keyed by getValue1 boxed as an Integer, and only those with a
                    // non-empty binary payload are kept. A repeated key keeps the last payload,
                    // and a record with no kept entries still leaves an empty table.
                    case 33:
                        this.hasExtensions = true;
                        this.pendingRecords = new Hashtable();
                        for (int j = 0; child.getChildCount() > 0 && j < child.getChildCount(); j += 1) {
                            TxNode entry = child.getChild(j);
                            if (entry.binary != null && entry.binary.length > 0) {
                                this.pendingRecords.put(new Integer(entry.getValue1()), entry.binary);
                            }
                        }
                        break;

                    // Built the same way as case 33, but into extraTable.
                    case 34:
                        this.hasExtensions = true;
                        this.extraTable = new Hashtable();
                        int entryCount = child.getChildCount();
                        for (int j = 0; entryCount > 0 && j < entryCount; j += 1) {
                            TxNode entry = child.getChild(j);
                            if (entry.binary != null && entry.binary.length > 0) {
                                this.extraTable.put(new Integer(entry.getValue1()), entry.binary);
                            }
                        }
                        break;

                    // The credentials come from the record's first child, not from the record's
                    // own messages.
                    case 37:
                        this.hasExtensions = true;
                        TxNode data = child.getChild(0);
                        this.loginName = data.getMessage(0);
                        this.loginPassword = data.getMessage(1);
                        this.loginExtra = data.getMessage(2);
                        data.getMessage(3);
                        break;

                    // Carries no data; it only sets resetRequested and hasExtensions.
                    case 41:
                        this.hasExtensions = true;
                        this.resetRequested = true;
                        break;

                    // Ids 42 and 46 store nothing, but their presence alone makes visitPair call
                    // saveAll.
                    case 42:
                        this.hasExtensions = true;
                        break;

                    case 46:
                        this.hasExtensions = true;
                        break;

                    // Built like case 27, but into favorites.
                    case 52:
                        this.hasExtensions = true;
                        if (child.getChildCount() > 0) {
                            this.favorites = new Vector();
                            for (int j = 0; j < child.getChildCount(); j += 1) {
                                TxNode rec = child.getChild(j);
                                this.favorites.addElement(Address.fromNode(rec));
                            }
                        }
                        break;

                    // Keeps the whole record and uses its first message as the key, in the same
                    // way as the color records 152 to 154.
                    case 56:
                        this.hasExtensions = true;
                        this.trafficRuleKey = child.getMessage(0);
                        this.trafficRuleNode = child;
                        break;

                    case 101:
                        this.hasExtensions = true;
                        this.importNode = child;
                        break;

                    case 102:
                        this.hasExtensions = true;
                        this.menuKey = child.getMessage(0);
                        this.menuNode = child.getChild(0);
                        break;

                    // Only a record that has a child sets hasExtensions, so an empty one does not
                    // trigger saveAll.
                    case 113:
                        if (child.getChildCount() > 0) {
                            this.hasExtensions = true;
                            this.audioRecord = child.getChild(0);
                        }
                        break;

                    // The first child goes to applyParameter with id 64, the only id it acts on,
                    // which fills version and rawData.
                    case 115:
                        this.hasExtensions = true;
                        this.userId = child.getMessage(0);
                        TxNode paramNode = child.getChild(0);
                        applyParameter(64, paramNode);
                        break;

                    // Values 1 and 2 set a static offset in GpsManager at once; this case leaves
                    // hasExtensions alone, so on its own it never triggers saveAll.
                    case 130:
                        GpsManager.setSourceOffset((int) child.getValue(1), (int) child.getValue(2));
                        break;

                    // Stores the whole record and its first message as name, then fills three
                    // parallel arrays indexed by child position, with tableIds taking each entry's
                    // first value.
                    case 150:
                        this.hasExtensions = true;
                        this.name = child.getMessage(0);
                        this.settings = child;
                        // Each entry's message 0 is its name and the rest are its values. Messages
                        // {"a","x","y"} give tableNames[j] "a" and menuTable[j] {"x","y"}; an
                        // entry with one message gets an empty array.
                        int tableCount = child.getChildCount();
                        this.tableIds = new int[tableCount];
                        this.tableNames = new String[tableCount];
                        this.menuTable = new String[tableCount][];
                        for (int j = 0; j < tableCount; j += 1) {
                            TxNode tEntry = child.getChild(j);
                            this.tableIds[j] = (int) tEntry.getValue(0);
                            this.tableNames[j] = tEntry.getMessage(0);
                            int valueCount = Math.max(0, tEntry.getMessageCount() - 1);
                            this.menuTable[j] = new String[valueCount];
                            for (int m = 1; m <= valueCount; m += 1) {
                                this.menuTable[j][m - 1] = tEntry.getMessage(m);
                            }
                        }
                        break;

                    case 152:
                        this.hasExtensions = true;
                        this.roadColorsKey = child.getMessage(0);
                        this.roadColors = child;
                        break;

                    case 153:
                        this.hasExtensions = true;
                        this.polygonColorsKey = child.getMessage(0);
                        this.polygonColors = child;
                        break;

                    case 154:
                        this.hasExtensions = true;
                        this.otherColorsKey = child.getMessage(0);
                        this.otherColors = child;
                        break;

                    case 155:
                        this.hasExtensions = true;
                        this.sessionUrl = child.getMessage(0);
                        break;

                    case 163:
                        // Ids 163, 164, 172 and 220 store the record whole, and nothing in this
                        // class reads inside it.
                        this.hasExtensions = true;
                        this.serverResourceNode = child;
                        break;

                    case 164:
                        this.hasExtensions = true;
                        this.serverParamNode = child;
                        break;

                    case 172:
                        this.hasExtensions = true;
                        this.updateNode = child;
                        break;

                    case 220:
                        this.hasExtensions = true;
                        this.finalRecord = child;
                        break;
                }
            }
        }
    }

    /**
     * Empty body, so this callback changes no handler state.
     */
    public void visitPairFlagged(TxNode request, TxNode response, int flags, boolean hasContent) throws Exception {
    }

    /**
     * Replaces the first root child whose first value is 51 with a new 51 record holding the
     * fixes. A null or empty vector returns at once and leaves any old 51 record in place.
     */
    public static void appendToMessage(TxNode root, Vector fixVector) {
        if (fixVector == null || fixVector.size() <= 0) {
            return;
        }
        if (root != null && root.getChildCount() > 0) {
            for (int k = 0; k < root.getChildCount(); k += 1) {
                TxNode child = root.getChild(k);
                if (child.getValue(0) == 51) {
                    root.removeChild(k);
                    break;
                }
            }
        }

        TxNode gpsNode = new TxNode();
        root.addChild(gpsNode);
        gpsNode.addValue(51);

        FixRecord first;
        // Value 1 is added after 51 only when element 0 is a valid FixRecord that is not copied;
        // the cast requires element 0 to be a FixRecord.
        if ((first = (FixRecord) fixVector.elementAt(0)).valid && !first.copied) {
            gpsNode.addValue(1);
        }

        // FixRecords are encoded, byte arrays are decoded from offset 0 and TxNodes are added as
        // they are; any other element, or a null result, is skipped.
        for (int k = 0; k < fixVector.size(); k += 1) {
            Object obj = fixVector.elementAt(k);
            TxNode child = null;
            if (obj instanceof FixRecord) {
                child = FixRecord.toMessage((FixRecord) obj);
            } else if (obj instanceof byte[]) {
                child = TxNode.decode((byte[]) obj, 0);
            } else if (obj instanceof TxNode) {
                child = (TxNode) obj;
            }
            if (child != null) {
                gpsNode.addChild(child);
            }
        }
    }

    /**
     * Returns the status visitPair reports: 2 or 6 count as failure, anything else goes to
     * onResult, and a thrown exception leaves the status at 2.
     */
    public abstract int parseResponse(TxNode requestNode, TxNode responseNode) throws Exception;

    /**
     * Only endIndex reaches the listener; startIndex is not used.
     */
    public final void onProgress(int startIndex, int endIndex) throws Exception {
        if (this.listener != null) {
            this.listener.onStatus(endIndex);
        }
    }

    /**
     * Acts only on id 64. version[0] stays 0, and messages 1 and 2 fill version[1] and version[2],
     * so messages {"k","4","7","9"} give {0,4,7}. A non-numeric message makes parseInt throw
     * NumberFormatException.
     */
    public final void applyParameter(int paramId, TxNode node) {
        if (paramId != 64) {
            return;
        }
        this.version = new int[3];
        if (node.getMessageCount() > 0) {
            for (int k = 1; k < node.getMessageCount() && k < this.version.length; k += 1) {
                this.version[k] = Integer.parseInt(node.getMessage(k));
            }
        }
        this.rawData = node.binary;
    }
}
