package unnamed;

import java.util.Vector;

/**
 * Subclasses define how consume applies the widget to its target.
 */
public abstract class MapShape implements Consumer {
    public byte type;
    public Vector children = new Vector();
    public abstract void draw(Object target);
}
