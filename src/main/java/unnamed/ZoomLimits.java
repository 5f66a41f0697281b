package unnamed;

/**
 * Zoom bounds of the route map: level 0 up to the last tile size the renderer uses for it
 * (CacheRecord.blockSizes, chosen while SettingsData.mercatorTiles is set).
 */
public final class ZoomLimits {
    public static int minZoom = 0;
    /**
     * Fixed when the class initialises; an empty blockSizes would make this -1.
     */
    public static int maxZoom = CacheRecord.blockSizes.length - 1;
}
