package unnamed;

import java.util.Vector;

/**
 * The map tiles a view needs and the view's area in Mercator world units. The view is centred on
 * a point given as lat, lon (degrees times 100000); at level L one pixel is 2^L world units and a
 * tile is 64 pixels, as in TileProjection.projectPoint.
 */
public final class TileSet {
    public RangeSet tiles;
    private int left;
    private int top;
    private int right;
    private int bottom;

    public TileSet(int lat, int lon, int width, int height, int level) {
        // width >> 1 floors, so for odd widths the extra pixel falls on the right. Example: width
        // 240 at level 2 gives left = centre x - 480 and right = left + 960.
        this.left = MercatorProjection.lonToX(lon) - ((width >> 1) << level);
        this.top = MercatorProjection.latToY(lat) - ((height >> 1) << level);
        this.right = this.left + (width << level);
        this.bottom = this.top + (height << level);
        // One row per tile column, holding the range of tile rows; the ids pack the row index low
        // and the column index high, as MercatorProjection.unpackToPixels reads them.
        Vector columns = new Vector();
        // right and bottom are exclusive, so the last tile is the one holding right - 1. A view
        // ending exactly on a tile edge does not pull in the next tile.
        int firstRow = MercatorProjection.scaleDown(this.top, level);
        int lastRow = MercatorProjection.scaleDown(this.bottom - 1, level);
        for (int x = MercatorProjection.scaleDown(this.left, level); x <= MercatorProjection.scaleDown(this.right - 1, level); x++) {
            columns.addElement(new int[] { x, firstRow, lastRow });
        }
        this.tiles = new RangeSet(columns, GridSettings.SIZE_Z, level);
        this.tiles.useMercator = true;
    }

    /**
     * True when the lat, lon point lies outside the view; markers are placed only for points that
     * are not outside.
     */
    public final boolean contains(int[] point) {
        // getX is read as lat and getY as lon here and in lookup.
        int x = MercatorProjection.lonToX(point[1]);
        int y = MercatorProjection.latToY(point[0]);
        // The right and bottom edges count as outside.
        return x < this.left || x >= this.right || y < this.top || y >= this.bottom;
    }

    /**
     * Cuts a link into the runs of its points whose lines reach into the view, each run a Vector
     * of lat, lon pairs; null when no line of the link does.
     */
    public final Vector lookup(Contour link) {
        Vector runs = null;
        Vector run = null;
        int x0 = 0;
        int y0 = 0;
        // A link of fewer than two points returns null.
        for (int i = 0; i < link.pointCount(); i++) {
            int x1 = MercatorProjection.lonToX(link.getY(i));
            int y1 = MercatorProjection.latToY(link.getX(i));
            if (i > 0) {
                // A segment is kept when its bounding box overlaps the view, so a diagonal that
                // passes a corner can be kept without entering the view.
                if (Math.max(x0, x1) < this.left || Math.min(x0, x1) >= this.right
                        || Math.max(y0, y1) < this.top || Math.min(y0, y1) >= this.bottom) {
                    // A segment outside the view ends the run; the next overlapping one starts a
                    // new run.
                    run = null;
                } else {
                    if (run == null) {
                        run = new Vector();
                        // A new run begins with the segment's first point, so every run holds at
                        // least two points.
                        run.addElement(new int[] { link.getX(i - 1), link.getY(i - 1) });
                        if (runs == null) {
                            runs = new Vector();
                        }
                        runs.addElement(run);
                    }
                    run.addElement(new int[] { link.getX(i), link.getY(i) });
                }
            }
            x0 = x1;
            y0 = y1;
        }
        return runs;
    }

    /**
     * For each point of a line, adds the two points half of width to its left and to its right,
     * in that order; a line of fewer than two points adds nothing.
     */
    public static void subdivide(Vector points, int width, Vector out) {
        Vector leftSide = new Vector();
        Vector rightSide = new Vector();
        LineStroke.computeOffsetLines(points, width, leftSide, rightSide);
        // Output alternates left and right: L0, R0, L1, R1. This assumes rightSide is at least as
        // long as leftSide.
        for (int i = 0; i < leftSide.size(); i++) {
            out.addElement(leftSide.elementAt(i));
            out.addElement(rightSide.elementAt(i));
        }
    }
}
