package unnamed;

// Receives an integer result to process.
public interface Callback {
	/**
	 * Implementations may throw any exception, so callers must handle it.
	 */
	public void process(int event) throws Exception;
}
