package unnamed;

import java.util.Vector;

/**
 * Receives the suggestion lists that RoutePlanner.showResults hands on.
 */
public interface SearchListener {

    /**
     * Called with each suggestion list as RoutePlanner.showResults passes it on.
     */
    void update(Vector items);
}
