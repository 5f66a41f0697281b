package unnamed;

import java.util.Vector;

/**
 * Receives the suggestion lists that RouteScreen2.showResults hands on.
 */
public interface SearchListener {

    void update(Vector items);
}
