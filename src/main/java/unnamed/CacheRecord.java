package unnamed;

public final class CacheRecord {
    /**
     * The tile sizes of the zoom levels in use: gridTileSizes, or blockSizes for Mercator tiles.
     */
    public static int[] sizeTable = new int[]{64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384};
    public static final int[] gridTileSizes = new int[]{100, 200, 400, 800, 1600, 3200, 6400, 12800, 25600};
    public static final int[] blockSizes = new int[]{64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, 2097152};
    public static int tilePixelSize = 100;
    public static boolean enabled = false;
    public long timestamp;
    public int size;
    public int offset;
    public int flags;
    public byte[] data;

    /**
     * The current time is read but not stored, so timestamp stays 0.
     */
    public CacheRecord() {
        System.currentTimeMillis();
        this.data = null;
    }
}
