/*
 * Wraps a callback and an index in a task and queues it on one pool shared by every task; when the
 * pool runs it, execute passes the index to the callback's process method and drops any exception.
 * clearPool stops that shared pool.
 */
package unnamed;

/**
 * Task queued in a shared worker pool that processes an index on its target.
 */
public final class CommandTask implements Cancellable {

  private static WorkerPool pool = new WorkerPool(5);

  private Callback target;
  private int index;

  public static CommandTask obtain(Callback target,
                                        int index) {
    CommandTask task = new CommandTask(target, index);
    pool.enqueue(task);
    return task;
  }

  public static void clearPool() {
    pool.stopAll();
  }

  private CommandTask(Callback target,
                          int index) {
    this.target = target;
    this.index = index;
  }

  public final void execute(int jobId) {
      try {
        target.process(index);
      } catch (Exception ex) {
      }
  }

  /**
   * Cancelling does nothing and isCancelled always answers false, so a queued task still runs.
   */
  public final void cancel() {
  }

  public final boolean isCancelled() {
    return false;
  }
}
