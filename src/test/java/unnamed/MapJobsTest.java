/*
 * Drives the running app with RunningApp's key, command and await helpers and checks the map
 * controller's state. The tests cover where-am-I, zoom and panning, the map menu, position info
 * and nearby search, and retry after an unanswered request. They also cover number entry for
 * where-are-you, a map left before its tiles arrived under a delayed proxy, and positions the
 * server cannot find. The tests run in name order and share the screen stack and ownLat and
 * ownLon, so each one starts on the screen the previous one left. The class setup starts the app
 * and marks the caller's number paid on the test server, and the teardown stops that server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.RunningApp.await;
import static unnamed.RunningApp.key;
import static unnamed.RunningApp.keys;
import static unnamed.RunningApp.press;

import java.net.InetSocketAddress;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/**
 * Where am I, where are you, the map, position info and nearby search, in the started MIDlet against the
 * stand-in server, for a caller the test marks paid. The tests share one map session, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobsTest {

    /** The caller's position as where-am-I found it. */
    private static int ownLat;
    /**
     * Set with ownLat by the first test. Later tests compare map centres against both, so those
     * tests depend on the first one having run.
     */
    private static int ownLon;

    @BeforeClass
    public static void start() throws Exception {
        RunningApp.start();
        StandInServer.markPaid("13900000000");
    }

    @AfterClass
    public static void stop() {
        RunningApp.server.stop();
    }

    private static MapBrowser map() {
        // Assumes the top screen is a ScreenCanvas whose listener is a MapBrowser; otherwise the
        // cast throws.
        return (MapBrowser) ((ScreenCanvas) ScreenNavigator.peek()).listener;
    }

    /** Waits until the map screen is on top. */
    private static ConnectionMode awaitMap() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, before the assertion reports the
        // app's state.
        for (int i = 0; i < 200 && !(ScreenNavigator.peek() instanceof MainCanvas); i++) {
            Thread.sleep(50);
        }
        assertTrue(RunningApp.state(), ScreenNavigator.peek() instanceof MainCanvas);
        return map().mapController;
    }

    /** Waits until every tile of the map's current view is in the tile cache, and returns their ids. */
    private static long[] awaitViewTiles(ConnectionMode map) throws InterruptedException {
        // TileSet gives the ids covering a grid-sized view around the map centre at its zoom
        // level. Each id is packed with the level by packRowCol into the tile cache's key.
        long[] ids = new TileSet(map.position.lat, map.position.lon, GridSettings.SIZE_X, GridSettings.SIZE_Y,
                map.zoomLevel).tiles.ids();
        for (int i = 0; i < ids.length; i++) {
            Long key = new Long(MapData.packRowCol(ids[i], map.zoomLevel));
            // Up to 300 checks at 50 ms, about fifteen seconds per tile.
            for (int tries = 0; tries < 300 && !SyncWorker.cacheStore.contains(key); tries++) {
                Thread.sleep(50);
            }
            assertTrue("tile " + ids[i] + " at level " + map.zoomLevel, SyncWorker.cacheStore.contains(key));
        }
        return ids;
    }

    @Test
    public void a_whereAmIShowsTheCallersPositionMarkedOnTheMapDrawnFromItsTiles() throws Exception {
        keys("1");
        ConnectionMode map = awaitMap();
        assertEquals(ConnectionMode.MODE_FIXED, map.mode);
        assertEquals("当前位置", map.previousAddress().name);
        ownLat = map.position.lat;
        ownLon = map.position.lon;
        assertTrue(ownLat != 0 && ownLon != 0);
        assertTrue(awaitViewTiles(map).length > 0);
        // the tiles are drawn: the view's corner shows a tile, not the map's bare background
        MapView view = MapView.getInstance();
        Image frame = Image.createImage(view.width, view.height);
        int[] corner = new int[1];
        // Both sides OR in full alpha, so only the colour bits of the pixel at 2,2 are compared
        // with the highlight colour.
        for (int i = 0; i < 100 && (corner[0] | 0xFF000000) == (RoadPalette.highlightColor | 0xFF000000); i++) {
            Thread.sleep(50);
            view.draw(frame.getGraphics());
            frame.getRGB(corner, 0, 1, 2, 2, 1, 1);
        }
        assertNotEquals(RoadPalette.highlightColor | 0xFF000000, corner[0] | 0xFF000000);
    }

    @Test
    public void b_mapZoomsWithKeysOneAndThreeAndItsZoomCommandsPansWithTheArrowsAndOpensItsMenu() throws Exception {
        ConnectionMode map = awaitMap();
        int level = map.zoomLevel;
        keys("3");
        // Key 3 raises zoomLevel by one and key 1 lowers it again, checked right after each key.
        assertEquals(level + 1, map.zoomLevel);
        awaitViewTiles(map);
        keys("1");
        assertEquals(level, map.zoomLevel);

        // The pan step is stepSize shifted left by the level, so it doubles per level; at level 3
        // it is eight times stepSize.
        int step = ConnectionMode.stepSize << map.zoomLevel;
        // Key -1 adds the step to latitude and -3 subtracts it from longitude. Keys -2 and -4 undo
        // both, bringing the centre back to ownLat and ownLon for the next test.
        key(-1);
        assertEquals(ownLat + step, map.position.lat);
        key(-3);
        assertEquals(ownLon - step, map.position.lon);
        key(-2);
        key(-4);
        assertEquals(ownLat, map.position.lat);
        assertEquals(ownLon, map.position.lon);

        ScreenCanvas screen = (ScreenCanvas) ScreenNavigator.peek();
        // The secondary soft key opens the menu. Its rows are checked by count and by label in
        // order.
        screen.commandAction(screen.secondaryCommand, screen);
        assertTrue(screen.menu.options.visible);
        String[] rows = {"位置信息", "保存至我的收藏", "设为目的地", "返回首页"};
        assertEquals(rows.length, screen.menu.options.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((MenuItem) screen.menu.options.getChild(i)).label);
        }
        // the zoom commands, which also show the keys' hint
        press(150);
        assertEquals(level - 1, map.zoomLevel);
        await("按'1'键放大地图,按'3'键缩小地图");
        press(151);
        assertEquals(level, map.zoomLevel);
    }

    @Test
    public void c_positionInfoShowsTheAddressOfThePointAndNearbySearchStartsFromIt() throws Exception {
        ConnectionMode map = awaitMap();
        // Command 154 opens position info (phase 3) for the map centre. That centre must equal the
        // caller's position, because the panning above returned it there.
        press(154);
        await("phase 3;");
        assertEquals(ownLat, map.targetPoint.posX);
        assertEquals(ownLon, map.targetPoint.posY);
        assertTrue(map.targetPoint.street.length() > 0);
        await(DeviceInfo.formatAddress(map.targetPoint));
        // Command 155 starts nearby search. The Address held under conditionKey must be the same
        // point.
        press(155);
        await("phase 10;");
        SearchController search = (SearchController) ((ScreenCanvas) ScreenNavigator.peek()).listener;
        Address centre = (Address) search.store.get(SearchController.conditionKey);
        assertEquals(ownLat, centre.posX);
        assertEquals(ownLon, centre.posY);
        // The first back returns to position info and the second to the map.
        press(2);
        await("phase 3;");
        press(2);
        awaitMap();
    }

    @Test
    public void d_anUnansweredMapOffersRetryAndGivingUpLeavesIt() throws Exception {
        awaitMap();
        // what the scheduler does when the response timeout runs out
        map().execute();
        await("无法连接服务器,请稍后重试");
        // Command -107 gives up the retry and leaves for phase -111.
        press(-107);
        await("phase -111;");
    }

    @Test
    public void e_whereAreYouTakesElevenDigitsAndShowsThatPersonsPosition() throws Exception {
        // Key 2 opens number entry, phase 12.
        keys("2");
        await("phase 12;");
        MenuScreen number = (MenuScreen) ScreenNavigator.peek();
        // Ten digits are refused by command 115 with the wrong-number text. Command 114 then shows
        // the privacy help, and back returns to the entry screen.
        number.getItemAt(0).setInputText("1390000000");
        press(115);
        await("未正确输入号码,请重新输入");
        press(114);
        await("隐私设置方法");
        press(2);
        await("phase 12;");
        number = (MenuScreen) ScreenNavigator.peek();
        number.getItemAt(0).setInputText("13900000000");
        // the GO soft key
        number.commandAction(number.secondaryCommand, number);
        ConnectionMode map = awaitMap();
        assertEquals("13900000000的当前位置", map.previousAddress().name);
        // the caller's own number: where the server found the caller
        assertEquals(ownLat, map.position.lat);
        assertEquals(ownLon, map.position.lon);
        awaitViewTiles(map);
        press(2);
        await("phase 12;");
    }

    @Test
    public void f_aMapLeftBeforeItsTilesCameRaisesNoAlertOnTheNextMap() throws Exception {
        // a slow connection: each answer of the stand-in comes a second and a half late
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                }
                RunningApp.server.handle(ex);
            }
        });
        slow.start();
        String proxy = HttpFetcher.proxy;
        long timeout = RequestManager.responseTimeout;
        // A 6000 ms response timeout leaves room for the 1.5 s delay. The old proxy and timeout
        // are restored in finally, so the later tests see the originals.
        RequestManager.responseTimeout = 6000;
        HttpFetcher.proxy = "127.0.0.1:" + slow.getAddress().getPort();
        try {
            MenuScreen number = (MenuScreen) ScreenNavigator.peek();
            number.getItemAt(0).setInputText("13800000001");
            press(115);
            awaitMap();
            // The moment the first map's request would time out, kept so the test can wait until
            // one second past it.
            long timedOut = System.currentTimeMillis() + RequestManager.responseTimeout;
            // back before the tiles of that place come
            press(2);
            await("phase 12;");
            // another place, whose tiles come in time
            HttpFetcher.proxy = proxy;
            number.getItemAt(0).setInputText("13700000002");
            press(115);
            awaitViewTiles(awaitMap());
            // past the first map's response timeout
            Thread.sleep(timedOut + 1000 - System.currentTimeMillis());
            assertTrue(RunningApp.state(), RunningApp.state().indexOf("无法连接服务器") < 0);
        } finally {
            HttpFetcher.proxy = proxy;
            RequestManager.responseTimeout = timeout;
            slow.stop(0);
        }
        press(2);
        await("phase 12;");
    }

    @Test
    public void g_aPositionTheServerCannotFindShowsItsText() throws Exception {
        MenuScreen number = (MenuScreen) ScreenNavigator.peek();
        // A number the server cannot locate yields a text naming the number, and back then leads
        // to phase -111.
        number.getItemAt(0).setInputText("10000000000");
        press(115);
        await("号码10000000000不是可定位的手机号码");
        press(2);
        await("phase -111;");

        // a server that cannot locate the caller either
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                TxNode root = new TxNode();
                TxNode status = new TxNode();
                status.addValue(0);
                status.addValue(211);
                status.addValue(65);
                status.addMessage("无法确定您的位置");
                root.addChild(status);
                byte[] reply = TxNode.encode(root);
                ex.sendResponseHeaders(200, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        server.start();
        String proxy = HttpFetcher.proxy;
        HttpFetcher.proxy = "127.0.0.1:" + server.getAddress().getPort();
        try {
            // Key 1 requests where-am-I through this server, so its message text must appear on
            // screen.
            keys("1");
            await("无法确定您的位置");
        } finally {
            HttpFetcher.proxy = proxy;
            server.stop(0);
        }
    }
}
