/*
 * Intercepts replies meant for other handlers. Depending on an option node's values, it either
 * passes the option to the listener or takes over by sending its own request to a URL taken from
 * the option, remembering the original request and its owner. When the reply to that side request
 * reports status 185, finish resends the remembered request through RequestManager.sendDefault.
 * The most recently constructed instance is kept as a static singleton.
 */
package unnamed;

import java.util.Vector;

public final class NavigationHandler extends BaseHandler
{
    /**
     * Original request held back while the side request runs; owner is the handler it belongs to,
     * and its sent flag stays cleared meanwhile.
     */
    private TxNode pendingRequest;
    private BaseHandler owner;
    private static NavigationHandler instance;
    public Vector pathNodes = null;
    public int routeIndex = 0;
    
    public NavigationHandler(final DataSyncBase model, final DeviceInfo deviceInfo) {
        super(model, deviceInfo);
        NavigationHandler.instance = this;
    }
    
    public static NavigationHandler getInstance() {
        return NavigationHandler.instance;
    }
    
    /**
     * Returns true when this handler takes over the request; otherwise it marks handler
     * sent and returns false.
     */
    public final boolean handleResponse(final TxNode request, final BaseHandler handler, final TxNode option) {
        long result = -1L;
        long resultFlag = -1L;
        final int valueCount;
        // Two values with 187 as the second always hand the option to the listener, whatever the
        // message count.
        if ((valueCount = option.getValueCount()) == 2 && option.getValue(1) == 187L) {
            this.handleReply(request, handler, option);
            return true;
        }
        if (valueCount < 2 || option.getMessageCount() < 1) {
            handler.sent = true;
            return false;
        }
        final long optionId = option.getValue(0);
        final long code = option.getValue(1);
        // Id and code only, with no result pair: the owner proceeds normally.
        if (valueCount == 2) {
            handler.sent = true;
            return false;
        }
        // e.g. the three values [32, 47, 1] set result 65 and flag 1, so the handler takes over;
        // [0, 5, 65, 1] reaches the same branch through values 2 and 3.
        if (valueCount >= 4) {
            result = option.getValue(2);
            resultFlag = option.getValue(3);
        }
        else if (32L == optionId && 47L == code) {
            resultFlag = option.getValue(2);
            result = 65L;
        }
        if (optionId == 0L || optionId == 32L) {
            if (result == 65L && resultFlag == 1L) {
                this.startRequest(request, handler, option.getMessage(0));
                return true;
            }
        }
        if (optionId == 0L && code == 210L) {
            this.startRequest(request, handler, option.getMessage(0));
            return true;
        }
        handler.sent = true;
        return false;
    }
    
    public final void clearPending() {
        this.pendingRequest = null;
        this.owner = null;
        // Request type 210 is sent with null fields after the pending pair is dropped, so a later
        // finish does nothing.
        this.sendRequest(210, (String[])null);
    }
    
    private void startRequest(final TxNode pendingRequest, final BaseHandler owner, final String url) {
        this.pendingRequest = pendingRequest;
        (this.owner = owner).sent = false;
        this.request(url);
    }
    
    public final void request(final String url) {
        RequestManager.send(new TxNode(), this, url, 9999999);
    }
    
    public final void finish() {
        // Runs only when both are stored; the stored pair stays set afterwards.
        if (this.pendingRequest != null && this.owner != null) {
            this.owner.sent = true;
            this.sent = false;
            RequestManager.sendDefault(this.pendingRequest, this.owner);
        }
    }
    
    private void handleReply(final TxNode pendingRequest, final BaseHandler owner, final TxNode option) {
        // When the owner is this handler, nothing is stored, so its own requests are never
        // recorded as pending.
        if (!(owner instanceof NavigationHandler)) {
            this.pendingRequest = pendingRequest;
            this.owner = owner;
            owner.sent = false;
        }
        this.listener.onRequest(option);
    }
    
    public final int parseResponse(final TxNode root, final TxNode extra) {
        if (root == null) {
            return 6;
        }
        if (root.getChildCount() > 0) {
            for (int i = 0; i < root.getChildCount(); ++i) {
                final TxNode child = root.getChild(i);
                child.getValue0();
                this.messageType = child.getValue1();
                this.status = child.getValue2();
                // Status 185 ends the side request: the held request is resent and the remaining
                // children are skipped.
                if (this.status == 185) {
                    this.finish();
                    break;
                }
                // Each later child replaces pathNodes with its own messages, so the last child
                // that is not 185 wins.
                this.pathNodes = new Vector(child.getMessageCount());
                for (int j = 0; j < child.getMessageCount(); ++j) {
                    this.pathNodes.addElement(child.getMessage(j));
                }
                // Route index is value 3 when present, else 1 when there are more than two
                // messages, else 0.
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
        // With no children this returns the status from the previous parse.
        return this.status;
    }
    
    public final int getStatus() {
        // -1 when no foreign owner is held; otherwise the owner's last message type.
        return (this.owner == null || this.owner instanceof NavigationHandler) ? -1 : this.owner.messageType;
    }
    
    static {
        NavigationHandler.instance = null;
    }
}
