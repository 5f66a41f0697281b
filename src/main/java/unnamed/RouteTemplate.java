/*
 * Holds a table of TilePoint offsets for a 3- or 4-segment layout, plus a cursor and an offset of
 * minus half the segment count. After segmentCount changes, rebuildSegments must be called. It
 * recreates the table and cursor for 3 or 4 segments; for other counts it keeps the old table and
 * cursor but still recomputes the offset.
 */
package unnamed;

public final class RouteTemplate {
    public int segmentCount = 3;
    public int offset = 0;
    public int cursor = 0;
    public TilePoint[] segments;

    public RouteTemplate() {
        this.cursor = -1;
        this.segments = new TilePoint[3];

        for (int i = 0; i < this.segments.length; ++i) {
            this.segments[i] = new TilePoint();
        }

        this.segments[0].tileX = 0;
        this.segments[0].tileY = 1;
        this.segments[1].tileX = -1;
        this.segments[1].tileY = 3;
        this.segments[2].tileX = 0;
        this.segments[2].tileY = 1;
        // For three segments this is -(3 >> 1) = -1, and for four it is -2, so after a rebuild the
        // cursor and the offset start equal.
        this.offset = -(this.segmentCount >> 1);
    }

    public final void rebuildSegments() {
        int i;
        if (this.segmentCount == 3) {
            this.cursor = -1;
            this.segments = new TilePoint[3];

            for (i = 0; i < this.segments.length; ++i) {
                this.segments[i] = new TilePoint();
            }

            this.segments[0].tileX = 0;
            this.segments[0].tileY = 1;
            this.segments[1].tileX = -1;
            this.segments[1].tileY = 3;
            this.segments[2].tileX = 0;
            this.segments[2].tileY = 1;
        } else if (this.segmentCount == 4) {
            // Both tables are symmetric, the first entry mirroring the last, and the cursor starts
            // at minus half the count.
            this.cursor = -2;
            this.segments = new TilePoint[4];

            for (i = 0; i < this.segments.length; ++i) {
                this.segments[i] = new TilePoint();
            }

            this.cursor = -2;
            this.segments[0].tileX = -1;
            this.segments[0].tileY = 2;
            this.segments[1].tileX = -2;
            this.segments[1].tileY = 4;
            this.segments[2].tileX = -2;
            this.segments[2].tileY = 4;
            this.segments[3].tileX = -1;
            this.segments[3].tileY = 2;
        }

        this.offset = -(this.segmentCount >> 1);
    }
}
