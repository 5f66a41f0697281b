/*
 * Holds a shared size of 64 on each of three axes, plus per-instance padding, margin, offsets and
 * a visibility flag.
 */
package unnamed;

public final class GridSettings {
    public static int SIZE_X = 64;
    public static int SIZE_Y = 64;
    public static int SIZE_Z = 64;
    public int padding = 8;
    public int margin = 12;
    public int offsetX = 0;
    public int offsetY;
    public boolean visible = true;
}
