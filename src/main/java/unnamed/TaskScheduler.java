/*
 * Runs timed Task callbacks on one background thread, started by the singleton's private
 * constructor. tasks and deadlines are parallel vectors guarded by monitor. schedule and cancel
 * change them under that lock. run copies them under the lock, then calls execute on overdue tasks
 * and onTick on the rest outside it, so callbacks can schedule or cancel without deadlock. The
 * loop polls every 300 ms and waits on monitor while no task is queued.
 */
package unnamed;

import java.util.Vector;

/**
 * 线程类
 * 用于调度和执行定时任务，支持添加、取消和轮询任务
 */
public final class TaskScheduler implements Runnable {
	private Vector tasks;
	/**
	 * Absolute deadline in milliseconds for the task at the same index in tasks.
	 */
	private Vector deadlines;
	private boolean running;
	private static TaskScheduler instance;
	private static Object instanceLock;
	private Object monitor;

	/**
	 * 构造函数
	 */
	private TaskScheduler() {
		super();
		this.tasks = new Vector();
		this.deadlines = new Vector();
		this.running = false;
		this.monitor = new Object();
		this.running = true;
		new Thread(this).start();
	}

	/**
	 * 获取单例
	 */
	public static TaskScheduler getInstance() {
		if (TaskScheduler.instance == null) {
			// Double-checked creation; instanceLock is set in the static block before any call.
			synchronized (TaskScheduler.instanceLock) {
				if (TaskScheduler.instance == null) {
					TaskScheduler.instance = new TaskScheduler();
				}
			}
		}
		return TaskScheduler.instance;
	}

	/**
	 * 停止
	 */
	public final void stop() {
		this.running = false;
		// Wakes the run loop if it is waiting on an empty queue, so it sees running is false and
		// returns.
		synchronized (this.monitor) {
			this.monitor.notify();
		}
	}

	/**
	 * 添加
	 */
	public final void schedule(Task task, long timeout) {
		long futureTime = System.currentTimeMillis() + timeout;
		synchronized (this.monitor) {
			// Scheduling a task that is already queued keeps its first deadline and only wakes the
			// thread.
			if (!this.tasks.contains(task)) {
				this.tasks.addElement(task);
				this.deadlines.addElement(new Long(futureTime));
			}
			this.monitor.notify();
		}
	}

	/**
	 * 取消
	 */
	public final void cancel(Task task) {
		synchronized (this.monitor) {
			int index = this.tasks.indexOf(task);
			if (index >= 0) {
				this.tasks.removeElementAt(index);
				this.deadlines.removeElementAt(index);
			}
		}
	}

	/**
	 * 核心方法
	 * 创建本地任务和时间戳列表
	 * 等待锁并获取列表状态
	 * 复制任务和时间戳列表
	 * 遍历所有任务，到期的执行并移除，未到期的通知剩余时间
	 */
	public final void run() {
		try {
			long lastTime = 0L;
			long lastPollTime = System.currentTimeMillis();
			Vector localTasks = new Vector();
			Vector localDeadlines = new Vector();
			while (this.running) {
				synchronized (this.monitor) {
					while (this.tasks.size() == 0) {
						try {
							this.monitor.wait();
						}
						catch (InterruptedException ie) {
						}
						if (!this.running) {
							break;
						}
					}
					if (!this.running) {
						return;
					}
					localTasks.removeAllElements();
					localDeadlines.removeAllElements();
					for (int idx = 0; idx < this.tasks.size(); ++idx) {
						localTasks.addElement(this.tasks.elementAt(idx));
						localDeadlines.addElement(this.deadlines.elementAt(idx));
					}
				}
				for (int j = 0; j < localTasks.size(); ++j) {
					try {
						Task task = (Task)localTasks.elementAt(j);
						Long deadlineObj = (Long)localDeadlines.elementAt(j);
						long delta;
						// Overdue tasks run once and are then removed by identity, also when execute
						// throws. Tasks not yet due get onTick with the milliseconds left.
						if ((delta = (long)deadlineObj - System.currentTimeMillis()) < 0L) {
							try {
								task.execute();
							} finally {
								synchronized (this.monitor) {
									int removeIdx = this.tasks.indexOf(task);
									if (removeIdx >= 0) {
										this.tasks.removeElementAt(removeIdx);
										this.deadlines.removeElementAt(removeIdx);
									}
								}
							}
						}
						else {
							task.onTick(delta);
						}
					}
					catch (Exception evt) {
					}
				}
				// Deadlines are checked only every 300 ms, so a task can run up to about that long
				// after it is due.
				FixedMath.sleep(300L);
			}
		}
		catch (Throwable t) {
			// An uncaught Throwable ends the thread after logging. Per-task Exceptions are
			// swallowed above, and the loop goes on.
			Logger.ErrorLog.log(t);
		}
	}

	static {
		TaskScheduler.instance = null;
		TaskScheduler.instanceLock = new Object();
	}
}
