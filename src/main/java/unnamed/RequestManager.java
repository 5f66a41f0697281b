/*
 * Holds the shared request settings and queues requests to a single Scheduler that owns the
 * HttpFetcher. The singleton, built at class load, hands that Scheduler to a one-thread
 * WorkerPool. send and sendDefault go through doSend. doSend checks the fetcher's worker queue,
 * builds a RequestTask, enqueues it with the fetcher's workers and wakes the Scheduler; a
 * synchronous call then blocks on a private signal until the task answers or the timeout passes.
 * configure, setIdle and clearQueue change the Scheduler's timer flag and queues.
 */
package unnamed;

public final class RequestManager {
    public static long waitTimeout = 120000L;
    public static long responseTimeout = 360000L;
    public static int defaultPort = 9999999;

    public static String serverUrl = "http://203.0.113.10:9026/navapp/tv?flag=1";

    public static String gpsEncryptUrl = "http://gps.example:9026/navapp/gps_encrypt";

    private static int maxQueueSize = 10;
    private static int pendingCount = 0;

    public static Scheduler taskQueue = null;
    /**
     * This must stay after the taskQueue initializer. Static fields initialise in text order, so a
     * later taskQueue = null would overwrite the Scheduler that the constructor sets.
     */
    private static RequestManager instance = new RequestManager();

    public static int requestCount = 0;
    public static boolean trackPending = true;

    public static GpsManager listener;

    private HttpFetcher fetcher = new HttpFetcher();
    private WorkerPool threadPool = new WorkerPool(1);

    public static RequestManager getInstance() {
        return instance;
    }

    private RequestManager() {
        // fetcher and threadPool are instance initializers, so they are already built when this
        // body runs.
        taskQueue = new Scheduler(fetcher);
        threadPool.enqueue(taskQueue);
    }

    public static void configure(GpsManager gpsListener, String serverUrl,
                                 int initTimeout, int appId, int reserved,
                                 boolean setTimeout, boolean verbose) {
        // The current responseTimeout and waitTimeout are passed back unchanged, so with
        // setTimeout true, waitTimeout takes responseTimeout's value, for example 360000.
        applyConfig(gpsListener, serverUrl, initTimeout, appId, reserved,
                    (int) responseTimeout, (int) waitTimeout, setTimeout, verbose);
    }

    private static void applyConfig(GpsManager gpsListener, String serverUrl,
                                    int initTimeout, int appId, int reserved,
                                    int responseTimeout, int waitTimeout,
                                    boolean setTimeout, boolean verbose) {
        RequestManager.serverUrl = serverUrl;
        RequestManager.responseTimeout = responseTimeout;
        RequestManager.waitTimeout = waitTimeout;
        listener = gpsListener;
        trackPending = verbose;

        if (setTimeout) {
            setTimeout(responseTimeout);
        }
    }

    /**
     * Stops the fetcher's workers and the pool and drops both; the static taskQueue still refers
     * to the Scheduler.
     */
    public final void shutdown() {
        if (fetcher != null) {
            fetcher.workers.stopAll();
        }
        if (threadPool != null) {
            threadPool.stopAll();
        }
        fetcher = null;
        threadPool = null;
    }

    private static void setTimeout(long timeout) {
        waitTimeout = timeout;
        taskQueue.timerActive = true;
    }

    public static void setIdle() {
        taskQueue.timerActive = false;
    }

    /**
     * Decrements only while trackPending is set; nothing increments pendingCount.
     */
    public static synchronized void releasePending() {
        if (trackPending) {
            pendingCount--;
        }
    }

    public static void clearQueue() {
        if (taskQueue != null) {
            taskQueue.fetcher.workers.clearPending();
            taskQueue.pendingTasks.removeAllElements();
        }
    }

    /**
     * The port argument is passed on to the task; the task deadline always uses
     * responseTimeout.
     */
    public static RequestTask send(TxNode request, StreamVisitor callback, String url, int port) {
        requestCount++;
        // Always asynchronous, so the result is the queued task, or null when doSend refused it.
        return (RequestTask) doSend(request, url, responseTimeout, false, callback, port);
    }

    public static RequestTask sendDefault(TxNode request, StreamVisitor callback) {
        requestCount++;
        return (RequestTask) doSend(request, serverUrl, responseTimeout, false, callback, -1);
    }

    /**
     * Error codes passed to the callback: 8 for a null request (async only), 12 when there is no
     * worker pool or the queue is full, and 7 when an exception is thrown.
     */
    private static Object doSend(TxNode request, String url, long timeout,
                                  boolean sync, StreamVisitor callback, int port) {
        TxNode response = null;

        try {
            if (request == null) {
                if (callback != null && !sync) {
                    callback.visitPair(null, null, 8);
                }
                return null;
            }

            HttpFetcher fetcher = RequestManager.taskQueue.fetcher;
            WorkerPool workers;

            // At most maxQueueSize (10) tasks may wait in the fetcher's pool; the eleventh is
            // refused with code 12.
            if ((workers = fetcher.workers) == null || workers.pendingTasks.size() >= maxQueueSize) {
                if (callback != null) {
                    callback.visitPair(null, request, 12);
                }
                return null;
            }

            Object signal = new Object();
            // The constructor registers the task in pendingTasks, and this happens before it is
            // added to the worker pool.
            RequestTask task = new RequestTask(request, signal, sync, callback,
                                               RequestManager.taskQueue, timeout, url, port);
            fetcher.workers.enqueue(task);

            synchronized (RequestManager.taskQueue.wakeLock) {
                RequestManager.taskQueue.wakeRequested = true;
                RequestManager.taskQueue.wakeLock.notify();
            }

            if (!sync) {
                return task;
            }

            // Synchronous call: wait until the task responds or the timeout runs out
            synchronized (signal) {
                long waitStart = System.currentTimeMillis();

                // remaining starts as the full timeout and is recomputed after each wake.
                // Interrupts and early notifies therefore loop back until the task responds or the
                // time runs out.
                for (long remaining = waitStart + timeout - waitStart;
                     !task.responded && remaining > 0L;
                     remaining = waitStart + timeout - System.currentTimeMillis()) {
                    try {
                        signal.wait(remaining);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }

                // Setting responded here makes a late execute skip setting response, so a call
                // that timed out returns null.
                task.responded = true;

                response = task.response;
                return response;
            }
        } catch (Exception e) {
            // Errors thrown by the callback itself are ignored, so the method still returns.
            try {
                if (callback != null) {
                    callback.visitPair(null, request, 7);
                }
            } catch (Exception e2) {
                // ignore
            }
            return response;
        }
    }
}
