/*
 * Builds a circle outline as {x, y} int pairs in the inherited children vector when constructed.
 * One quadrant is sampled with FixedMath sine and cosine, its products shifted right 16 bits, and
 * two mirror passes then quadruple the point count.
 */
package unnamed;

import java.util.Vector;

public final class CircleOutline extends StyledWidget {
    public int centerX;

    public int centerY;

    public int radius;

    public CircleOutline(byte kind, int x, int y, int radius) {
        super(kind);
        this.centerX = x;
        this.centerY = y;
        this.radius = radius;
        buildPoints();
    }

    // Builds one quadrant, then mirrors it horizontally and vertically
    private void buildPoints() {
        Vector points = this.children;
        // For radius 10 the step is 23040 / 500 = 46, so the quadrant holds points at 0 and 46;
        // wider circles get smaller steps.
        int step = 23040 / (radius * 50);
        int[] anchor = {centerX + radius, centerY};
        int offsetX = anchor[0] - centerX;
        int offsetY = anchor[1] - centerY;
        int angleIndex;
        for (angleIndex = 0; angleIndex < 90; angleIndex += step) {
            int cos = FixedMath.cosine(angleIndex << 8);
            int sin = FixedMath.sine(angleIndex << 8);
            int newX = (-offsetX * cos - offsetY * sin >> 0x10) + centerX;
            int newY = (offsetX * sin - offsetY * cos >> 0x10) + centerY;
            points.addElement(new int[]{newX, newY});
        }
        // Counts are taken before each mirror pass, so only existing points are copied, in reverse
        // to keep the outline continuous.
        angleIndex = points.size();
        for (int i = angleIndex - 1; i >= 0; i--) {
            int[] sourcePoint = (int[]) points.elementAt(i);
            int mirroredX = (centerX << 1) - sourcePoint[0];
            int mirroredY = sourcePoint[1];
            points.addElement(new int[]{mirroredX, mirroredY});
        }
        angleIndex = points.size();
        for (int i = angleIndex - 1; i >= 0; i--) {
            int[] sourcePoint = (int[]) points.elementAt(i);
            int mirroredX = sourcePoint[0];
            int mirroredY = (centerY << 1) - sourcePoint[1];
            points.addElement(new int[]{mirroredX, mirroredY});
        }
    }
}
