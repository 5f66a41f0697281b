/*
 * Scanline polygon filler kept as a single shared instance. The shape's vertices are copied into
 * the points array, and each edge is walked one scanline at a time. Its x crossings are inserted
 * into sorted per-row linked lists built from a reused node pool, and spans between successive
 * crossing pairs are then drawn. reset must be called with the target size before any fill,
 * because it allocates rowLists. fillPolygon takes a closed vertex list, and fillShape takes a
 * band made from a left line followed by the reversed right line. Spans use drawLine, or drawRGB
 * from a colour-filled row buffer in fill-only mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PolygonFiller {
    /**
     * Created eagerly. All callers share this object and every buffer it holds.
     */
    private static PolygonFiller instance = new PolygonFiller();
    public int width;
    public int height;
    public int[] rowBuffer;
    /**
     * Positions of the x and y values inside each int[] coordinate taken from a shape's vectors.
     */
    public static int xIndex = 0;
    public static int yIndex = 1;
    // Polygon vertices, stored in 24.8 fixed point
    public ScanPoint[] points = null;
    /**
     * Grows in steps of 200 in ensurePointCapacity. Existing ScanPoint objects are kept and reused
     * between fills.
     */
    public int pointCapacity = 400;
    public int nodeCapacity = 400;
    public static int nodeGrowth = 200;
    /**
     * Nodes are recycled: fillEdges sets nodeCount to 0 at the start of each fill, so the previous
     * fill's lists are overwritten in place.
     */
    public EdgeNode[] nodePool = null;
    public int nodeCount = 0;
    // Per scanline: sorted list of edge crossings (x values)
    public EdgeNode[] rowLists = null;
    /**
     * Scratch endpoints of the current edge in whole pixels, ordered so upperPoint has the smaller
     * y.
     */
    public ScanPoint upperPoint = new ScanPoint();
    public ScanPoint lowerPoint = new ScanPoint();

    private PolygonFiller() {
        this.initArrays();
    }

    private void initArrays() {
        this.points = new ScanPoint[this.pointCapacity];
        int i = 0;
        while (i < this.pointCapacity) {
            this.points[i] = new ScanPoint();
            ++i;
        }
        this.nodePool = new EdgeNode[this.nodeCapacity];
        i = 0;
        while (i < this.nodeCapacity) {
            this.nodePool[i] = new EdgeNode();
            ++i;
        }
    }

    /**
     * Rebuilds both arrays at their current capacities if either is null. Only this check is
     * synchronized; fills themselves use the shared buffers without locking.
     */
    public static synchronized PolygonFiller getInstance() {
        int hasPoints = instance.points != null ? 1 : 0;
        int hasPool = instance.nodePool != null ? 1 : 0;
        if (hasPoints == 0 || hasPool == 0) {
            instance.initArrays();
        }
        return instance;
    }

    /**
     * A new rowLists array is needed because clearNodeRange and addEdgePoint index it by row up to
     * height.
     */
    public final void reset(int width, int height) {
        this.width = width;
        this.height = height;
        this.rowLists = new EdgeNode[height];
        // The next fill-only fill sizes the row buffer to the new width.
        this.rowBuffer = null;
    }

    /**
     * The flag passed here is the caller's fillOnly. Without it, drawLine draws x1..x2 inclusive.
     * With it, drawRGB copies x2-x1 pixels from the start of rowBuffer with alpha processing. For
     * example, x1=10 and x2=4 are swapped and draw 6 pixels starting at x=4.
     */
    private void drawSpan(Graphics graphics, int x1, int x2, int y, boolean smooth) {
        if (!smooth) {
            graphics.drawLine(x1, y, x2, y);
            return;
        }
        if (x2 < x1) {
            int tmp = x1;
            x1 = x2;
            x2 = tmp;
        }
        graphics.drawRGB(this.rowBuffer, 0, x2 - x1, x1, y, x2 - x1, 1, true);
    }

    public final void fillPolygon(MapShape polygon, Graphics graphics, int color, boolean smooth, boolean fillOnly) {
        int pointCount = 0;
        if (polygon == null || graphics == null || polygon.children == null || polygon.children.size() == 0) {
            return;
        }
        // One extra slot holds the repeated first vertex, so n vertices give n edges.
        pointCount = polygon.children.size() + 1;
        this.ensurePointCapacity(pointCount);
        int pi = 0;
        int i = 0;
        while (i < polygon.children.size()) {
            int[] coord = (int[])polygon.children.elementAt(i);
            // Shifting left by 8 overflows for coordinates of magnitude 2^23 or more. fillEdges
            // shifts right by 8 again, so the fractional bits are always zero here.
            this.points[pi].x = coord[xIndex] << 8;
            this.points[pi].y = coord[yIndex] << 8;
            ++pi;
            ++i;
        }
        // Close the polygon by repeating the first vertex
        int[] first = (int[])polygon.children.elementAt(0);
        this.points[pi].x = first[xIndex] << 8;
        this.points[pi].y = first[yIndex] << 8;
        this.fillEdges(pointCount, graphics, color, smooth, fillOnly);
        if (fillOnly) {
            return;
        }
        // Unless fillOnly is set, the outline is drawn on top in the current colour, joining each
        // listed vertex to the next one.
        i = 0;
        while (i < polygon.children.size() - 1) {
            int[] p1 = (int[])polygon.children.elementAt(i);
            int[] p2 = (int[])polygon.children.elementAt(i + 1);
            graphics.drawLine(p1[xIndex], p1[yIndex], p2[xIndex], p2[yIndex]);
            ++i;
        }
    }

    private void fillEdges(int pointCount, Graphics graphics, int color, boolean smooth, boolean fillOnly) {
        // Old crossings are discarded and the node pool is reused from index 0.
        clearNodeRange(this.rowLists, 0, this.height);
        this.nodeCount = 0;
        int i = 0;
        while (i < pointCount - 1) {
            if (this.points[i].y < this.points[i + 1].y) {
                this.upperPoint.x = this.points[i].x >> 8;
                this.upperPoint.y = this.points[i].y >> 8;
                this.lowerPoint.x = this.points[i + 1].x >> 8;
                this.lowerPoint.y = this.points[i + 1].y >> 8;
            } else {
                this.upperPoint.x = this.points[i + 1].x >> 8;
                this.upperPoint.y = this.points[i + 1].y >> 8;
                this.lowerPoint.x = this.points[i].x >> 8;
                this.lowerPoint.y = this.points[i].y >> 8;
            }
            // Edges are stroked only when smooth is set and fillOnly is not; the non-short-circuit
            // & still needs both flags.
            if (smooth & !fillOnly) {
                graphics.drawLine(this.upperPoint.x, this.upperPoint.y, this.lowerPoint.x, this.lowerPoint.y);
            }
            // Horizontal edges add no crossings; their endpoints are covered by the neighbouring
            // edges.
            if (this.upperPoint.y != this.lowerPoint.y) {
                // Walk the edge scanline by scanline with a fixed-point x step
                int x = this.upperPoint.x << 8;
                // The x step per row in 1/256 pixel. Example: upper (0,0) and lower (10,4) give
                // step 2560/4 = 640, so rows 1, 2 and 3 get x = 2, 5 and 7. Row 4, the lower end,
                // is left to the next edge, so a shared vertex is counted once.
                int step = (this.lowerPoint.x - this.upperPoint.x << 8) / (this.lowerPoint.y - this.upperPoint.y);
                int y = this.upperPoint.y + 1;
                this.addEdgePoint(this.upperPoint.x, this.upperPoint.y);
                // Rows at or past height are not walked. Rows above 0 are walked but discarded by
                // addEdgePoint.
                while (y < this.height && y < this.lowerPoint.y) {
                    x += step;
                    this.addEdgePoint(x >> 8, y);
                    ++y;
                }
            }
            ++i;
        }
        this.fillSpans(graphics, color, smooth, fillOnly);
    }

    // Inserts x into the sorted crossing list of scanline y
    private void addEdgePoint(int x, int y) {
        EdgeNode temp;
        // Crossings outside the target rows are ignored.
        if (y < 0 || y >= this.height) {
            return;
        }
        // Equal values are kept rather than merged. Two edges leaving one top vertex give a pair
        // of equal crossings, so the pairing in fillSpans stays even.
        if (this.rowLists[y] == null) {
            temp = this.allocNode();
            temp.value = x;
            this.rowLists[y] = temp;
            return;
        }
        EdgeNode prev = this.rowLists[y];
        if (x < prev.value) {
            temp = this.allocNode();
            temp.value = x;
            temp.next = prev;
            this.rowLists[y] = temp;
            return;
        }
        EdgeNode cursor = prev;
        while (cursor.next != null && x > cursor.next.value) {
            cursor = cursor.next;
        }
        // Both branches allocate a node; only the middle insert must link the rest of the list,
        // since allocNode already nulls next.
        if (cursor.next == null) {
            temp = this.allocNode();
            temp.value = x;
        } else {
            temp = this.allocNode();
            temp.value = x;
            temp.next = cursor.next;
        }
        cursor.next = temp;
    }

    // Draws spans between consecutive pairs of crossings on each scanline
    private void fillSpans(Graphics graphics, int color, boolean smooth, boolean fillOnly) {
        // In fill-only mode each span is drawn with drawRGB from a row buffer prefilled with the
        // colour, so width must be set before the first call. A smooth span's middle row reaches
        // one pixel past either end, so a span across the whole width needs width+1 entries.
        if (fillOnly) {
            // Allocated only after reset has cleared it, but refilled with the colour on every
            // fill because the colour can change between calls.
            if (this.rowBuffer == null) {
                this.rowBuffer = new int[this.width + 1];
            }
            int k = 0;
            while (k < this.rowBuffer.length) {
                this.rowBuffer[k] = color;
                ++k;
            }
        }
        int y = 0;
        while (y < this.height) {
            if (this.rowLists[y] == null) {
                ++y;
                continue;
            }
            EdgeNode e1 = this.rowLists[y];
            if (e1.next == null) {
                ++y;
                continue;
            }
            boolean flag = true;
            // Crossings are paired in order (1st with 2nd, 3rd with 4th), giving an even-odd fill.
            // The row stops once a pair's left crossing is at or past width.
            while (flag && (e1.next != null && e1.value < this.width ? 1 : 0) != 0) {
                // Pairs lying wholly left of x=0 are skipped. The rest are clamped to 0..width-1.
                if (e1.next.value > 0) {
                    int start = e1.value < 0 ? 0 : e1.value;
                    int end = e1.next.value >= this.width ? this.width - 1 : e1.next.value;
                    // Smooth mode thickens each span into three rows, with the middle row one
                    // pixel wider at each end.
                    if (smooth) {
                        this.drawSpan(graphics, start, end, y - 1, fillOnly);
                        this.drawSpan(graphics, start - 1, end + 1, y, fillOnly);
                        this.drawSpan(graphics, start, end, y + 1, fillOnly);
                    } else {
                        this.drawSpan(graphics, start, end, y, fillOnly);
                    }
                }
                // Moves two nodes along. An odd crossing left over at the end of a row is ignored.
                if ((e1 = e1.next.next) == null) {
                    flag = false;
                    continue;
                }
                if (e1.next == null) {
                    flag = false;
                }
            }
            ++y;
        }
    }

    /**
     * Example: capacity 400 and required 650 grow to 600 and then 800. Slots past the old capacity
     * get new ScanPoints.
     */
    private void ensurePointCapacity(int required) {
        if (required > this.pointCapacity) {
            int oldCapacity = this.pointCapacity;
            while (required > this.pointCapacity) {
                this.pointCapacity += 200;
            }
            ScanPoint[] newPoints = new ScanPoint[this.pointCapacity];
            System.arraycopy(this.points, 0, newPoints, 0, oldCapacity);
            this.points = newPoints;
            int i = oldCapacity;
            while (i < this.pointCapacity) {
                this.points[i] = new ScanPoint();
                ++i;
            }
        }
    }

    // Nulls target[offset..offset+length) by repeatedly doubling the copied block
    private static void clearNodeRange(EdgeNode[] target, int offset, int length) {
        // target[offset] is written unconditionally, so length must be at least 1. Example for
        // length 5: one null copied makes two, then four, then a final single copy makes five.
        target[offset] = null;
        int filled = 1;
        while (filled < length) {
            int next = Math.min(filled + filled, length);
            System.arraycopy(target, offset, target, offset + filled, next - filled);
            filled = next;
        }
    }

    /**
     * The band is closed by returning along the right line in reverse and repeating the first left
     * point. It is filled in the Graphics' current colour with fillOnly false, so smooth also
     * strokes the edges.
     */
    public final void fillShape(VectorHolder shape, Graphics graphics, boolean smooth) {
        int pointCount = 0;
        if (shape == null || graphics == null || shape.leftLine == null || shape.rightLine == null || shape.leftLine.size() == 0 || shape.rightLine.size() == 0) {
            return;
        }
        pointCount = shape.leftLine.size() + shape.rightLine.size() + 1;
        this.ensurePointCapacity(pointCount);
        int pi = 0;
        int i = 0;
        while (i < shape.leftLine.size()) {
            int[] coord = (int[])shape.leftLine.elementAt(i);
            this.points[pi].x = coord[xIndex] << 8;
            this.points[pi].y = coord[yIndex] << 8;
            ++pi;
            ++i;
        }
        i = shape.rightLine.size() - 1;
        while (i >= 0) {
            int[] coord = (int[])shape.rightLine.elementAt(i);
            this.points[pi].x = coord[xIndex] << 8;
            this.points[pi].y = coord[yIndex] << 8;
            ++pi;
            --i;
        }
        int[] first = (int[])shape.leftLine.elementAt(0);
        this.points[pi].x = first[xIndex] << 8;
        this.points[pi].y = first[yIndex] << 8;
        this.fillEdges(pointCount, graphics, graphics.getColor(), smooth, false);
    }

    /**
     * When the pool is full it grows by nodeGrowth, keeping the old nodes. value and next are
     * cleared because nodes keep data from earlier fills.
     */
    private EdgeNode allocNode() {
        if (this.nodeCount >= this.nodeCapacity) {
            EdgeNode[] newPool = new EdgeNode[this.nodeCapacity + nodeGrowth];
            System.arraycopy(this.nodePool, 0, newPool, 0, this.nodeCapacity);
            int i = this.nodeCapacity;
            while (i < this.nodeCapacity + nodeGrowth) {
                newPool[i] = new EdgeNode();
                ++i;
            }
            this.nodeCapacity += nodeGrowth;
            this.nodePool = newPool;
        }
        this.nodePool[this.nodeCount].value = 0;
        this.nodePool[this.nodeCount].next = null;
        return this.nodePool[this.nodeCount++];
    }
}
