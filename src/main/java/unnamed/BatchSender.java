/*
 * Collects outgoing TxNode requests on a background thread and sends them in batches, with one
 * batch in flight at a time. enqueueAll appends to a queue shared under queueLock. The worker
 * waits for items, then waits until 3 seconds pass with no new enqueue. It then takes up to
 * MAX_BATCH_SIZE items from the newest end, sends them with sendRequest, and blocks on waitLock
 * until visitPair, or a visitPairFlagged call with last set, sets replied. Overflow beyond
 * MAX_QUEUE_SIZE and drainQueue hand queued requests to SyncWorker instead of sending them, and
 * parseResponse turns response children into records for the listener.
 */
package unnamed;

import java.util.Vector;

public final class BatchSender extends BaseHandler implements Runnable {
	public static int MAX_BATCH_SIZE = 16;
	public static int MAX_TILE_COUNT = 16;
	public static int MAX_QUEUE_SIZE = 40;
	public Vector pendingResults = new Vector();
	public Vector resultTypes = new Vector();
	private Vector outgoingQueue = new Vector();
	private Object queueLock = new Object();
	private Object waitLock = new Object();
	private Object resultLock = new Object();
	private boolean running = false;
	// set under waitLock by the send callback, so a callback that comes before the wait is kept
	private boolean replied = false;
	private long lastEnqueueTime = System.currentTimeMillis();

	/**
	 * The worker thread starts here, so running is set first; otherwise run would see false and
	 * exit at once.
	 */
	public BatchSender(DataSyncBase model, DeviceInfo deviceInfo) {
		super(model, deviceInfo);
		running = true;
		new Thread(this).start();
	}

	public final void run() {
		try {
			while (running) {
				// Sleeps on queueLock while the queue is empty, and enqueue's notify wakes it. The
				// checks inside the lock catch an item that arrived between the outer test and the
				// wait.
				while (outgoingQueue.size() == 0 && running) {
					try {
						synchronized (queueLock) {
							if (outgoingQueue.size() != 0) {
								continue;
							}
							if (!running) {
								continue;
							}
							queueLock.wait();
						}
					} catch (Exception e) {
					}
				}
				// wait until no new items arrived for 3 seconds
				long lastActivity;
				// Each notify from enqueue cuts a wait short and changes lastEnqueueTime, so the
				// loop runs again. Example: items at 0 s and 2 s wake the wait at 2 s, then a full
				// 3 s wait follows, so taking starts near 5 s.
				do {
					lastActivity = lastEnqueueTime;
					synchronized (queueLock) {
						queueLock.wait(3000L);
					}
				} while (lastActivity != lastEnqueueTime);
				while (outgoingQueue.size() > 0 && running) {
					Vector batch = new Vector();
					boolean tileRun = false;
					int tilesTaken = 0;
					synchronized (queueLock) {
						for (int i = 0; i < outgoingQueue.size(); i++) {
							TxNode request;
							request = (TxNode) outgoingQueue.elementAt(i);
							request.getValue(1);
							request.getValue(2);
						}
						// A failure while taking is swallowed, and whatever was already moved into
						// batch is still sent.
						try {
							// Example: 25 queued gives a limit of 16, and 5 queued gives 5.
							int batchLimit = outgoingQueue.size() > MAX_BATCH_SIZE ? MAX_BATCH_SIZE
									: outgoingQueue.size();
							// Takes from the queue tail, newest first. If the newest item is a
							// 1239 or 1301 request, only a run of those is taken, capped by
							// MAX_TILE_COUNT; otherwise collection stops at the first such
							// request.
							for (int i = batchLimit - 1; i >= 0; i--) {
								TxNode last;
								long command;
								if (((command = (last = (TxNode) outgoingQueue
										.lastElement()).getValue(0)) == 1239L)
										|| (command == 1301L)) {
									if (i == batchLimit - 1) {
										tileRun = true;
									} else if (!tileRun
											|| tilesTaken > MAX_TILE_COUNT) {
										break;
									}
									tilesTaken++;
								} else if (tileRun) {
									break;
								}
								// Items are added newest first, so the batch is in reverse queue
								// order. Trace: queue [A, B, C] with B and C as 1239 and A not; C
								// sets tileRun, B is added, and A breaks the loop, so the batch is
								// [C, B].
								batch.addElement(last);
								outgoingQueue.removeElementAt(outgoingQueue
										.size() - 1);
							}
						} catch (Exception e) {
						}
					}
					// If running is false here, the taken items are already off the queue and are
					// not sent.
					if (!running) {
						break;
					}
					try {
						TxNode[] requests = new TxNode[batch.size()];
						for (int i = 0; i < batch.size(); i++) {
							requests[i] = (TxNode) batch.elementAt(i);
						}
						sendRequest(199, null, requests, null, 0);
					} catch (Exception e) {
						// reported like a send that failed, which also ends the wait below
						visitPair(null, null, 7);
					}
					if (!running) {
						break;
					}
					// Blocks until visitPair or visitPairFlagged has set replied; if neither is
					// ever called the worker stays here.
					synchronized (waitLock) {
						try {
							while (!replied) {
								waitLock.wait();
							}
						} catch (Exception e) {
						}
						// Cleared under the same lock, so the next batch waits for its own reply.
						replied = false;
					}
				}
			}
		} catch (Throwable error) {
			// Any throwable ends the worker loop after logging, and the thread is not restarted.
			Logger.ErrorLog.log(error);
		}
	}

	/**
	 * Appends every item at the tail, trims the oldest when over the limit, then wakes the worker.
	 * The timestamp is set first, so the quiet-time loop in run sees the new activity.
	 */
	private void enqueue(Vector items) {
		if ((items == null) || (items.size() == 0)) {
			return;
		}
		lastEnqueueTime = System.currentTimeMillis();
		int overflow = 0;
		TxNode clipRequest = null;
		synchronized (queueLock) {
			for (int i = 0; i < items.size(); i++) {
				outgoingQueue.addElement(items.elementAt(i));
			}
			int total;
			// Example: 38 queued plus 5 new gives 43, so overflow is 3 and the three oldest at the
			// head move into clipRequest's single body child.
			if ((total = outgoingQueue.size()) > MAX_QUEUE_SIZE) {
				overflow = total - MAX_QUEUE_SIZE;
				clipRequest = new TxNode();
				TxNode body = new TxNode();
				clipRequest.addChild(body);
				for (int i = 0; i < overflow; i++) {
					TxNode request = (TxNode) outgoingQueue.elementAt(0);
					body.addChild(request);
					outgoingQueue.removeElementAt(0);
				}
			}
		}
		// processBatch runs after queueLock is released.
		if (clipRequest != null) {
			SyncWorker.instance.processBatch(clipRequest);
		}
		// The notify both wakes an empty-queue wait and cuts short the 3-second quiet wait so that
		// it starts over.
		synchronized (queueLock) {
			queueLock.notify();
		}
	}

	/**
	 * Rebuilds pendingResults and resultTypes as parallel lists, one entry per response child. It
	 * then calls listener.onResult(0) while still holding resultLock and empties both lists
	 * afterwards, so the listener can read them only during that call. Returns 0 in every case
	 * that does not throw.
	 */
	public final int parseResponse(TxNode response, TxNode request)
			throws Exception {
		synchronized (resultLock) {
			pendingResults.removeAllElements();
			resultTypes.removeAllElements();
			for (int i = 0; i < response.getChildCount(); i++) {
				TxNode result;
				int command = (int) (result = response.getChild(i))
						.getValue(0);
				// For 1239 and 1241 the timestamp field gets a tile index computed from x, y,
				// level and sizeTable[level], and size holds the level.
				if ((command == 1239) || (command == 1241)) {
					long x = result.getValue(1);
					long y = result.getValue(2);
					int level = (int) result.getValue(3);
					if ((command == 1239) || (command == 1241)) {
						long time = MapData.tileIndex(x, y, level,
								CacheRecord.sizeTable[level]);
						CacheRecord record = new CacheRecord();
						record.timestamp = time;
						record.size = level;
						record.data = result.binary;
						pendingResults.addElement(record);
					}
				} else if (command == 1301) {
					long time = result.getValue(1);
					int len = (int) result.getValue(2);
					CacheRecord record = new CacheRecord();
					record.timestamp = time;
					record.size = len;
					record.data = result.binary;
					pendingResults.addElement(record);
				} else {
					long time = result.getValue(1);
					int len = (int) result.getValue(2);
					MapData data = new MapData();
					data.timestamp = time;
					data.pointCount = len;
					data.rawData = result.binary;
					pendingResults.addElement(data);
				}
				// The command lands at the same index as its record in pendingResults.
				resultTypes.addElement(new Integer(command));
			}
			listener.onResult(0);
			pendingResults.removeAllElements();
			resultTypes.removeAllElements();
		}
		return 0;
	}

	public final void enqueueAll(Vector items) {
		enqueue(items);
	}

	/**
	 * Moves every queued request into one wrapper, a node whose single child holds them, in the
	 * same shape as the overflow request. It hands the wrapper to SyncWorker and returns it, or
	 * returns null when the queue is empty without calling SyncWorker.
	 */
	public final TxNode drainQueue() {
		TxNode req;
		synchronized (queueLock) {
			if (outgoingQueue.size() == 0) {
				return null;
			}
			req = new TxNode();
			TxNode body = new TxNode();
			req.addChild(body);
			for (int i = 0; i < outgoingQueue.size(); i++) {
				body.addChild((TxNode) outgoingQueue.elementAt(i));
			}
			outgoingQueue.removeAllElements();
		}
		SyncWorker.instance.processBatch(req);
		return req;
	}

	/**
	 * After the base handling, the request is handed to SyncWorker if present, then replied is set
	 * so run can send the next batch.
	 */
	public final void visitPair(TxNode response, TxNode request,
			int status) throws Exception {
		super.visitPair(response, request, status);
		if (request != null) {
			SyncWorker.instance.processBatch(request);
		}
		synchronized (waitLock) {
			replied = true;
			waitLock.notify();
		}
	}

	/**
	 * Only a call with last set releases the worker, and that call skips the base visitPair. Other
	 * calls go only to the base visitPair and leave the worker blocked.
	 */
	public final void visitPairFlagged(TxNode response, TxNode request,
			int status, boolean last) throws Exception {
		if (last) {
			if (request != null) {
				SyncWorker.instance.processBatch(request);
			}
			synchronized (waitLock) {
				replied = true;
				waitLock.notify();
			}
		} else {
			super.visitPair(response, request, status);
		}
	}
}
