/*
 * Presents an Image as a byte stream without converting it all at once. Only a 25000-byte window
 * of whole rows is held, and it is refilled around whatever position is read. streamLength counts
 * one extra byte per row, so a 10 by 5 image gives 5 rows of 41 bytes, 205 in all.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PixelWindow {
    private Image source;
    public int streamLength;
    private int windowStart;
    private int windowEnd;
    private byte[] window = new byte[25000];

    public PixelWindow(Image source) {
        this.source = source;
        this.streamLength = source.getHeight() * source.getWidth();
        this.streamLength = this.streamLength * 4 + source.getHeight();
    }

    public final byte byteAt(int index) {
        try {
            // windowEnd is exclusive, so an index equal to it refills the window.
            if (index >= this.windowEnd || index < this.windowStart) {
                this.fillWindow(index);
            }
            return this.window[index - this.windowStart];
        } catch (Exception e) {
            // Any exception yields byte 1 rather than propagating.
            return (byte) 1;
        }
    }

    public final void readBytes(int offset, byte[] bytes, int destOffset, int length) {
        try {
            // Only the end of the range is checked, and the refill is positioned by that end,
            // keeping up to 2000 bytes before it. A failed copy is swallowed and leaves dest
            // unchanged.
            if (offset + length > this.windowEnd) {
                this.fillWindow(offset + length);
            }
            System.arraycopy(this.window, offset - this.windowStart, bytes, destOffset, length);
        } catch (Exception e) {
        }
    }

    // Each row is stored as a leading 0 byte followed by R, G, B, A for every pixel.
    private void fillWindow(int position) {
        // The window starts 2000 bytes before the requested position and is aligned down to a row
        // start. For width 100 a row is 401 bytes and 62 rows fit, so position 5000 gives start
        // 3000, first row 7, and a window from 2807 to 27669.
        int start = position < 2000 ? 0 : position - 2000;
        int firstRow = start / (this.source.getWidth() * 4 + 1);
        int rowStart = firstRow * (this.source.getWidth() * 4 + 1);
        int rowsInWindow = 25000 / (this.source.getWidth() * 4 + 1);
        int width = this.source.getWidth();
        int height = this.source.getHeight();
        int[] rowPixels = new int[width];
        try {
            int out = 0;
            for (int y = firstRow; y < firstRow + rowsInWindow && y < height; y++) {
                this.source.getRGB(rowPixels, 0, width, 0, y, width, 1);
                window[out++] = 0;
                for (int x = 0; x < width; x++) {
                    int pixel = rowPixels[x];
                    window[out++] = (byte) ((pixel & 0x00FF0000) >>> 16);
                    window[out++] = (byte) ((pixel & 0x0000FF00) >>> 8);
                    window[out++] = (byte) (pixel & 0x000000FF);
                    window[out++] = (byte) ((pixel & 0xFF000000) >>> 24);
                }
            }
            this.windowEnd = rowStart + rowsInWindow * (this.source.getWidth() * 4 + 1);
            this.windowStart = rowStart;
        } catch (Exception e) {
        }
    }
}
