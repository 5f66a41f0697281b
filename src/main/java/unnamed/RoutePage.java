/*
 * Sends and reads route requests on top of BaseHandler. requestRoute sends command 123 with the
 * two names. showRouteView sends command 135 with view parameters and both addresses as nodes.
 * parseResponse scans the reply's children for those commands and records status, messageType,
 * pathInfo and statusText.
 */
package unnamed;

public final class RoutePage
extends BaseHandler {
    public String statusText;
    public Address pathInfo;

    public RoutePage(DataSyncBase model, DeviceInfo deviceInfo) {
        super(model, deviceInfo);
    }

    public final void reset() {
        super.reset();
        this.pathInfo = null;
        this.statusText = null;
    }

    public final void requestRoute(String fromName, String toName) {
        this.sendRequest(123, new String[]{fromName, toName});
    }

    public final void showRouteView(boolean fullRoute, int routeType, String fromName, String toName, String midName, Address fromAddress, Address toAddress, int mapLevel, int totalPages, int pageIndex) {
        // Numbers are sent as decimal strings, and pageIndex comes before totalPages, not in the
        // parameter order.
        String[] params = new String[]{fullRoute ? "VIEWSUMMARY" : "VIEWMAP", fromName, toName, midName, "" + mapLevel, "" + pageIndex, "" + totalPages, "" + routeType};
        if (toAddress == null) {
            // A missing destination is sent as an empty Address. fromAddress must be non-null,
            // because toNode is called on it.
            toAddress = new Address();
        }
        this.sendRequest(135, params, new TxNode[]{fromAddress.toNode(), toAddress.toNode()}, null, 0);
    }

    public final int parseResponse(TxNode root, TxNode extra) {
        try {
            int pathIndex;
            if (root == null) {
                // A null reply returns 6 without touching status.
                return 6;
            }
            if (root.getChildCount() > 0) {
                pathIndex = 0;
                while (true) {
                    int cmdType;
                    if (pathIndex >= root.getChildCount()) {
                        break;
                    }
                    TxNode node = root.getChild(pathIndex);
                    cmdType = node.getValue1();
                    int resultCode = node.getValue2();
                    if (cmdType == 123) {
                        this.status = resultCode;
                        this.messageType = cmdType;
                        // Example: a 123 node with result 64 but no child is passed over, so
                        // scanning goes on with status already 64. Results 65 and 74 both return
                        // 65.
                        if (node.getValueCount() >= 3) {
                            if (resultCode == 64) {
                                if (node.getChildCount() > 0) {
                                    this.pathInfo = Address.fromNode(node.getChild(0));
                                    return 64;
                                }
                            } else if (resultCode == 65 || resultCode == 74) {
                                if (node.getMessageCount() > 0) {
                                    this.statusText = node.getMessage(0);
                                }
                                return 65;
                            }
                        }
                    } else if (cmdType == 135) {
                        this.status = resultCode;
                        this.messageType = cmdType;
                        if (node.getMessageCount() > 0) {
                            this.statusText = node.getMessage(0);
                        }
                        // A 135 node always ends the scan, and its result is returned through
                        // status.
                        break;
                    }
                    ++pathIndex;
                }
            }
        }
        catch (Exception e) {
        }
        // Exceptions are swallowed, so the status returned may come from an earlier child or an
        // earlier call.
        return this.status;
    }
}
