/*
 * Sends requests through the app's request path to an HttpServer on a loopback port, which records
 * each request and answers in the form the static mode selects. Setup starts the server, points
 * Proxy-Address at its port and sets the service URL; each test then picks a mode, clears the
 * shared event list and waits on it. Listeners and the visitor append to that list under its lock,
 * and next() blocks until something arrives.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** A request through RequestManager and HttpFetcher to a loopback server named by the Proxy-Address attribute. */
public class RequestPathTest {

    private static HttpServer server;
    /**
     * What the server answers: 200 with a status record, 500, a text page, the status record in
     * length-prefixed frames (3), or a key and one chunk sent in two parts (4).
     */
    private static int mode;
    /** Requests seen: "METHOD uri X-Online-Host", then the decoded body. */
    private static final Vector seen = new Vector();
    private static final byte[] PAGE = "<html>offer</html>".getBytes();

    /** What the listeners were told, in order. */
    private static final Vector events = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                for (int c; (c = in.read()) >= 0;) {
                    body.write(c);
                }
                TxNode request = TxNode.decode(body.toByteArray(), mode == 3 ? 4 : 0);
                seen.addElement(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("X-Online-Host"));
                seen.addElement(request);
                TxNode root = new TxNode();
                TxNode status = new TxNode();
                status.addValue(0);
                // The status record echoes the request's first child value (214 for a login) and
                // carries 64, which the listener reports as "privacy result 64".
                status.addValue(request.getChild(0).getValue0());
                status.addValue(64);
                status.addMessage("text");
                root.addChild(status);
                byte[] reply = mode == 2 ? PAGE : mode == 4 ? chunked() : TxNode.encode(root);
                if (mode == 3) {
                    // For a 20-byte reply the prefix is 0x01000014: the high byte is 1 and the low
                    // bytes hold the length.
                    reply = frame(reply, 0x01000000 | reply.length);
                }
                ex.getResponseHeaders().set("Content-Type", mode == 2 ? "text/html; charset=UTF-8" : "application/octet-stream");
                // The declared length is the whole reply, so in mode 4 the client must keep
                // reading after the first part.
                ex.sendResponseHeaders(mode == 1 ? 500 : 200, reply.length);
                // a chunked reply arrives in two parts, the first ending inside the key
                int first = mode == 4 ? 9 : reply.length;
                ex.getResponseBody().write(reply, 0, first);
                ex.getResponseBody().flush();
                try {
                    // The pause makes the client see the first part alone before the rest follows.
                    Thread.sleep(mode == 4 ? 500 : 0);
                } catch (InterruptedException e) {
                }
                ex.getResponseBody().write(reply, first, reply.length - first);
                ex.close();
            }
        });
        server.start();
        Emu.init();
        AppController.getInstance().midlet = new com.TeleNavMidlet();
        HttpFetcher.proxy = "127.0.0.1:1"; // never the default gateway, should the attribute be ignored
        Emu.setAppProperty("Proxy-Address", "127.0.0.1:" + server.getAddress().getPort());
        // The test below expects this URL's path as the request URI and its host in X-Online-Host,
        // while the connection itself goes to the proxy.
        DeviceInfo.configureServer("http://service.example/app5x/tv?flag=1");
        // The "pages" listener registered here receives the text page that mode 2 returns.
        new NavigationHandler(listener("pages"), DeviceInfo.getInstance());
    }

    /** Four little-endian bytes of value, then data. */
    private static byte[] frame(byte[] data, int value) {
        byte[] framed = new byte[4 + data.length];
        FixedMath.writeInt32(framed, value, 0);
        System.arraycopy(data, 0, framed, 4, data.length);
        return framed;
    }

    private static TxNode node(long value) {
        TxNode node = new TxNode();
        node.addValue(value);
        return node;
    }

    /** The chunk format's magic, then a key holding 5 and a chunk holding 6, each after its size. */
    private static byte[] chunked() {
        byte[] key = TxNode.encode(node(5));
        byte[] chunk = TxNode.encode(node(6));
        byte[] head = frame(frame(key, key.length), 983276845);
        // Room for the head, the chunk's four size bytes and the chunk.
        byte[] all = new byte[head.length + 4 + chunk.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(frame(chunk, chunk.length), 0, all, head.length, 4 + chunk.length);
        return all;
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * Each listener prefixes its reports with its name, giving events such as "privacy result 64"
     * or "privacy failed 11".
     */
    private static DataSyncBase listener(final String name) {
        return new DataSyncBase(null) {
            public void onResult(int status) {
                report(name + " result " + status);
            }

            public long onRequestFailed(TxNode request, int code) {
                report(name + " failed " + code);
                return 0;
            }

            public void onRequest(TxNode page) {
                report(page);
            }
        };
    }

    /** Reports a request's end code, or each chunk as "key chunk" and the stream's end. */
    private static final StreamVisitor visitor = new StreamVisitor() {
        public void visitPair(TxNode reply, TxNode request, int code) {
            report("code " + code);
        }

        public void visitPairFlagged(TxNode reply, TxNode request, int code, boolean last) {
            // Mode 4 should yield "5 6": the 5 held by the key, then the 6 held by the chunk.
            report(last ? "end" : reply.getValue0() + " " + reply.getChild(0).getValue0());
        }

        public void onProgress(int stage, int percent) {
        }
    };

    private static void report(Object event) {
        synchronized (events) {
            events.addElement(event);
            events.notifyAll();
        }
    }

    /**
     * Waits once for up to 20 s and returns the first event without removing it, or null if none
     * came.
     */
    private Object next() throws InterruptedException {
        synchronized (events) {
            if (events.isEmpty()) {
                events.wait(20000);
            }
            return events.isEmpty() ? null : events.elementAt(0);
        }
    }

    private void send(int replyMode) {
        mode = replyMode;
        seen.removeAllElements();
        events.removeAllElements();
        // The mode is set and both lists cleared before sending, so each test sees only its own
        // request and events.
        new LoginRequest(listener("privacy"), DeviceInfo.getInstance()).sendCancel();
    }

    @Test
    public void requestReachesTheProxyAndTheReplyReachesTheListener() throws Exception {
        send(0);
        assertEquals("privacy result 64", next());
        assertEquals("POST /app5x/tv?flag=1 service.example", seen.elementAt(0));
        TxNode msg = ((TxNode) seen.elementAt(1)).getChild(0);
        assertEquals(214, msg.getValue0());
        assertEquals(86, msg.getChild(0).getValue0());
    }

    @Test
    public void non200ReplyIsReportedAsError11() throws Exception {
        send(1);
        assertEquals("privacy failed 11", next());
    }

    @Test
    public void textReplyIsRetriedOnceThenHandedToThePageHandler() throws Exception {
        send(2);
        TxNode page = (TxNode) next();
        assertEquals(187, page.getValue1());
        assertArrayEquals(PAGE, page.binary);
        // The charset from the Content-Type header arrives lower-cased.
        assertEquals("utf-8", page.getMessage(0));
        // Each request adds two entries to seen, so four means the text reply was fetched twice.
        assertEquals(4, seen.size());
    }

    @Test
    public void framedReplyIsReadToTheLengthItsPrefixGives() throws Exception {
        HttpFetcher.rawMode = false;
        try {
            send(3);
            assertEquals("privacy result 64", next());
        } finally {
            // Raw mode is put back even if the assertion fails, so the later tests still run with
            // it.
            HttpFetcher.rawMode = true;
        }
    }

    @Test
    public void chunkedReplyWhoseKeyArrivesInPartsReachesTheVisitor() throws Exception {
        // The mode is set here directly, since this request goes out through sendDefault instead
        // of send.
        mode = 4;
        events.removeAllElements();
        TxNode root = new TxNode();
        root.addChild(node(214));
        RequestManager.sendDefault(root, visitor);
        assertEquals("5 6", next());
        synchronized (events) {
            if (events.size() < 2) {
                events.wait(20000);
            }
        }
        assertEquals("end", events.elementAt(1));
    }

    /** Tasks that report or fail, and the pools and timer that run them. */
    @Test
    public void tasksReportOnceAndRunOnceAndAStoppedPoolLeavesOthersRunning() throws Exception {
        events.removeAllElements();
        // Delivering code 11 and then cancelling must leave exactly one event, so the cancel
        // reports nothing further.
        RequestTask task = new RequestTask(node(214), null, false, visitor, new Scheduler(new HttpFetcher()), 60000L, "x", -1);
        task.deliver(null, 11);
        task.cancel();
        assertEquals(1, events.size());

        final int[] runs = new int[1];
        TaskScheduler.getInstance().schedule(new Task() {
            public void onTick(long left) {
            }

            public void execute() throws Exception {
                runs[0]++;
                throw new Exception("failed");
            }
        }, 0L);
        Thread.sleep(1500);
        // Runs once in 1.5 s, so a task that throws is not run again.
        assertEquals(1, runs[0]);

        WorkerPool stopped = new WorkerPool(1);
        WorkerPool other = new WorkerPool(1);
        // Waits until both pools have an idle worker before one is stopped.
        while (stopped.idleWorkers.size() == 0 || other.idleWorkers.size() == 0) {
            Thread.sleep(10);
        }
        stopped.stopAll();
        events.removeAllElements();
        other.enqueue(new Cancellable() {
            public void execute(int workerId) {
                report("ran");
            }

            public void cancel() {
            }

            public boolean isCancelled() {
                return false;
            }
        });
        // The job reaches a worker of the other pool although the first pool was stopped.
        assertEquals("ran", next());
    }
}
