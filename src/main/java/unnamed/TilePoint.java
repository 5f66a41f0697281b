/*
 * Holds one tile position as two public integer coordinates.
 */
package unnamed;

public final class TilePoint
{
    public int tileX;
    public int tileY;
}
