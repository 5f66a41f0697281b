package unnamed;

/**
 * Static access to the map view state held by TileProjection: its level, heading and centre.
 */
public final class MapState {
    /**
     * Reads and writes go straight to the static field, and setLevel applies no range check.
     */
    public static int getLevel() {
        return TileProjection.zoomIndex;
    }

    public static void setLevel(int level) {
        TileProjection.zoomIndex = level;
    }

    public static void setHeading(int heading) {
        TileProjection.projection.setHeading(heading);
    }

    /**
     * lat and lon are in degrees times 100000.
     */
    public static void setCenter(int lat, int lon) {
        // The third argument is the CacheRecord.enabled flag as it stands at each call.
        TileProjection.projection.setPosition(lat, lon, CacheRecord.enabled);
    }
}
