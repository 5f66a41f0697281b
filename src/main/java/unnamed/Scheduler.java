/*
 * A worker loop that times out queued requests and keeps an idle connection alive. execute waits
 * on wakeLock until the earlier of the next waitTimeout tick or the first pending task's deadline.
 * It then fails each expired, uncancelled task with deliver(null, 3). While timerActive is set and
 * 8 s have passed since the last wake, each pass with both queues empty sends a keep-alive request
 * through the fetcher's workers. The timer switches off after waitTimeout without a wake once
 * nothing is pending. Other threads set wakeRequested under wakeLock and change pendingTasks under
 * taskLock; cancel ends the loop after the current pass.
 */
package unnamed;

import java.util.Vector;

public final class Scheduler
implements Cancellable {
    public HttpFetcher fetcher;
    public boolean wakeRequested = false;
    private boolean stopped = false;
    public Object wakeLock = new Object();
    /**
     * The expiry scan stops at the first task whose deadline has not come, so it depends on this
     * vector being ordered by deadline.
     */
    public Vector pendingTasks = new Vector();
    public Object taskLock = new Object();
    public boolean timerActive = false;

    public Scheduler(HttpFetcher fetcher) {
        this.fetcher = fetcher;
        this.fetcher.connect();
    }

    public final void cancel() {
        this.stopped = true;
    }

    public final boolean isCancelled() {
        return this.stopped;
    }

    public final void execute(int workerId) {
        long now = System.currentTimeMillis();
        long lastEvent = now;
        long nextWake = now + RequestManager.waitTimeout;
        // -1 means no pending deadline is known.
        long inspectAt = -1L;
        while (!this.stopped) {
            boolean woke;
            long sleep;
            try {
                sleep = nextWake < inspectAt || inspectAt == -1L ? nextWake : inspectAt;
                sleep -= now;
                // After 8 s of idling with nothing queued, send a keep-alive packet
                if (this.timerActive && now - lastEvent >= 0x1F40L && this.fetcher.workers.pendingTasks.size() == 0 && this.pendingTasks.size() == 0) {
                    if (sleep > 0x1F40L) {
                        sleep = 0x1F40L;
                    }
                    TxNode packet = new TxNode();
                    packet.addValue(-123789L);
                    RequestTask task = new RequestTask(packet, null, false, null, this, 0x1F40L, RequestManager.serverUrl, -1);
                    this.fetcher.workers.enqueue(task);
                } else if (this.timerActive) {
                    // Shortens the wait so the pass wakes when the 8 s idle mark is reached.
                    long timeRemain = 0x1F40L - (now - lastEvent);
                    if (sleep > timeRemain) {
                        sleep = timeRemain;
                    }
                }
                // The wait is clamped to at least 1000 ms plus 100 ms. A deadline 300 ms away is
                // therefore checked after about 1100 ms.
                if (sleep < 1000L) {
                    sleep = 1000L;
                }
                sleep += 100L;
                synchronized (this.wakeLock) {
                    // The flag is read and cleared under the lock, so a wake signalled before the
                    // wait starts is not lost.
                    if (!this.wakeRequested && sleep > 0L) {
                        this.wakeLock.wait(sleep);
                    }
                    woke = this.wakeRequested;
                    this.wakeRequested = false;
                }
                now = System.currentTimeMillis();
                inspectAt = -1L;
                Vector expired = new Vector();
                synchronized (this.taskLock) {
                    int i = 0;
                    while (i < this.pendingTasks.size()) {
                        RequestTask task = (RequestTask)this.pendingTasks.elementAt(i);
                        if (task.deadline <= now) {
                            if (!task.cancelled) {
                                expired.addElement(task);
                            }
                        } else {
                            inspectAt = task.deadline;
                            break;
                        }
                        ++i;
                    }
                }
                // Tasks are collected under taskLock but delivered after it is released, so
                // deliver callbacks run without that lock.
                int i = 0;
                while (i < expired.size()) {
                    RequestTask task = (RequestTask)expired.elementAt(i);
                    task.deliver(null, 3);
                    ++i;
                }
                // A wake restarts both timers from now and skips the idle shutdown check.
                if (woke) {
                    lastEvent = now;
                    nextWake = now + RequestManager.waitTimeout;
                    continue;
                }
                // With nothing pending, lastEvent set to -1 turns this check off until the next
                // wake resets it.
                if (lastEvent != -1L && now - lastEvent > RequestManager.waitTimeout) {
                    synchronized (this.taskLock) {
                        if (this.pendingTasks.size() == 0) {
                            lastEvent = -1L;
                            this.timerActive = false;
                        }
                    }
                }
                nextWake = now + RequestManager.waitTimeout;
            }
            catch (Exception e) {}
        }
    }
}
