package unnamed;

/**
 * Object store; keys are compared through putObject and not through equals.
 */
public interface ObjectStore {
    byte[] loadBytes(Object data);

    boolean store(Object obj, byte[] data);

    boolean putObject(Object keyA, Object keyB);

    Object getObject(Object key);

    void clear();

    boolean contains(Object obj);
}
