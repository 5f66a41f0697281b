package unnamed;

/**
 * One polygon vertex of the scanline filler; both coordinates start at 0.
 */
public final class ScanPoint {
    /**
     * Coordinates are plain ints with no range check, and negative values are kept as given.
     */
    public int x;
    public int y;
}
