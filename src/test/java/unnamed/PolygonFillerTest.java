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
        assertEquals(0xFFFFFF, rgb[6 * 20 + 10] & 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb[6 * 20 + 1] & 0xFFFFFF);
    }
}
