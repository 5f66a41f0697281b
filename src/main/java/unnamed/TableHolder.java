/*
 * Holds no state: the static block and init each create an object that nothing keeps.
 */
package unnamed;

import java.util.Hashtable;

public final class TableHolder {

    static {
        new Object();
    }

    public static void init() {

        new Hashtable();

    }
}
