package unnamed;

/**
 * A filled map shape drawn in two passes: drawUnder paints its outline band, draw its fill.
 */
public interface Tile extends Consumer {
    /**
     * Called for the same shape as draw; graphics is passed untyped.
     */
    void drawUnder(Object graphics);
}
