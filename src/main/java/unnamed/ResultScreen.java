/*
 * Runs a ProtocolMessenger for its parent screen. On a 0x142 message with result 0x40, it saves
 * the received version and PNG tiles when both are present.
 */
package unnamed;

public final class ResultScreen extends DataSyncBase {

    private ProtocolMessenger protocolMessenger;
    public static final Object LOCK = new Object();

    public ResultScreen(NavScreen parent) {
        super(parent);
        this.protocolMessenger = new ProtocolMessenger(this, DeviceInfo.getInstance());
    }

    @Override
    public final void onResult(int value) {
        if (this.protocolMessenger.messageType == 0x142 && value == 0x40) {
            if (this.protocolMessenger.version != null && this.protocolMessenger.pngTiles != null) {
                AppDataStore.saveCitiesVersion(this.protocolMessenger.version);
                AppDataStore.savePngTiles(this.protocolMessenger.pngTiles);
            }
        }
    }

    @Override
    public final long onRequestFailed(TxNode request, int errorCode) {
        // Every failure returns -1, whatever the request or code.
        return -1L;
    }
}
