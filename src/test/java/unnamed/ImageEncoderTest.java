/*
 * Checks that ImageEncoder.encode produces PNG bytes that ImageIO decodes back to the exact ARGB
 * pixels of an RGB image with alpha. One case uses an image larger than one PixelWindow load, and
 * the other uses a height whose rows end exactly on the window's last byte.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageEncoderTest {
    @Test
    public void encodedImageDecodesToTheSamePixels() throws Exception {
        Emu.init();
        // 100x90 RGBA is 36090 bytes of rows, more than one PixelWindow load.
        int[] pixels = new int[100 * 90];
        for (int i = 0; i < pixels.length; i++) {
            // The multiply spreads each index over all four channels. The OR sets the lowest alpha
            // bit, so no pixel is fully transparent and the colour bits survive the round trip.
            pixels[i] = i * 0x9E3779B1 | 0x01000000;
        }
        byte[] png = ImageEncoder.encode(Image.createRGBImage(pixels, 100, 90, true));
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(100, decoded.getWidth());
        for (int i = 0; i < pixels.length; i++) {
            assertEquals("pixel " + i, pixels[i], decoded.getRGB(i % 100, i / 100));
        }
    }

    @Test
    public void rowsThatFillThePixelWindowExactlyEncodeTheRowAfterThem() throws Exception {
        Emu.init();
        // 31 pixels make rows of 125 bytes, 200 of which fill the 25000-byte window to its last byte
        int[] pixels = new int[31 * 250];
        for (int i = 0; i < pixels.length; i++) {
            // Here alpha is forced to 0xFF, so every pixel is opaque and only the colour bits
            // vary.
            pixels[i] = i * 0x9E3779B1 | 0xFF000000;
        }
        byte[] png = ImageEncoder.encode(Image.createRGBImage(pixels, 31, 250, true));
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(png));
        for (int i = 0; i < pixels.length; i++) {
            assertEquals("pixel " + i, pixels[i], decoded.getRGB(i % 31, i / 31));
        }
    }
}
