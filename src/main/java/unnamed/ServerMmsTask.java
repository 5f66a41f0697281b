package unnamed;

/**
 * Wraps a RoutePage and reports its outcome to the parent screen.
 */
public final class ServerMmsTask extends DataSyncBase {
    private RoutePage dialog;
    public String resultText;
    private boolean finished;

    public ServerMmsTask(NavScreen parent) {
        super(parent);
        this.resultText = null;
        this.finished = false;
        this.dialog = new RoutePage(this, DeviceInfo.getInstance());
    }

    public final void showDialog(boolean enabled, int selectedIndex, int routeNodeId,
                                 Address sourceAddress, Address destAddress, String hint,
                                 String entryInfo, String streetInfo) {
        // The dialog is recreated here in case it is null.
        if (this.dialog == null) {
            this.dialog = new RoutePage(this, DeviceInfo.getInstance());
        }

        this.finished = false;
        this.dialog.showRouteView(enabled, selectedIndex, hint, entryInfo, streetInfo,
                                 sourceAddress, destAddress, routeNodeId,
                                 TextUtil.resources.screenWidth, TextUtil.resources.screenHeight);
    }

    @Override
    public final void onResult(int resultCode) {
        if (this.finished) {
            return;
        }

        switch (this.dialog.messageType) {
            // For kind 135, result 64 is reported as 17 and any other result as 18, once per shown
            // dialog; statusText is copied first in both cases.
            case 135:
                this.finished = true;
                if (resultCode == 64) {
                    this.resultText = this.dialog.statusText;
                    this.parent.onChildResult(this, 17);
                } else {
                    this.resultText = this.dialog.statusText;
                    this.parent.onChildResult(this, 18);
                }
            // Falling through from case 135 has no effect, because default only breaks.
            default:
                break;
        }
    }

    static {
        new Object();
        new Object();
    }
}
