package unnamed;

/**
 * Decoded map tile data: layers of points, labels, and coordinate helpers.
 */
public final class MapData {

    // Available tile sizes
    public static final int[] zoomSizes = {256, 512, 1024, 2048};

    public TreeNode[] layers;
    public TreeNode[] labels;
    public byte[] rawData;
    public long timestamp;
    public int pointCount;
    public byte version;

    // ---- Coordinate conversion utilities ----

    /**
     * Returns the X coordinate of the center of a packed tile.
     */
    public static long toPixelX(long encoded, int tileSize, int mapSize) {
        // The mapSize argument is passed to unpackX as its zoom, so the row stride is 18000000 /
        // mapSize; the half added on top moves the result from the column's edge to its middle.
        return unpackX(encoded, mapSize) + mapSize / 2;
    }

    /**
     * Returns the Y coordinate of the center of a packed tile.
     */
    public static long toPixelY(long encoded, int tileSize, int mapSize) {
        // Same as toPixelX on the row axis; tileSize plays no part in either result.
        return unpackY(encoded, mapSize) + mapSize / 2;
    }

    /**
     * Converts coordinates to tile grid indices.
     */
    public static int[] toTileCoords(long geoX, long geoY, int tileSize) {
        // The offsets make the inputs non-negative before dividing, so -9000000 maps to column 0
        // and -18000000 to row 0.
        geoX += 9000000L;
        geoY += 18000000L;
        // The cast binds before the division, so geoX is cut to int first; a shifted value beyond
        // the int range wraps before it is divided.
        int tileCol = (int) geoX / tileSize;
        int tileRow = (int) geoY / tileSize;
        return new int[]{tileCol, tileRow};
    }

    /**
     * Converts tile grid indices back to coordinates.
     */
    public static int[] fromTileCoords(int tileCol, int tileRow, int tileSize) {
        // Inverse of toTileCoords only down to tile granularity: this returns the tile's lower
        // corner, not the original point.
        return new int[]{tileCol * tileSize - 9000000, tileRow * tileSize - 18000000};
    }

    /**
     * Packs the tile that contains the given coordinates into one index.
     */
    public static long tileIndex(long geoX, long geoY, int zoom, int tileSize) {
        geoX += 9000000L;
        geoY += 18000000L;
        int tileCol = (int) geoX / tileSize;
        int tileRow = (int) geoY / tileSize;
        // tileSize is passed as packTile's zoom, so the row stride is 18000000 / tileSize, and the
        // zoom argument goes unused.
        return packTile(tileCol, tileRow, tileSize);
    }

    /**
     * Packs tile (column, row) into one long.
     * Formula: row * (18000000 / zoom) + col
     */
    public static long packTile(int col, int row, int zoom) {
        // Integer division: with zoom 256 the stride is 70312, so col must stay below the stride
        // for unpackX and unpackY to recover it.
        long rowStride = 18000000 / zoom;
        // row * rowStride is computed in long because rowStride is long; zoom 0 throws
        // ArithmeticException.
        return row * rowStride + col;
    }

    /**
     * Offsets the given value by rawCol * 1104183296.
     */
    public static long packRowCol(long rawRow, int rawCol) {
        // The multiplier is a long literal, so rawCol * 1104183296 cannot overflow int.
        return (long) rawRow + rawCol * 1104183296L;
    }

    /**
     * Returns the X coordinate of the column of a packed tile index.
     */
    public static long unpackX(long encoded, int zoom) {
        int rowStride = 18000000 / zoom;
        // With stride 70312 (zoom 256), encoded 140626 gives col 2 and row 2, so X is 512 -
        // 9000000.
        int col = (int) (encoded % rowStride);
        // col * zoom is computed in int before widening to long.
        return col * zoom - 9000000;
    }

    /**
     * Returns the Y coordinate of the row of a packed tile index.
     */
    public static long unpackY(long encoded, int zoom) {
        int rowStride = 18000000 / zoom;
        int row = (int) (encoded / rowStride);
        return row * zoom - 18000000;
    }

    // ---- Binary map data parsing ----

    /**
     * Decodes a point from the binary stream at the given offset.
     * Supports three encoding modes via the size parameter:
     * - size=4: 32-bit coordinates
     * - size=2: 16-bit coordinates
     * - size=1: 8-bit coordinates
     *
     * @param data   the raw byte buffer
     * @param offset starting byte offset
     * @param size   coordinate precision (1, 2, or 4 bytes)
     * @param refX   value added to X
     * @param refY   value added to Y
     * @return int[2] containing {x, y} coordinates
     */
    private static Object readPoint(byte[] data, int offset, int size, int refX, int refY) {
        // Bytes needed are two coordinates of size bytes each: 8, 4, or 2 for any other size.
        checkRange(data, offset, size == 4 ? 8 : (size == 2 ? 4 : 2));
        int[] pt = new int[2];

        if (size == 4) {
            pt[0] = FixedMath.readInt32(data, offset);
            pt[1] = FixedMath.readInt32(data, offset + 4);
        } else if (size == 2) {
            // The casts keep 16-bit values signed, so deltas can be negative.
            pt[0] = (short) FixedMath.readInt16(data, offset);
            pt[1] = (short) FixedMath.readInt16(data, offset + 2);
        } else {
            // Java bytes are signed, so 8-bit coordinates range from -128 to 127.
            pt[0] = data[offset];
            pt[1] = data[offset + 1];
        }

        pt[0] += refX;
        pt[1] += refY;
        return pt;
    }

    /**
     * Parses the full binary map tile data.
     * Format:
     * - Byte 0: coordinate size in bytes
     * - Byte 1: number of layers
     * - Layer records, then a string table
     * - Labels section at the end
     *
     * @param data            raw tile bytes
     * @param boundsX         value added to every X coordinate
     * @param boundsY         value added to every Y coordinate
     * @return parsed MapData or null if empty/invalid
     */
    public static MapData parse(byte[] data, int boundsX, int boundsY) {
        // Anything up to three bytes holds no layer data and yields null.
        if (data == null || data.length <= 3) return null;

        byte version = data[0];
        // A negative layer count would make the array allocation throw, so it is refused here
        // instead.
        if (data[1] < 0) return null;
        MapData result = new MapData();
        result.version = version;
        result.layers = new TreeNode[data[1]];

        int pos = 2;

        try {
            // Read string table (shared across all layers)
            java.util.Vector strings = readStrings(data);

            // Parse each layer
            for (int i = 0; i < result.layers.length; i++) {
                result.layers[i] = new TreeNode();
                // Each layer starts where the previous one ended, so layers must be read in order.
                pos = readLayer(data, pos, result.layers[i], strings, version, boundsX, boundsY);
            }

            // Parse labels section
            pos = findLabelsOffset(data);
            parseLabels(data, pos, result, boundsX, boundsY);
        } catch (IllegalArgumentException e) {
            return null;
        }

        return result;
    }

    /**
     * Ensures that len bytes starting at offset lie within data.
     */
    private static void checkRange(byte[] data, int offset, int len) {
        // Written as offset > length - len so that offset + len cannot overflow.
        if (offset < 0 || len < 0 || offset > data.length - len) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Parses label data from the labels section of the tile.
     */
    private static void parseLabels(byte[] data, int offset, MapData result, int boundsX, int boundsY) {
        // A tile without a labels section leaves labels null.
        if (offset >= data.length) return;

        checkRange(data, offset, 2);
        byte pointByteSize = data[offset++];
        byte labelCount = data[offset++];
        if (labelCount < 0) throw new IllegalArgumentException();
        result.labels = new TreeNode[labelCount];

        for (int i = 0; i < labelCount; i++) {
            result.labels[i] = new TreeNode();

            // Skip two fields of pointByteSize bytes and one more byte
            offset += pointByteSize;
            offset += pointByteSize;
            offset += 1;

            // Read label text
            checkRange(data, offset, 1);
            byte textLen = data[offset++];
            checkRange(data, offset, textLen);
            try {
                // The decoded text is thrown away; only the offset moves, and only when decoding
                // succeeds.
                new String(data, offset, textLen, "UTF-8");
                offset += textLen;
            } catch (java.io.UnsupportedEncodingException e) {
                // ignore
            }
        }
    }

    /**
     * Calculates the byte offset where the labels section begins,
     * right after the string table.
     */
    private static int findLabelsOffset(byte[] data) {
        int offset = findLayersOffset(data);
        checkRange(data, offset, 1);
        // This count is the string table count from readStrings, so the loop skips every string.
        int layerCount = data[offset++];

        for (int i = 0; i < layerCount; i++) {
            checkRange(data, offset, 1);
            int nameLen = data[offset++];
            offset += nameLen;
        }
        return offset;
    }

    /**
     * Calculates the byte offset where the layer records end
     * and the string table begins.
     */
    private static int findLayersOffset(byte[] data) {
        int offset = 0;
        int version = data[offset++];
        int layerCount = data[offset++];

        for (int i = 0; i < layerCount; i++) {
            // Skips the same five header bytes that readLayer reads before the point count.
            offset += 5; // kind(1) + unused(3) + labelIndex(1)
            checkRange(data, offset, 1);
            // Points take version bytes per coordinate, two coordinates each, matching readLayer's
            // step of 2 * version.
            int pointByteSize = version * data[offset++];
            offset += pointByteSize * 2;
        }
        return offset;
    }

    /**
     * Reads the string table (shared string pool) from the tile.
     */
    private static java.util.Vector readStrings(byte[] data) {
        int offset = findLayersOffset(data);
        checkRange(data, offset, 1);
        int strCount = data[offset++];
        // A negative count would make the Vector constructor throw.
        if (strCount < 0) throw new IllegalArgumentException();
        java.util.Vector strings = new java.util.Vector(strCount);

        for (int i = 0; i < strCount; i++) {
            checkRange(data, offset, 1);
            byte len = data[offset++];
            // A negative length fails the check, so a corrupt entry aborts parsing.
            checkRange(data, offset, len);
            try {
                strings.addElement(new String(data, offset, len, "UTF-8"));
                offset += len;
            } catch (java.io.UnsupportedEncodingException e) {
                // skip
            }
        }
        return strings;
    }

    /**
     * Reads a single layer from the binary stream.
     * Layer format:
     * - kind (1 byte)
     * - unused (3 bytes)
     * - labelIndex (1 byte, 0xFF = none)
     * - pointCount (1 byte)
     * - points (version * 2 bytes each, parsed via readPoint)
     */
    private static int readLayer(byte[] data, int offset, TreeNode layer,
                                  java.util.Vector strings, int version, int boundsX, int boundsY) {
        checkRange(data, offset, 6);
        layer.kind = data[offset++];
        offset++; // unused
        offset += 2; // unused

        byte labelIdx = data[offset++];
        // Only non-negative indices inside the table set a title; the 0xFF check is already
        // covered by labelIdx >= 0, since the byte is signed.
        if (labelIdx != (byte) 0xFF && labelIdx >= 0 && labelIdx < strings.size()) {
            layer.title = (String) strings.elementAt(labelIdx);
        }

        byte ptCount = data[offset++];
        // A negative point count is rejected rather than read as an empty layer.
        if (ptCount < 0) throw new IllegalArgumentException();
        layer.children = new java.util.Vector(ptCount);

        for (int j = 0; j < ptCount; j++) {
            // version is taken as the coordinate width, so it must be 1, 2 or 4 as readPoint
            // expects.
            layer.children.addElement(readPoint(data, offset, version, boundsX, boundsY));
            offset += 2 * version;
        }

        return offset;
    }
}
