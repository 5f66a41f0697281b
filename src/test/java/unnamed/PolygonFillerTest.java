/*
 * Checks polygon filling and route drawing by painting into a fresh MIDP image and reading it back
 * with getRGB, where pixel (x, y) sits at y * width + x. Each test calls Emu.init and resets the
 * shared PolygonFiller to the image size before it draws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PolygonFillerTest {

    @Test
    public void concavePolygonFillsBetweenPairsOfCrossings() {
        Emu.init();
        Image image = Image.createImage(20, 20);
        PolygonFiller.getInstance().reset(20, 20);
        StyledWidget u = new StyledWidget((byte) 0);
        // The notch from the top edge between x 8 and 12 reaches down to y 12, so row 6 crosses
        // edges at x 2, 8, 12 and 18 and is filled only over 2–8 and 12–18, while row 15 crosses
        // only at 2 and 18.
        int[][] corners = { {2, 2}, {8, 2}, {8, 12}, {12, 12}, {12, 2}, {18, 2}, {18, 18}, {2, 18} };
        for (int i = 0; i < corners.length; i++) {
            u.children.addElement(corners[i]);
        }
        PolygonFiller.getInstance().fillPolygon(u, image.getGraphics(), 0xFFFF0000, false, true);
        int[] rgb = new int[400];
        image.getRGB(rgb, 0, 20, 0, 0, 20, 20);
        assertEquals(0xFF0000, rgb[6 * 20 + 5] & 0xFFFFFF);
        assertEquals(0xFF0000, rgb[6 * 20 + 15] & 0xFFFFFF);
        assertEquals(0xFF0000, rgb[15 * 20 + 10] & 0xFFFFFF);
        // (10, 6) lies in the notch between the second and third crossings, so it stays white.
        assertEquals(0xFFFFFF, rgb[6 * 20 + 10] & 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb[6 * 20 + 1] & 0xFFFFFF);
    }

    @Test
    public void fillOnlySpansAcrossTheWholeWidthAfterTheWidthGrows() {
        Emu.init();
        StyledWidget u = new StyledWidget((byte) 0);
        // The rectangle runs from x -5 to 45, past both sides of each image, so every row from 5
        // to 15 must be clipped to the current width.
        int[][] corners = { {-5, 5}, {45, 5}, {45, 15}, {-5, 15} };
        for (int i = 0; i < corners.length; i++) {
            u.children.addElement(corners[i]);
        }
        PolygonFiller.getInstance().reset(10, 20);
        PolygonFiller.getInstance().fillPolygon(u, Image.createImage(10, 20).getGraphics(), 0xFFFF0000, false, true);
        Image image = Image.createImage(40, 20);
        // A fill at width 10 has already run, so the check at x 38 fails if anything sized for 10
        // columns outlives this reset.
        PolygonFiller.getInstance().reset(40, 20);
        PolygonFiller.getInstance().fillPolygon(u, image.getGraphics(), 0xFFFF0000, false, true);
        int[] rgb = new int[40 * 20];
        image.getRGB(rgb, 0, 40, 0, 0, 40, 20);
        assertEquals(0xFF0000, rgb[10 * 40] & 0xFFFFFF);
        assertEquals(0xFF0000, rgb[10 * 40 + 38] & 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb[2 * 40 + 20] & 0xFFFFFF);
    }

    @Test
    public void routeLayerDrawsAHorizontalStretchThreeRowsThickWithItsMiddleRowOnePixelLongerEachSide() {
        Emu.init();
        Image image = Image.createImage(20, 20);
        PolygonFiller.getInstance().reset(20, 20);
        RouteLayer route = new RouteLayer(0);
        route.paths.addElement(new int[] {4, 10});
        route.paths.addElement(new int[] {12, 10});
        route.draw(image.getGraphics());
        int[] rgb = new int[400];
        image.getRGB(rgb, 0, 20, 0, 0, 20, 20);
        for (int y = 8; y <= 12; y++) {
            for (int x = 0; x < 20; x++) {
                // Row 10 spans x 3 to 13, one pixel past each end point, rows 9 and 11 span 4 to
                // 12, and rows 8 and 12 stay white.
                boolean drawn = y == 10 ? x >= 3 && x <= 13 : (y == 9 || y == 11) && x >= 4 && x <= 12;
                assertEquals(x + "," + y, drawn ? RoadPalette.accentColor & 0xFFFFFF : 0xFFFFFF, rgb[y * 20 + x] & 0xFFFFFF);
            }
        }
    }
}
