/*
 * Drives one NavigationHandler session and reports each outcome to the context by calling
 * onChildResult with itself and a mode number. setFilter starts a request, and onResult turns
 * session codes into modes, copying the session's path nodes into items for codes 180 to 183.
 * onRequest parses the node's binary with HtmlParser into selected and reports mode 5, and
 * onRequestFailed reports mode 4.
 */
package unnamed;

import java.util.Vector;

public final class PanelState
extends DataSyncBase {
    public static int pendingCount = 0;
    private NavigationHandler session;
    public int mode;
    public Vector items = null;
    public Page selected;

    public PanelState(NavScreen owner) {
        super(owner);
        this.session = new NavigationHandler(this, DeviceInfo.getInstance());
    }

    public final void onResult(int code) {
        int mode;
        switch (code) {
            case 180: {
                this.items = this.session.pathNodes;
                mode = 0;
                break;
            }
            case 181: {
                this.items = this.session.pathNodes;
                mode = 1;
                break;
            }
            case 182: {
                this.items = this.session.pathNodes;
                // Only code 182 updates the mode field, taking the session's route index; the
                // local mode declared above is what gets reported.
                this.mode = this.session.routeIndex;
                mode = 2;
                break;
            }
            case 183: {
                this.items = this.session.pathNodes;
                mode = 3;
                break;
            }
            // Any other code reports 4 and leaves items unchanged.
            default: {
                mode = 4;
            }
        }
        this.context.onChildResult(this, mode);
    }

    public final void setFilter(String query) {
        this.session.request(query);
    }

    public final boolean hasSelection() {
        // True whenever the session status is anything but -1.
        if (this.session.getStatus() != -1) {
            return true;
        }
        return false;
    }

    public final void refresh() {
        this.session.finish();
    }

    public final long onRequestFailed(TxNode node, int code) {
        if (node != null) {
            this.context.onChildResult(this, 4);
        }
        return 0;
    }

    public final void release() {
        if (this.session != null) {
            BaseHandler.initLibrary();
        }
    }

    public final void onRequest(TxNode node) {
        HtmlParser parser = node.getMessageCount() > 0 ? new HtmlParser(node.getMessage(0)) : new HtmlParser();
        parser.parse(node.binary);
        this.selected = parser.page;
        this.context.onChildResult(this, 5);
    }
}
