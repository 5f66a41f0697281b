package unnamed;

/**
 * Store of byte records by key; putObject and getObject keep and read objects beside them where an
 * implementation holds any.
 */
public interface ObjectStore {
    byte[] loadBytes(Object key);

    boolean store(Object obj, byte[] data);

    boolean putObject(Object key, Object value);

    Object getObject(Object key);

    void clear();

    boolean contains(Object obj);
}
