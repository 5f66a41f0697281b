package unnamed;

import java.util.Vector;

/**
 * A shape of the map: its type and its points (int[] {x, y}) in children; subclasses draw it.
 */
public abstract class MapShape implements Consumer {
    public byte type;
    public Vector children = new Vector();
    /**
     * Each subclass decides which target it accepts and how it draws the points in children.
     */
    public abstract void draw(Object target);
}
