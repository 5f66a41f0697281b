package unnamed;

import java.util.Vector;

/**
 * A map layer drawn over the tiles as one path through the projected points in paths.
 */
public abstract class Overlay implements Consumer {
    /**
     * Points are added in order and drawn as one path, so order matters.
     */
    public Vector paths = new Vector();

    public Overlay(int skin) {
    }
}
