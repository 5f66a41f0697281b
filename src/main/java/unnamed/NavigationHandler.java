package unnamed;

import java.util.Vector;

/**
 * Singleton set by the last constructor call; getInstance returns null before any is built.
 */
public final class NavigationHandler extends BaseHandler
{
    private TxNode pendingRequest;
    private BaseHandler owner;
    private static NavigationHandler instance;
    public Vector pathNodes = null;
    public int routeIndex = 0;
    
    public NavigationHandler(final DataSyncBase curView, final DeviceInfo parentView) {
        super(curView, parentView);
        NavigationHandler.instance = this;
    }
    
    public static NavigationHandler getInstance() {
        return NavigationHandler.instance;
    }
    
    /**
     * Returns true when this handler takes over the request; otherwise it marks baseHandler
     * sent and returns false.
     */
    public final boolean handleResponse(final TxNode txNode, final BaseHandler baseHandler, final TxNode txNode2) {
        long n = -1L;
        long n2 = -1L;
        final int n3;
        // Exactly two values with 187 as the second go straight to the current view.
        if ((n3 = txNode2.getValueCount()) == 2 && txNode2.getValue(1) == 187L) {
            this.handleReply(txNode, baseHandler, txNode2);
            return true;
        }
        if (n3 < 2 || txNode2.getMessageCount() < 1) {
            baseHandler.sent = true;
            return false;
        }
        final long value = txNode2.getValue(0);
        final long value2 = txNode2.getValue(1);
        if (n3 == 2) {
            baseHandler.sent = true;
            return false;
        }
        if (n3 >= 4) {
            n = txNode2.getValue(2);
            n2 = txNode2.getValue(3);
        }
        else if (32L == value && 47L == value2) {
            n2 = txNode2.getValue(2);
            n = 65L;
        }
        if (value == 0L || value == 32L) {
            if (n == 65L && n2 == 1L) {
                this.startRequest(txNode, baseHandler, txNode2.getMessage(0));
                return true;
            }
        }
        if (value == 0L && value2 == 210L) {
            this.startRequest(txNode, baseHandler, txNode2.getMessage(0));
            return true;
        }
        baseHandler.sent = true;
        return false;
    }
    
    /**
     * Drops the saved request and owner before sending 210.
     */
    public final void clearPending() {
        this.pendingRequest = null;
        this.owner = null;
        this.sendRequest(210, (String[])null);
    }
    
    private void startRequest(final TxNode pendingRequest, final BaseHandler owner, final String s) {
        this.pendingRequest = pendingRequest;
        (this.owner = owner).sent = false;
        this.request(s);
    }
    
    public final void request(final String s) {
        RequestManager.send(new TxNode(), this, s, 9999999);
    }
    
    /**
     * Re-sends the saved request for its owner; does nothing unless both are set.
     */
    public final void finish() {
        if (this.pendingRequest != null && this.owner != null) {
            this.owner.sent = true;
            this.sent = false;
            RequestManager.sendDefault(this.pendingRequest, this.owner);
        }
    }
    
    private void handleReply(final TxNode pendingRequest, final BaseHandler owner, final TxNode txNode) {
        // A NavigationHandler owner is never saved, so finish cannot re-send to itself.
        if (!(owner instanceof NavigationHandler)) {
            this.pendingRequest = pendingRequest;
            this.owner = owner;
            owner.sent = false;
        }
        this.listener.onRequest(txNode);
    }
    
    public final int parseResponse(final TxNode txNode, final TxNode txNode2) {
        if (txNode == null) {
            return 6;
        }
        if (txNode.getChildCount() > 0) {
            for (int i = 0; i < txNode.getChildCount(); ++i) {
                final TxNode child = txNode.getChild(i);
                child.getValue0();
                this.messageType = child.getValue1();
                this.status = child.getValue2();
                // Status 185 resumes the saved request and stops the scan.
                if (this.status == 185) {
                    this.finish();
                    break;
                }
                this.pathNodes = new Vector(child.getMessageCount());
                for (int j = 0; j < child.getMessageCount(); ++j) {
                    this.pathNodes.addElement(child.getMessage(j));
                }
                // Status 182 uses value 3 as routeIndex, or 1 when more than two messages exist,
                // otherwise 0.
                if (this.status == 182) {
                    this.routeIndex = 0;
                    if (child.getValueCount() > 3) {
                        this.routeIndex = (int)child.getValue(3);
                    }
                    else if (child.getMessageCount() > 2) {
                        this.routeIndex = 1;
                    }
                }
            }
        }
        return this.status;
    }
    
    public final int getStatus() {
        // Returns -1 when there is no owner or the owner is a NavigationHandler.
        return (this.owner == null || this.owner instanceof NavigationHandler) ? -1 : this.owner.messageType;
    }
    
    static {
        NavigationHandler.instance = null;
    }
}
