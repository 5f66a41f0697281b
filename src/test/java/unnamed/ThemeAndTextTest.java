package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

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
        int id = TextUtil.imageIds.offset74;
        short[] entry = ResourceReader.open(TextUtil.imageIds.tableResource).readShortArray(id);
        Image image = ImageRegistry.loadImage(id);
        assertEquals(entry[2], image.getWidth());
        assertEquals(entry[3], image.getHeight());
        assertNull(ImageRegistry.loadImage(id + 14));
    }

    @Test
    public void wrapBreaksAtSpacesWithinTheWidth() {
        String text = "route one two three four five six seven eight nine ten";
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
    public void numericFieldTypesDigitsAndClearDeletes() {
        InputField field = new InputField("12");
        field.setInputMode(1);
        assertFalse(field.handleKey('a'));
        assertTrue(field.handleKey('3'));
        assertTrue(field.handleKey(TextUtil.resources.clearKey));
        assertTrue(field.handleKey('4'));
        assertEquals("124", field.getText());
        assertTrue(field.changed);
    }
}
