/*
 * Worker loop that takes Cancellable tasks from a WorkerPool and runs each one with its workerId.
 * When there is no work, it registers as idle and waits on waitLock for up to timeoutMillis. stop
 * cancels the current task, clears running and wakes the worker so run returns. ErrorLog is a
 * static error sink shared by all code that logs failures.
 */
package unnamed;

public final class Logger implements Runnable
{
	private volatile boolean running = true;
	private WorkerPool source;
	/**
	 * waitLock is the monitor that idle workers wait on. requestLock guards writes to current, so
	 * cancellation sees a consistent task.
	 */
	public Object waitLock = new Object();
	public Object requestLock = new Object();
	public Cancellable current;
	public int workerId = 0;
	public static ErrorLogger ErrorLog;
	/**
	 * The idle wait limit in milliseconds: 600000 is ten minutes.
	 */
	public static long timeoutMillis = 600000L;

	private static int instanceCount = 0;

	public Logger(WorkerPool source, int workerId)
	{
		this.source = source;
		++instanceCount;
		this.workerId = workerId;
	}

	public final void stop()
	{
		cancelCurrent();
		running = false;
		synchronized (waitLock)
		{
			waitLock.notify();
		}
	}

	public final void cancelCurrent()
	{
		if (current == null)
			return;
		synchronized (requestLock)
		{
			if (current != null)
			{
				current.cancel();
			}
		}
	}

	public final void run()
	{
		try
		{
			while (running)
			{
				try
				{
					Cancellable task;
					task = this.source.takeTask();

					synchronized (requestLock)
					{
						this.current = task;
					}

					if (current == null)
					{
						// no work: park as idle until notified or until the timeout expires
						synchronized (waitLock)
						{
							source.addIdleWorker(this);
							long time = System.currentTimeMillis();
							try
							{
								// a task enqueued before this worker was listed as idle woke no one
								if (source.pendingTasks.size() == 0)
									waitLock.wait(timeoutMillis);
								else
									source.removeIdleWorker(this);
							} catch (InterruptedException e)
							{
								source.removeIdleWorker(this);
							}

							if (!running)
							{
								return;
							}

							// A wait that lasted the full timeout removes this worker from the
							// idle list.
							if (System.currentTimeMillis() - time >= timeoutMillis)
								source.removeIdleWorker(this);

						}
					}

					if (!running)
						return;

					// After waking, the worker tries once more to take a task. If there is still
					// none, the loop starts over.
					if (current == null)
					{
						task = source.takeTask();
						synchronized (requestLock)
						{
							current = task;
						}
					}
					
					if (current != null && !current.isCancelled())
					{
						current.execute(workerId);
					}

				} catch (Exception exception)
				{
					// a failing task must not stop the worker
				}
			}
		} catch (Throwable t)
		{
			ErrorLog.log(t);
		}
	}
}
