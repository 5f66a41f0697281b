package unnamed;

import java.util.Vector;

/**
 * Consumer that builds the two offset lines of a stroke of a given width.
 */
public abstract class LineStroke implements Consumer {
    public byte type;
    public Vector points;
    public int strokeWidth;

    /**
     * For type 3 the half-width is taken from type 2 when v exceeds 100, otherwise from type 3.
     * Other types use the full width minus 2, and types above 3 use type 0's width.
     */
    public LineStroke(int v, byte type) {
        points = new Vector();

        this.type = type;
        if (type == 3)
            strokeWidth = v > 100 ? (RoadPalette.roadWidthFor((byte) 2) >> 1)
                    : (RoadPalette.roadWidthFor((byte) 3) >> 1);
        else
            strokeWidth = (RoadPalette.roadWidthFor(type > 3 ? (byte) 0 : type)) - 2;
    }

    /**
     * Returns null if shape creation fails; any other failure returns a shape that may be only
     * partly filled. The shape keeps points itself, not a copy.
     */
    public final VectorHolder buildTile(
            GeometryFactory theObjects) {
        VectorHolder stroke = null;
        try {
            stroke = theObjects
                    .createListShape();
            stroke.dirty = false;
            stroke.kind = type;
            stroke.centerLine = points;
            computeOffsetLines(points, strokeWidth, stroke.leftLine, stroke.rightLine);
        } catch (Exception e) {
        }
        return stroke;
    }

    /**
     * Generates the left-side and right-side offset lines for a sequence of points
     * to create a line with a specific width.
     * 
     * @param geo_points
     *                       The central line points.
     * @param stroke_width
     *                       The desired width of the stroke.
     * @param outLeftLine
     *                       Output vector for left lines.
     * @param outRightLine
     *                       Output vector for right lines.
     */
    public static void computeOffsetLines(Vector geo_points, int stroke_width,
                                             Vector outLeftLine, Vector outRightLine) {

        // Fewer than two points produce no output lines.
        if (geo_points.size() < 2) {
            return;
        }

        // Duplicating the first and last points lets the end points use a one-sided neighbour as
        // the direction, so the three-point loop needs no special case for them.
        geo_points.insertElementAt(geo_points.elementAt(0), 0);
        geo_points.addElement(geo_points.elementAt(geo_points.size() - 1));

        int size = geo_points.size();
        for (int i = 1; i < size - 1; i++) {

            int[] p1 = (int[]) geo_points.elementAt(i - 1);
            int[] p2 = (int[]) geo_points.elementAt(i);
            int[] p3 = (int[]) geo_points.elementAt(i + 1);

            int x1 = p1[0];
            int y1 = p1[1];
            int x2 = p2[0];
            int y2 = p2[1];
            int x3 = p3[0];
            int y3 = p3[1];
            int dx = x3 - x1;
            int dy = y3 - y1;
            // r serves as the length of (dx,dy); zero means both neighbours coincide, so the
            // offset is zero.
            int r = FixedMath.hypot(dx, dy);
            int dx2;
            int dy2;
            if (r == 0) {
                dx2 = 0;
                dy2 = 0;
            } else {
                // Perpendicular offset of half the stroke width, e.g. width 10, dx=r gives dx2 =
                // 5.
                dx2 = stroke_width * dx / r >> 1;
                dy2 = stroke_width * dy / r >> 1;
            }

            int topX = x2 + dy2;
            int topY = y2 - dx2;

            int bottomX = x2 - dy2;
            int bottomY = y2 + dx2;

            int top[] = { topX, topY };
            int bottom[] = { bottomX, bottomY };

            outLeftLine.addElement(top);
            outRightLine.addElement(bottom);
        }

        // Removes the two sentinels, so the caller's vector ends unchanged.
        geo_points.removeElementAt(0);
        geo_points.removeElementAt(geo_points.size() - 1);

    }

    public abstract void draw(Object obj);
}
