/*
 * Wraps a Hashtable so that null keys and values are tolerated instead of thrown on: get returns
 * null, and put or remove do nothing. It also holds one owner screen, which the constructor
 * assigns to all five screen fields.
 */
package unnamed;

import java.util.Hashtable;

public class ObjectCache {
    private Hashtable store = new Hashtable();
    // the owner screen under each name the subclasses use; NetworkHandler.setListener moves listener alone
    public NavScreen context = null, parent, screen, listener, navScreen;

    public ObjectCache(NavScreen context) {
        this.context = this.parent = this.screen = this.listener = this.navScreen = context;
    }

    public final Object get(Object key) {
        if (key == null) {
            return null;
        }
        return this.store.get(key);
    }

    public final void put(Object key, Object value) {
        if (key == null || value == null) {
            return;
        }
        this.store.put(key, value);
    }

    public final void remove(Object key) {
        if (key == null) {
            return;
        }
        this.store.remove(key);
    }

    public final void clear() {
        this.store.clear();
    }
}
