package unnamed;

/**
 * Object store; keys are compared through sameKey and not through equals.
 */
public interface ObjectStore {
    byte[] serialize(Object data);

    boolean store(Object obj, byte[] data);

    boolean sameKey(Object keyA, Object keyB);

    Object deserialize(Object key);

    void clear();

    boolean contains(Object obj);
}
