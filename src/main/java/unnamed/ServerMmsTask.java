package unnamed;

/**
 * Asks the server to send the map MMS through a RoutePage (request 135) and reports its outcome
 * to the parent screen.
 */
public final class ServerMmsTask extends DataSyncBase {
    private RoutePage mmsRequest;
    public String resultText;
    private boolean finished;

    public ServerMmsTask(NavScreen parent) {
        super(parent);
        this.resultText = null;
        this.finished = false;
        this.mmsRequest = new RoutePage(this, DeviceInfo.getInstance());
    }

    public final void sendMapMms(boolean hasRoute, int routeId, int mapZoom,
                                 Address sourceAddress, Address destAddress, String recipientList,
                                 String mmsBody, String mmsSubject) {
        // The request is recreated here in case it is null.
        if (this.mmsRequest == null) {
            this.mmsRequest = new RoutePage(this, DeviceInfo.getInstance());
        }

        // Reset on each send, so every shown request reports once.
        this.finished = false;
        this.mmsRequest.showRouteView(hasRoute, routeId, recipientList, mmsBody, mmsSubject,
                                 sourceAddress, destAddress, mapZoom,
                                 TextUtil.resources.screenWidth, TextUtil.resources.screenHeight);
    }

    @Override
    public final void onResult(int resultCode) {
        // A second reply for a request that has already reported is dropped.
        if (this.finished) {
            return;
        }

        // A reply of any other kind leaves finished false and reports nothing, so the task keeps
        // waiting.
        switch (this.mmsRequest.messageType) {
            // For kind 135, result 64 is reported as 17 and any other result as 18, once per shown
            // request; statusText is copied first in both cases.
            case 135:
                this.finished = true;
                if (resultCode == 64) {
                    this.resultText = this.mmsRequest.statusText;
                    this.parent.onChildResult(this, 17);
                } else {
                    this.resultText = this.mmsRequest.statusText;
                    this.parent.onChildResult(this, 18);
                }
            // Falling through from case 135 has no effect, because default only breaks.
            default:
                break;
        }
    }
}
