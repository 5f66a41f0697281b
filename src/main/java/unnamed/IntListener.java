package unnamed;

/**
 * A simple callback for passing a single integer value.
 */
public interface IntListener {
  /**
   * Received an integer value.
   * @param value The value.
   */
  void onValue(int value);
}
