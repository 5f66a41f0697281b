package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.RunningApp.asKey;
import static unnamed.RunningApp.await;
import static unnamed.RunningApp.editorOk;
import static unnamed.RunningApp.key;
import static unnamed.RunningApp.keys;
import static unnamed.RunningApp.menu;
import static unnamed.RunningApp.press;
import static unnamed.RunningApp.title;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;

/**
 * The search jobs of the started MIDlet against the stand-in: keyword search from the main menu, the other
 * search methods with their confirmation, city hotspots and the search scope. The caller is marked paid
 * after the first test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        // the stand-in's place list plus 32 restaurants in Beijing, so that "饭店" has a second page
        StringBuffer places = new StringBuffer(new String(Files.readAllBytes(Paths.get("stubs/places.txt")), "UTF-8"));
        for (int i = 0; i < 32; i++) {
            // One ';'-separated record per restaurant. The first coordinate steps by 100 so no two
            // share a position, e.g. i = 5 gives 3990500.
            places.append("胡同饭店" + i + ";东城区胡同" + i + "号;餐饮;北京;北京;" + (3990000 + i * 100) + ";11640000;\n");
        }
        FileOutputStream out = new FileOutputStream("target/search-places.txt");
        out.write(places.toString().getBytes("UTF-8"));
        out.close();
        System.setProperty("standin.places", "target/search-places.txt");
        RunningApp.start();
    }

    @AfterClass
    public static void stop() {
        RunningApp.server.stop();
    }

    private static MenuScreen top() {
        return (MenuScreen) ScreenNavigator.peek();
    }

    /** Waits until the top screen's title is title. */
    private static void awaitTitle(String title) throws InterruptedException {
        // Polls for up to 200 × 50 ms = 10 s. The assert afterwards makes a timeout fail with both
        // titles shown.
        for (int i = 0; i < 200 && !title.equals(title()); i++) {
            Thread.sleep(50);
        }
        assertEquals(title, title());
    }

    /** Back to the main menu, as a controller that is done returns there. */
    private static void home() {
        // -2 is the result a finished controller reports. The cast picks the overload that a null
        // source is passed to.
        AppController.getInstance().rootScreen.onChildResult((NavScreen) null, -2);
    }

    /** The main menu: its input row holding text, then GO there. */
    private static void searchFromTheInputRow(String text) {
        home();
        MenuScreen menu = top();
        // Row 1 is the input row; it is selected before its text is set and GO is sent.
        menu.selectIndex(1);
        menu.getItemAt(1).setInputText(text);
        menu.commandAction(menu.secondaryCommand, menu);
    }

    /** 更多查询方式, its 查找 row, then the search-method screen's choice. */
    private static void searchMethod(int choice) {
        home();
        // 101 opens 更多查询方式; press(104) is its 查找 row.
        AppController.getInstance().rootScreen.onCommand(top(), 101);
        press(104);
        press(choice);
    }

    private static Vector results() {
        // The results are read from the search controller's store, not from the list, so local
        // filtering does not shrink them.
        return (Vector) ((SearchController) top().listener).store.get(SearchRequest.RESULTS_KEY);
    }

    /**
     * NAME_ASCENDING makes this run first. The finally marks the caller paid even if the await
     * fails, so every later test searches as a subscriber.
     */
    @Test
    public void a_anUnpaidCallersSearchBringsTheOffer() throws Exception {
        try {
            searchFromTheInputRow("饭店");
            await("尚未订购本服务");
        } finally {
            StandInServer.markPaid("13900000000");
        }
    }

    @Test
    public void b_keywordSearchListsAPageFetchesTheNextAndFiltersLocally() throws Exception {
        searchFromTheInputRow("饭店");
        // A page holds 30 results; the title shows the count of the current page.
        awaitTitle("查询结果[30]");
        assertEquals(30, top().primaryList.getItemCount());
        assertTrue(top().nextPageAllowed);
        // RIGHT on the last page asks for the next page, also on a list with its filter box
        for (int page = 0; page < top().primaryList.groupCount; page++) {
            key(top().getKeyCode(Canvas.RIGHT));
        }
        // Page two adds 3 results to the list: 30 + 3 = 33, and no further page is offered.
        awaitTitle("查询结果[3]");
        assertEquals(33, top().primaryList.getItemCount());
        assertFalse(top().nextPageAllowed);
        // digits typed on the list go to its 在记录中查找 box, which filters as it changes
        keys("3");
        // "3" matches 胡同饭店3, 13, 23, 30 and 31, so five rows remain.
        awaitTitle("查询结果[5]");
        keys("1");
        awaitTitle("查询结果[1]");
        assertEquals("phase 8;胡同饭店31 ;在记录中查找:;", RunningApp.state());
        // The keyword is stored at the head of the search history, which test g relies on.
        assertEquals("饭店", AppDataStore.loadSearchWords().elementAt(0));
    }

    @Test
    public void c_aResultsActionsReachTheirScreensWithThePlace() throws Exception {
        searchFromTheInputRow("北京饭店");
        awaitTitle("查询结果[1]");
        // BACK, as the emulator hands the left soft key to the list, returns to the main menu
        final MenuScreen results = top();
        asKey(() -> results.commandAction(results.primaryCommand, results));
        // Phase -111 is the main menu.
        await("phase -111;");
        searchFromTheInputRow("北京饭店");
        awaitTitle("查询结果[1]");
        menu("查看详情");
        await("phase 27;北京饭店;");
        assertTrue(RunningApp.state().indexOf("拨打电话 01055501004") > 0);
        press(2);
        press(208);
        // 208 saves the place, so it becomes the first stored entry.
        assertEquals("北京饭店", ((Address) AppDataStore.getEntries(true).elementAt(0)).name);
        press(239);
        await("目的地:;北京饭店-东城区东长安街33号,北京;");
        press(2);
        press(209);
        // 209 opens the map browser on the place.
        assertTrue(((ScreenCanvas) ScreenNavigator.peek()).listener instanceof MapBrowser);
    }

    @Test
    public void d_anEmptyKeywordIsRefusedAndANoResultReplyIsShown() throws Exception {
        // A keyword of only a space counts as empty.
        searchFromTheInputRow(" ");
        await("请输入至少一个文字");
        searchFromTheInputRow("火星");
        await("没有找到符合条件的结果");
    }

    @Test
    public void e_categorySearchConfirmsByItselfAfterTheCountdown() throws Exception {
        searchMethod(132);
        ScreenCanvas categories = (ScreenCanvas) ScreenNavigator.peek();
        assertEquals(0, categories.phase);
        // open the first group (餐饮住宿) and choose its first category
        key(TextUtil.resources.selectKey);
        key(categories.getKeyCode(Canvas.DOWN));
        key(TextUtil.resources.selectKey);
        await("phase 5;查询条件:;餐饮住宿>餐饮;查询范围/查询中心点:;当前位置;确认");
        // The arrow after 确认 marks the countdown; no key is pressed, the screen confirms on its
        // own.
        await("确认               <");
        awaitTitle("查询结果[30]");
        assertEquals(new Integer(6), ((SearchController) top().listener).store.get(SearchRequest.COUNT_KEY));
        assertEquals("餐饮住宿>餐饮@4", AppDataStore.loadSearchWords().elementAt(0));
    }

    @Test
    public void f_typedSearchTakesAnotherScopeAndCentre() throws Exception {
        // 130 is 输入查找 on the search-method screen.
        searchMethod(130);
        // FIRE on the name opens the phone's editor
        key(TextUtil.resources.selectKey);
        editorOk("站");
        top().selectIndex(1);
        press(4);
        await("查询条件:;站;查询范围/查询中心点:;北京;");
        // UP from 确认 focuses the 查询范围 row, drawn on its banner
        key(top().getKeyCode(Canvas.UP));
        assertTrue(top().getItemAt(1).hasFocus());
        // Drawing the focused row runs the banner's focused drawing path.
        top().getItemAt(1).draw(Image.createImage(ScreenCanvas.screenWidth, 100).getGraphics());
        press(218);
        await("phase 13;省份:北京;城市:北京;");
        press(100);
        press(101);
        press(203);
        await("查询条件:;站;查询范围/查询中心点:;上海;");
        press(202);
        awaitTitle("查询结果[1]");
        assertEquals("上海站", ((PlaceRecord) results().elementAt(0)).street);
        press(2);
        press(219);
        // Phase -110 lists the centres; 101 picks 当前位置.
        await("phase -110;     当前位置;");
        press(101);
        await("查询条件:;站;查询范围/查询中心点:;当前位置;");
    }

    @Test
    public void g_historySearchRepeatsAnEarlierKeyword() throws Exception {
        searchMethod(131);
        await("phase 21;");
        // "站", typed in f, while the scope chosen there (上海) is the default city
        press(100 + AppDataStore.loadSearchWords().indexOf("站"));
        await("查询条件:;站;查询范围/查询中心点:;上海;");
        press(202);
        awaitTitle("查询结果[1]");
    }

    @Test
    public void h_cityHotspotsOpenTheChosenLink() throws Exception {
        home();
        AppController.getInstance().rootScreen.onCommand(top(), 116);
        ScreenCanvas hotspots = (ScreenCanvas) ScreenNavigator.peek();
        assertEquals(11, hotspots.phase);
        // the first city (北京), its first category (景点): a list of links
        key(TextUtil.resources.selectKey);
        key(hotspots.getKeyCode(Canvas.DOWN));
        key(TextUtil.resources.selectKey);
        await("phase 30;天安门 ;故宫博物院 ;颐和园 ;");
        top().selectIndex(1);
        press(4);
        // Choosing row 1 opens the second link, hotspot/1.
        assertEquals("http://service.example/hotspot/1", Emu.platformRequests.lastElement());
        // its third category (酒店) has one place, whose link opens at once
        home();
        AppController.getInstance().rootScreen.onCommand(top(), 116);
        hotspots = (ScreenCanvas) ScreenNavigator.peek();
        key(TextUtil.resources.selectKey);
        for (int i = 0; i < 3; i++) {
            key(hotspots.getKeyCode(Canvas.DOWN));
        }
        // The request count is taken before FIRE so the loop below waits for a new request, up to
        // 10 s.
        int opened = Emu.platformRequests.size();
        key(TextUtil.resources.selectKey);
        for (int i = 0; i < 200 && Emu.platformRequests.size() == opened; i++) {
            Thread.sleep(50);
        }
        assertEquals("http://service.example/hotspot/3", Emu.platformRequests.lastElement());
    }

    @Test
    public void i_theChosenSearchScopeIsTheDefaultCityOfLaterSearches() throws Exception {
        home();
        // 108 opens the search scope setting; its city becomes the default for the following
        // searches.
        AppController.getInstance().rootScreen.onCommand(top(), 108);
        await("phase 13;省份:上海;城市:上海;");
        press(100);
        await("phase 34;北京;上海;广东;");
        press(102);
        await("省份:广东;城市:全省;");
        top().selectIndex(1);
        press(101);
        await("phase 32;全省;广州;");
        press(101);
        press(203);
        await("phase -111;查找范围:广东,广州;");
        searchFromTheInputRow("站");
        awaitTitle("查询结果[1]");
        assertEquals("广州火车站", ((PlaceRecord) results().elementAt(0)).street);
        // a city chosen there keeps its position, so a search in it pages on
        home();
        AppController.getInstance().rootScreen.onCommand(top(), 108);
        press(100);
        press(100);
        press(203);
        await("phase -111;查找范围:北京;");
        searchFromTheInputRow("饭店");
        awaitTitle("查询结果[30]");
        // -115 asks for the next page, as RIGHT on the last page did in b.
        press(-115);
        awaitTitle("查询结果[3]");
        assertEquals(33, top().primaryList.getItemCount());
    }

    /** 输入查找 with text typed in the phone's editor, then 继续: the confirmation screen. */
    private static void typedSearch(String text) throws Exception {
        searchMethod(130);
        key(TextUtil.resources.selectKey);
        editorOk(text);
        top().selectIndex(1);
        press(4);
        await("查询条件:;" + text + ";");
    }

    @Test
    public void j_backFromTheConfirmationOfATypedNameHoldingAnAtSignReturnsToTheName() throws Exception {
        // Stored category searches hold an @ (see e). A typed name holding one must still come
        // back whole in the name row.
        typedSearch("饭@店");
        press(2);
        await("phase 2;");
        assertEquals("饭@店", top().getItemTextAt(0));
    }

    @Test
    public void k_aSearchAroundTheCurrentPositionPagesOn() throws Exception {
        typedSearch("饭店");
        // 修改查询中心点, 当前位置: a centre without a position, so every city's 饭店 (34)
        press(219);
        await("phase -110;     当前位置;");
        press(101);
        await("查询范围/查询中心点:;当前位置;");
        press(202);
        awaitTitle("查询结果[30]");
        press(-115);
        // 30 on the first page plus 4 on the second: 34 rows.
        awaitTitle("查询结果[4]");
        assertEquals(34, top().primaryList.getItemCount());
    }
}
