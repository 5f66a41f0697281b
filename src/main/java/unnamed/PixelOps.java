package unnamed;

/**
 * Pixel buffer helpers; CLDC has no Arrays.fill.
 */
public final class PixelOps {
    /**
     * Sets length entries of pixels from offset on to value.
     */
    public static void fillPixels(int[] pixels, int offset, int length, int value) {
        // Offset plus length must not exceed pixels.length, or this throws
        // ArrayIndexOutOfBoundsException; a length of 0 or less writes nothing.
        for (int i = offset; i < offset + length; i++) {
            pixels[i] = value;
        }
    }
}
