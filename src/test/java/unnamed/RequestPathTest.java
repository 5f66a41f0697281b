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
    /** What the server answers: 200 with a status record, 500, or a text page. */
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
                TxNode request = TxNode.decode(body.toByteArray(), 0);
                seen.addElement(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("X-Online-Host"));
                seen.addElement(request);
                TxNode root = new TxNode();
                TxNode status = new TxNode();
                status.addValue(0);
                status.addValue(request.getChild(0).getValue0());
                status.addValue(64);
                status.addMessage("text");
                root.addChild(status);
                byte[] reply = mode == 2 ? PAGE : TxNode.encode(root);
                ex.getResponseHeaders().set("Content-Type", mode == 2 ? "text/html" : "application/octet-stream");
                ex.sendResponseHeaders(mode == 1 ? 500 : 200, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        server.start();
        Emu.init();
        AppController.getInstance().midlet = new com.TeleNavMidlet();
        HttpFetcher.proxy = "127.0.0.1:1"; // never the default gateway, should the attribute be ignored
        Emu.setAppProperty("Proxy-Address", "127.0.0.1:" + server.getAddress().getPort());
        DeviceInfo.startGpsSession("http://service.example/app5x/tv?flag=1");
        new NavigationHandler(listener("pages"), DeviceInfo.getInstance());
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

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

    private static void report(Object event) {
        synchronized (events) {
            events.addElement(event);
            events.notifyAll();
        }
    }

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
        assertEquals(4, seen.size());
    }
}
