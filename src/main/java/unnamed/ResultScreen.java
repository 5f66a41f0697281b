package unnamed;

/**
 * Saves city ids and PNG tiles when a kind 0x142 action ends with result 0x40 and both are
 * present.
 */
public final class ResultScreen extends DataSyncBase {

    private ProtocolMessenger actionState;
    public static final Object LOCK = new Object();

    public ResultScreen(NavScreen parent) {
        super(parent);
        this.actionState = new ProtocolMessenger(this, DeviceInfo.getInstance());
    }

    @Override
    public final void onResult(int value) {
        if (this.actionState.messageType == 0x142 && value == 0x40) {
            if (this.actionState.version != null && this.actionState.pngTiles != null) {
                AppDataStore.saveCitiesVersion(this.actionState.version);
                AppDataStore.savePngTiles(this.actionState.pngTiles);
            }
        }
    }

    @Override
    public final long onRequestFailed(TxNode request, int errorCode) {
        return -1L;
    }
}
