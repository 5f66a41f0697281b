/*
 * Checks the themed drawing helpers with the emulator initialised once for the class. It covers
 * image regions cut from a resource table, wrapping text by font width, and where digit labels are
 * placed. Screens and items are also painted into off-screen images whose pixels are read back.
 * Pixels are compared as 24-bit RGB, alpha masked off, against colours from TextUtil.resources.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ThemeAndTextTest {

    @BeforeClass
    public static void theme() {
        Emu.init();
    }

    @Test
    public void imageIsTheRegionItsTableEntryNames() {
        int id = TextUtil.imageIds.bannerImage;
        // In the table entry, the third and fourth shorts are the width and height the loaded
        // image must have.
        short[] entry = ResourceReader.open(TextUtil.imageIds.tableResource).readShortArray(id);
        Image image = ImageRegistry.loadImage(id);
        assertEquals(entry[2], image.getWidth());
        assertEquals(entry[3], image.getHeight());
        // loadImage returns null for id + 14 rather than throwing.
        assertNull(ImageRegistry.loadImage(id + 14));
    }

    @Test
    public void wrapBreaksAtSpacesWithinTheWidth() {
        String text = "route one two three four five six seven eight nine ten";
        // With font 6 and a width of 100, each line must measure under 100, and joining the lines
        // with single spaces must give back the text; so breaks fall only at spaces, and only that
        // space is dropped.
        Vector lines = TextUtil.wrapText(text, 6, 100);
        assertTrue(lines.size() > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(TextUtil.getFont(6).stringWidth(line) < 100);
            joined.append(i == 0 ? "" : " ").append(line);
        }
        assertEquals(text, joined.toString());
    }

    @Test
    public void wrapKeepsAShortLineWholeBeforeItsNewline() {
        // At width 200, "route one" fits, so only the newline splits the text, and the newline
        // itself is not kept in either line.
        Vector lines = TextUtil.wrapText("route one\ntwo", 6, 200);
        assertEquals(2, lines.size());
        assertEquals("route one", lines.elementAt(0));
        assertEquals("two", lines.elementAt(1));
    }

    @Test
    public void rightAlignedDigitLabelEndsAtItsRightEdge() {
        ScrollLabel label = new ScrollLabel("12");
        label.setState(1);
        label.alignment = 1;
        label.width = 100;
        label.height = 30;
        // The x,y of each drawImage call, in call order.
        final Vector at = new Vector();
        // the digits are images (blank here), so where they go is read from the calls
        label.draw(new Graphics() {
            public void setFont(Font font) {
            }

            public void setColor(int color) {
            }

            public void drawImage(Image image, int x, int y, int anchor) {
                at.addElement(x + "," + y);
            }
        });
        // The first digit is drawn at 100 - width - 1 with y 0; for example, digits 20 wide give x
        // 79, ending one pixel inside the right edge.
        int digits = TextUtil.measureWidth("12".toCharArray(), 1);
        assertEquals((100 - digits - 1) + ",0", at.elementAt(0));
    }

    /** The screen painted into a 240x320 image. */
    private static Image paint(ScreenCanvas screen) {
        Image image = Image.createImage(240, 320);
        screen.paint(image.getGraphics());
        return image;
    }

    private static int pixel(Image image, int x, int y) {
        // Reads a 1x1 area; the mask drops alpha so the value compares with 0xRRGGBB colours.
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void titleStandsOnTheScreenBackground() {
        ScreenCanvas screen = new ScreenCanvas(false, true);
        screen.setTitle("业务设置");
        Image image = paint(screen);
        // A pixel two in from the left, halfway down the band above contentTop, must be the plain
        // background colour.
        assertEquals(TextUtil.resources.backgroundColor, pixel(image, 2, screen.contentTop / 2));
    }

    @Test
    public void selectedRowShowsItsText() {
        MenuScreen form = new MenuScreen();
        form.addIndexedEntry("省份:北京", 4, 100);
        form.addIndexedEntry("城市:北京", 4, 101);
        form.selectItem(0);
        ListRow row = form.getItemAt(0);
        Image image = paint(form);
        // The row's top on the painted screen: contentTop, plus the parent's y, plus the row's own
        // y.
        int top = form.contentTop + row.parent.y + row.y;
        boolean text = false;
        // inside the row's top and bottom rules: the highlight fill and the row's text
        for (int y = top + 2; y < top + row.height - 2; y++) {
            for (int x = 0; x < row.width; x++) {
                // The 2-pixel margins keep the rules out of the scan, so any pixel other than
                // highlightColor comes from the text.
                text |= pixel(image, x, y) != TextUtil.resources.highlightColor;
            }
        }
        assertTrue(text);
    }

    @Test
    public void focusedOptionMenuItemShowsItsWhiteLabelOnItsFill() {
        Menu menu = new Menu();
        menu.addItem("地图彩信", 154);
        // Focuses the item first, so that it draws in its focused state.
        menu.options.focusFirstFocusable();
        MenuItem item = (MenuItem) menu.options.getChild(0);
        // on the menu's white, as the item draws itself
        Image image = Image.createImage(item.width, item.height);
        item.draw(image.getGraphics());
        // The corner is not white, so the item paints its own fill there.
        assertTrue(pixel(image, 0, 0) != 0xffffff);
        // the label's strokes: near-white pixels (the text is smoothed)
        int label = 0;
        for (int y = 0; y < item.height; y++) {
            for (int x = 0; x < item.width; x++) {
                int p = pixel(image, x, y);
                // A pixel counts only if red, green and blue are each above 0xd0: 0xe0e0e0 counts,
                // 0xc0ffff does not.
                label += (p >> 16) > 0xd0 && (p >> 8 & 0xff) > 0xd0 && (p & 0xff) > 0xd0 ? 1 : 0;
            }
        }
        assertTrue(label > 0);
    }

    @Test
    public void bannerRowHoldsItsLines() {
        MenuScreen form = new MenuScreen();
        form.addLabeledEntryFlag("查询范围/查询中心点:", "当前位置", null, 31, 218, false);
        ListRow row = form.getItemAt(0);
        // The entry becomes a row of two children, and each must end within the row's height; on
        // failure the message shows both numbers.
        assertEquals(2, row.getChildCount());
        for (int i = 0; i < row.getChildCount(); i++) {
            Widget line = row.getChild(i);
            assertTrue(line.y + line.height + " in " + row.height, line.y + line.height <= row.height);
        }
    }

    @Test
    public void numericFieldTypesDigitsAndClearDeletes() {
        InputField field = new InputField("12");
        field.setInputMode(1);
        // In input mode 1, 'a' is refused; 3 is typed and clearKey removes it, so "12" becomes
        // "124", and changed is set.
        assertFalse(field.handleKey('a'));
        assertTrue(field.handleKey('3'));
        assertTrue(field.handleKey(TextUtil.resources.clearKey));
        assertTrue(field.handleKey('4'));
        assertEquals("124", field.getText());
        assertTrue(field.changed);
    }
}
