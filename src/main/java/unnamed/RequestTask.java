/*
 * Carries one request through the fetcher and hands its result to either a waiting caller or a
 * callback. The constructor sets the deadline and registers the task in the owning Scheduler's
 * pendingTasks. execute fetches and decodes, then finishes the same way on success, Exception or
 * other Throwable: it releases pending, hands the result over and unregisters the task. cancelled
 * doubles as a delivered flag, and is checked and set under cancelLock, so cancel and deliver
 * report at most once between them.
 */
package unnamed;

public final class RequestTask implements Cancellable {

    private static int instanceCount = 0;

    public TxNode request;
    public TxNode response;
    private Object waitLock;
    public boolean responded;
    public boolean synchronous;
    public boolean cancelled;
    public StreamVisitor callback;
    public long deadline;
    public String url;
    public int port;

    private Object cancelLock;
    private Scheduler owner;

    public RequestTask(TxNode request, Object waitLock, boolean synchronous,
                       StreamVisitor callback, Scheduler owner, long timeout,
                       String url, int port) {
        instanceCount++;
        cancelLock = new Object();
        this.request = request;
        this.waitLock = waitLock;
        this.synchronous = synchronous;
        this.callback = callback;
        this.owner = owner;
        this.url = url;
        this.port = port;
        // For example, with the default responseTimeout the deadline falls 360000 ms after
        // construction.
        this.deadline = System.currentTimeMillis() + timeout;
        synchronized (owner.taskLock) {
            owner.pendingTasks.addElement(this);
        }
    }

    /**
     * The callback receives code 1 here. Because cancelled is already set, deliver will not report
     * the task a second time; a task already delivered or cancelled is left as it is.
     */
    public final void cancel() {
        synchronized (cancelLock) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            owner.fetcher.closeConnection();
            try {
                callback.visitPair(null, request, 1);
            } catch (Exception e) {
                // swallow
            }
        }
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final void execute(int workerId) {
        TxNode result = null;
        int errorCode = 0;

        // A task cancelled before it runs is only unregistered: there is no pending release and no
        // callback.
        if (cancelled) {
            synchronized (owner.taskLock) {
                owner.pendingTasks.removeElement(this);
            }
            return;
        }

        try {
            HttpFetcher fetcher = owner.fetcher;
            byte[] data = TxNode.encode(request);
            System.currentTimeMillis();
            // A cancel during the fetch discards the data, leaving result null and producing code
            // 11.
            if ((data = fetcher.fetch(data, workerId, this)) != null
                    && !cancelled) {
                try {
                    // Text responses are wrapped raw by buildPacket; all others are decoded as a
                    // TxNode, and a decode failure gives code 9.
                    result = fetcher.textContent
                            ? buildPacket(data)
                            : TxNode.decode(data, 0);
                } catch (Exception e) {
                    errorCode = 9;
                }
            }
        } catch (Exception e) {
            RequestManager.releasePending();
            // A null result with no code yet, whether from a null fetch, a cancel or an exception,
            // becomes code 11.
            if (result == null && errorCode == 0) {
                errorCode = 11;
            }

            if (synchronous) {
                // Only the first of this block and doSend's timeout may set responded, so a waiter
                // gets one answer; a cancelled task answers null.
                synchronized (waitLock) {
                    if (!responded) {
                        responded = true;
                        response = (cancelled ? null : result);
                        waitLock.notify();
                    }
                }
            }

            if (!cancelled) {
                deliver(result, errorCode);
            }
            synchronized (owner.taskLock) {
                owner.pendingTasks.removeElement(this);
            }
            return;
        } catch (Throwable t) {
            RequestManager.releasePending();
            if (result == null && errorCode == 0) {
                errorCode = 11;
            }

            if (synchronous) {
                synchronized (waitLock) {
                    if (!responded) {
                        responded = true;
                        response = (cancelled ? null : result);
                        waitLock.notify();
                    }
                }
            }

            if (!cancelled) {
                deliver(result, errorCode);
            }
            synchronized (owner.taskLock) {
                owner.pendingTasks.removeElement(this);
            }
            // Takes the same steps as the Exception path, then rethrows the Throwable to the
            // worker.
            throw t;
        }

        RequestManager.releasePending();
        // Normal completion takes the same steps as both catch blocks.
        if (result == null && errorCode == 0) {
            errorCode = 11;
        }

        if (synchronous) {
            synchronized (waitLock) {
                if (!responded) {
                    responded = true;
                    response = (cancelled ? null : result);
                    waitLock.notify();
                }
            }
        }

        if (!cancelled) {
            deliver(result, errorCode);
        }
        synchronized (owner.taskLock) {
            owner.pendingTasks.removeElement(this);
        }
    }

    public final void deliver(TxNode result, int errorCode) {
        // Synchronous tasks are answered through response, so deliver leaves them alone.
        if (callback == null || synchronous) {
            return;
        }

        // Checking and setting cancelled under cancelLock lets only one of deliver and cancel call
        // the callback.
        boolean alreadyCancelled = true;
        if (!cancelled) {
            synchronized (cancelLock) {
                alreadyCancelled = cancelled;
                cancelled = true;
            }
        }

        if (!alreadyCancelled) {
            try {
                callback.visitPair(result, request, errorCode);
                // Code 3 also unregisters the task and closes the fetcher's connection.
                if (errorCode == 3) {
                    synchronized (owner.taskLock) {
                        owner.pendingTasks.removeElement(this);
                    }
                    owner.fetcher.closeConnection();
                }
            } catch (Exception e) {
                // swallow
            }
        }
    }

    private static TxNode buildPacket(byte[] bytes) {
        // Wraps the raw bytes in one child that holds the values 0 and 0xBB, the fetcher's
        // encoding when it is set, and the bytes as binary.
        TxNode wrapper = new TxNode();
        TxNode child = new TxNode();
        child.addValue(0L);
        child.addValue(0xBBL);
        if (HttpFetcher.encoding != null) {
            child.addMessage(HttpFetcher.encoding);
        }
        child.binary = bytes;
        wrapper.addChild(child);
        return wrapper;
    }

    /**
     * The last call ends the task: pending is released, it is unregistered and marked
     * cancelled. Any other call decodes header and body, with the body attached as a child,
     * and the task stays registered.
     */
    public final void deliverRaw(byte[] data, byte[] extra, boolean last) {
        if (callback == null || synchronous) {
            return;
        }

        if (last) {
            RequestManager.releasePending();
            synchronized (owner.taskLock) {
                owner.pendingTasks.removeElement(this);
            }
            if (!cancelled) {
                synchronized (cancelLock) {
                    cancelled = true;
                }
            }
            try {
                // The end signal is sent even when the task was already cancelled.
                callback.visitPairFlagged(null, null, 0, true);
            } catch (Exception e) {
                // swallow
            }
            return;
        }

        try {
            // If either decode fails, or the callback throws, this chunk is dropped silently.
            TxNode header = TxNode.decode(data, 0);
            TxNode body = TxNode.decode(extra, 0);
            header.addChild(body);
            callback.visitPairFlagged(header, request, 0, false);
        } catch (Exception e) {
            // swallow
        }
    }
}
