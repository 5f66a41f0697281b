package unnamed;

/**
 * A unit of work run by a worker thread (Logger): execute(workerId), and cancellation.
 */
public interface Cancellable {
    /**
     * workerId is the id of the worker thread running this unit.
     */
    void execute(int workerId);

    void cancel();

    boolean isCancelled();
}
