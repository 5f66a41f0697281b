/*
 * Fixed set of worker threads fed from a FIFO task queue. The constructor starts one Logger per
 * thread; a worker that has nothing to do can list itself with addIdleWorker, and enqueue removes
 * one listed worker and notifies its waitLock. Workers pull tasks with takeTask. pendingLock
 * guards the queue and idleLock guards the idle list, and enqueue never holds both at once.
 */
package unnamed;

import java.util.Vector;

public final class WorkerPool {
    public Vector pendingTasks = new Vector();
    public Vector idleWorkers = new Vector();
    private Object pendingLock = new Object();
    private Object idleLock = new Object();
    private Vector workers = new Vector();

    /**
     * Threads start right away, so workers may call back into this pool before the constructor
     * returns.
     */
    public WorkerPool(int count) {
        for (int i = 0; i < count; i++) {
            Logger w = new Logger(this, i);
            workers.addElement(w);
            Thread t = new Thread(w);
            t.start();
        }
    }

    public final void stopAll() {
        for (int i = 0; i < workers.size(); i++) {
            Logger w = (Logger) workers.elementAt(i);
            w.stop();
        }
    }

    /**
     * Drops every queued task and asks each worker to cancel what it is running.
     */
    public final void clearPending() {
        synchronized (pendingLock) {
            pendingTasks.removeAllElements();
            for (int i = 0; i < workers.size(); i++) {
                Logger w = (Logger) workers.elementAt(i);
                w.cancelCurrent();
            }
        }
    }

    /**
     * Returns the queue length including the new task; when no worker is listed idle, nobody is
     * woken here.
     */
    public final int enqueue(Cancellable task) {
        int size;
        synchronized (pendingLock) {
            pendingTasks.addElement(task);
            size = pendingTasks.size();
        }
        Logger target = null;
        synchronized (idleLock) {
            if (idleWorkers.size() > 0) {
                target = (Logger) idleWorkers.elementAt(0);
                // taken off the list here, so a second enqueue wakes another idle worker
                idleWorkers.removeElementAt(0);
            }
        }
        if (target != null) {
            // Wake one idle worker to pick up the new task.
            synchronized (target.waitLock) {
                target.waitLock.notify();
            }
        }
        return size;
    }

    /**
     * A worker already listed is not added twice, so one enqueue wakes it at most once.
     */
    public final void addIdleWorker(Logger w) {
        synchronized (idleLock) {
            if (!idleWorkers.contains(w)) {
                idleWorkers.addElement(w);
            }
        }
    }

    public final void removeIdleWorker(Logger w) {
        synchronized (idleLock) {
            idleWorkers.removeElement(w);
        }
    }

    /**
     * Takes the oldest task, or null when the queue is empty.
     */
    public final Cancellable takeTask() {
        Cancellable t = null;
        synchronized (pendingLock) {
            if (pendingTasks.size() > 0) {
                t = (Cancellable) pendingTasks.elementAt(0);
                pendingTasks.removeElementAt(0);
            }
        }
        return t;
    }
}
