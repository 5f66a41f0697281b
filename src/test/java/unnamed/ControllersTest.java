/*
 * Runs three controllers against a loopback HTTP server. The server answers each request with the
 * next TxNode tree queued in replies and records the first child of each request root in sent.
 * start wires the app up and points HttpFetcher.proxy at the server; the tests then poll until the
 * controller threads have taken their replies. Replies are used strictly in order, so each test
 * queues exactly the replies its requests will use before starting them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Search paging, the favourites merge and a route reply, each through its controller against a loopback server. */
public class ControllersTest {

    private static HttpServer server;
    /** Replies the server gives, in order, and the message records it was sent. */
    private static final Vector replies = new Vector();
    private static final Vector sent = new Vector();
    /** Codes the owner screen was told. */
    private static final Vector told = new Vector();

    /**
     * The owner of every controller here. Only onKey acts: it records each code a controller
     * reports, and the favourites test waits on those codes.
     */
    private static final NavScreen owner = new NavScreen(null) {
        public Displayable createDisplayable(int id) {
            return null;
        }

        public void onCommand(ScreenCanvas display, int command) {
        }

        public void onKey(ObjectCache source, int code) {
            told.addElement(new Integer(code));
        }
    };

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
                // The request body decodes to a root whose child 0 is the message record the tests
                // inspect.
                sent.addElement(TxNode.decode(body.toByteArray(), 0).getChild(0));
                try {
                    Thread.sleep(200); // the network's delay: the app shows its progress popup after sending
                } catch (InterruptedException e) {
                }
                // Takes the oldest queued reply, so a test must queue its replies before its
                // request goes out.
                byte[] reply = TxNode.encode((TxNode) replies.elementAt(0));
                replies.removeElementAt(0);
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        server.start();
        Emu.init();
        AppController.getInstance().midlet = new com.TeleNavMidlet();
        HttpFetcher.proxy = "127.0.0.1:" + server.getAddress().getPort();
        RenderWorker.initialize(new NetworkHandler(null), new GeometryFactory(), MapRenderer.getInstance(),
                new TileCache(0), new TileCache(1), new TileCache(2));
        ResourceCache.getInstance().recordIndex = RecordCache.instance;
        new PanelState(owner);
        ScreenNavigator.setDisplay(Display.getDisplay(AppController.getInstance().midlet));
        ScreenNavigator.push(new ScreenCanvas(false, false));
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static TxNode node(long[] values, String[] messages) {
        TxNode n = new TxNode();
        for (int i = 0; i < values.length; i++) {
            n.addValue(values[i]);
        }
        for (int i = 0; messages != null && i < messages.length; i++) {
            n.addMessage(messages[i]);
        }
        return n;
    }

    /** A root holding the status record [0, type, 64, extra…] with the given children. */
    private static TxNode reply(long[] status, TxNode[] children) {
        TxNode root = new TxNode();
        TxNode record = node(status, null);
        for (int i = 0; i < children.length; i++) {
            record.addChild(children[i]);
        }
        root.addChild(record);
        return root;
    }

    /** A page of count places, each with its address, with more as the reply's count of further results. */
    private static TxNode page(int count, int more) {
        TxNode[] places = new TxNode[count];
        for (int i = 0; i < count; i++) {
            // Each place has values 0, 0, 100 * i, an empty message and a numbered name, plus one
            // child holding its address.
            places[i] = node(new long[] {0, 0, 100 * i}, new String[] {"", "饭店" + i});
            places[i].addChild(place("路" + i, i, "", 0).toNode());
        }
        // Value 3 of the status record is the count of further results, which the controller
        // stores under COUNT_KEY.
        return reply(new long[] {0, 26, 64, more, 0}, places);
    }

    private static void waitFor(Vector v, int size) throws InterruptedException {
        // Polls every 50 ms for at most 200 rounds, about 10 s, then asserts, so a timeout fails
        // showing the sizes.
        for (int i = 0; i < 200 && v.size() < size; i++) {
            Thread.sleep(50);
        }
        assertEquals(size, v.size());
    }

    /** Waits for the controller to take the reply: it stores the new offset and shows the result list (8). */
    private static void waitForList(SearchController search, int offset) throws InterruptedException {
        Integer expected = new Integer(offset);
        // Waits for both the stored offset and the list screen, so the assertions never run
        // between the two updates.
        for (int i = 0; i < 200 && !(expected.equals(search.store.get(SearchController.offsetKey))
                && search.currentScreen != null && search.currentScreen.phase == 8); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, search.store.get(SearchController.offsetKey));
        assertEquals(8, search.currentScreen.phase);
    }

    private static Address place(String street, int x, String serverId, int status) {
        Address a = new Address();
        a.street = street;
        a.posX = x;
        a.notes = serverId;
        // The favourites test uses status 1 for a place added here and 2 for one removed here, and
        // the request sent to the server carries them that way.
        a.subtypeCode = (byte) status;
        return a;
    }

    @Test
    public void searchAsksPagesOfThirtyAndPagesOnWhileTheServerCountsMore() throws Exception {
        Address city = new Address();
        city.city = "北京";
        city.province = "北京";
        city.posX = 3990000;
        city.posY = 11640000;
        AppDataStore.saveDefaultCity(city);
        // Search type 2 with a saved default city; startQuery sends op 26 asking for 30 results
        // from offset 0.
        SearchController search = new SearchController(owner, 2);
        replies.addElement(page(30, 12));
        search.startQuery("饭店");
        Vector results = (Vector) search.store.get(SearchRequest.RESULTS_KEY);
        waitFor(results, 30);
        waitForList(search, 30);
        TxNode request = (TxNode) sent.lastElement();
        assertEquals(26, request.getValue0());
        // Message 4 of the request is the page size, and message 5 is the offset of the first
        // result asked for.
        assertEquals("30", request.getMessage(4));
        assertEquals("0", request.getMessage(5));
        // The reply's fourth status value, 12, is kept as the count of results still on the
        // server.
        assertEquals(new Integer(12), search.store.get(SearchRequest.COUNT_KEY));

        replies.addElement(page(12, 0));
        // Command -115 asks for the next page at offset 30. After the reply the stored offset is
        // 30 + 30 = 60, a full page further, although only 12 places came back, bringing the list
        // to 42.
        search.onCommand(search.currentScreen, -115);
        waitFor(results, 42);
        waitForList(search, 60);
        assertEquals("30", ((TxNode) sent.lastElement()).getMessage(5));
        assertEquals(new Integer(0), search.store.get(SearchRequest.COUNT_KEY));
    }

    @Test
    public void syncSendsLocalChangesAndMergesWhatTheServerReturns() throws Exception {
        Vector favourites = new Vector();
        // Three local favourites: id 7 unchanged, id 8 with status 2, and a place with id -1 and
        // status 1 that the server has not numbered yet.
        favourites.addElement(place("公司", 100, "7", 0));
        favourites.addElement(place("旧址", 200, "8", 2));
        favourites.addElement(place("家", 300, "-1", 1));
        AppDataStore.saveEntries(favourites, true);
        // The reply's 111 record has a 103 child that returns the new place with server id 9 and a
        // 104 child that lists id 7; the record's value 1, which is 5, becomes the stored time.
        TxNode ids = node(new long[] {104}, new String[] {"7"});
        TxNode added = node(new long[] {103}, null);
        added.addChild(place("家", 300, "9", 0).toNode());
        TxNode favourites111 = node(new long[] {111, 5, 1}, null);
        favourites111.addChild(added);
        favourites111.addChild(ids);
        told.removeAllElements();
        replies.addElement(reply(new long[] {0, 60, 64}, new TxNode[] {favourites111}));
        new AddressStore(owner).fetchData();
        // Code 7 reaches the owner once the sync reply has been handled.
        for (int i = 0; i < 200 && !told.contains(new Integer(7)); i++) {
            Thread.sleep(50);
        }
        assertTrue(told.contains(new Integer(7)));

        // Child 1 of the request is the client's 111 record: its child 0 carries the place added
        // here, and its child 1 the id of the place removed here.
        TxNode mine = ((TxNode) sent.lastElement()).getChild(1);
        assertEquals(111, mine.getValue0());
        assertEquals("家", Address.fromNode(mine.getChild(0).getChild(0)).street);
        assertEquals("8", mine.getChild(1).getMessage(0));
        Vector merged = AppDataStore.getEntries(true);
        // After the merge only the place the server numbered 9 is left; ids 7 and 8 are gone.
        assertEquals(1, merged.size());
        assertEquals("9", ((Address) merged.elementAt(0)).notes);
        assertEquals(5L, AppDataStore.loadTime(true));
    }

    private static TxNode segment(int distance, int roadKey) {
        // Values: type 3, the distance, then fixed fields, with the road key at index 5; the
        // 4-byte binary gives the step its part ids.
        TxNode s = node(new long[] {3, distance, 0, 0, 1, roadKey, -1, 0}, null);
        s.binary = new byte[4];
        return s;
    }

    @Test
    public void routeReplyIsLaidOutIntoTheChosenRoutesSegments() throws Exception {
        // Record 15 names 202 as the chosen route while route 201 also comes back, so the layout
        // must pick the route by id and not by position.
        TxNode routes = node(new long[] {15, 202}, null);
        TxNode other = node(new long[] {2, 201}, null);
        other.addChild(segment(900, 1));
        // a step without binary part ids has no parts, and is laid out like the others
        other.addChild(node(new long[] {3, 100, 0, 0, 1, 2, -1, 0}, null));
        TxNode chosen = node(new long[] {2, 202}, null);
        chosen.addChild(segment(500, 1));
        chosen.addChild(segment(300, 2));
        routes.addChild(other);
        routes.addChild(chosen);
        TxNode names = node(new long[0], new String[] {"长安街", "西单北大街"});
        // Two little-endian 32-bit keys, 1 and 2, pair with the two names in order, so road key 1
        // reads 长安街 and key 2 reads 西单北大街.
        names.binary = new byte[] {1, 0, 0, 0, 2, 0, 0, 0};
        TxNode geometry = node(new long[] {18}, null);
        geometry.addChild(new TxNode());
        geometry.getChild(0).binary = new byte[0];
        geometry.addChild(names);
        replies.addElement(reply(new long[] {0, 34, 64}, new TxNode[] {routes, geometry}));
        RouteGuidanceController route = new RouteGuidanceController(new DrivingRouteController(owner));
        route.requestRoute(place("天安门", 1, "", 0), place("西单", 2, "", 0), null, 1);
        for (int i = 0; i < 200 && (route.getSegments() == null || route.getSegments().getSegment(0).countHint == 0); i++) {
            Thread.sleep(50);
        }
        // 34 is the request's op, the same type the reply's status record carries.
        assertEquals(34, ((TxNode) sent.lastElement()).getValue0());
        SegmentList segments = route.getSegments();
        assertEquals(202, segments.startIndex);
        assertEquals(2, segments.getSegmentCount());
        assertEquals("长安街", segments.getSegment(0).label);
        assertEquals("西单北大街", segments.getSegment(1).label);
        // The first segment's count equals the chosen route's two distances added up, 500 + 300 =
        // 800.
        assertEquals(800, segments.getSegment(0).countHint);
    }
}
