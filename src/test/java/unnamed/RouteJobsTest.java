package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.RunningApp.await;
import static unnamed.RunningApp.key;
import static unnamed.RunningApp.menu;
import static unnamed.RunningApp.press;
import static unnamed.RunningApp.state;
import static unnamed.RunningApp.title;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;

/**
 * Driving routes and bus transfers in the started MIDlet, for a caller the test marked paid: the route form and its
 * address picker (typed addresses geocoded by the stand-in), the route list and map, and the bus plans.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RouteJobsTest {

    /**
     * -2147483648 is Integer.MIN_VALUE. Awaiting this phase matches the route form screen,
     * whichever row has the focus.
     */
    private static final String FORM = "phase -2147483648;";

    @BeforeClass
    public static void start() throws Exception {
        RunningApp.start();
        // Every test here runs as this paid caller.
        StandInServer.markPaid("13900000000");
    }

    @AfterClass
    public static void stop() {
        // Only the server is stopped. The MIDlet's screens stay where the last test left them.
        RunningApp.server.stop();
    }

    /** Each job starts from the main menu: a route is left with its own exit, any other screen with 返回首页. */
    @Before
    public void home() throws Exception {
        ScreenCanvas top = (ScreenCanvas) ScreenNavigator.peek();
        // Already on the main menu, nothing is pressed. Otherwise await fails if the main menu has
        // not shown within 10 s.
        if (top.phase != -111) {
            press(top.listener instanceof DrivingRouteController ? -112 : -211);
        }
        await("phase -111;");
    }

    /** The focused row of the top menu screen, chosen with the select key. */
    private static void choose(int row) {
        MenuScreen menu = (MenuScreen) ScreenNavigator.peek();
        menu.selectItem(row);
        key(TextUtil.resources.selectKey);
    }

    /** On the address picker: 门牌号, the typed address, 完成; waits for the screen phase that the geocoding leads to. */
    private static void houseNumber(String address, String next) throws Exception {
        press(106);
        await("phase 3;");
        ((MenuScreen) ScreenNavigator.peek()).getItemAt(2).setInputText(address);
        press(203);
        await(next);
    }

    /** From the main menu: the route form with a typed destination (更多查询方式 → 门牌号 → 设为目的地). */
    private static void routeFormTo(String destination) throws Exception {
        press(101);
        await("phase -110;");
        assertEquals("设定目的地", title());
        houseNumber(destination, "phase 20;");
        press(207);
        await(FORM);
    }

    /** The route form's start (始发地): the picker, 门牌号, 设为始发地; the focus leaves 驾车路线 first, which stops its count. */
    private static void startAt(String address) throws Exception {
        choose(1);
        await("phase -110;");
        assertEquals("设定始发地", title());
        houseNumber(address, "phase 20;");
        press(210);
        await(FORM);
    }

    private static DrivingRouteController route() {
        // Null until a route request is made, and again after the route is left (test f asserts
        // this).
        return RoutePlanner.activeRouteQuery;
    }

    /**
     * Name order (MethodSorters.NAME_ASCENDING) is the run order, not source order: g runs before
     * h. c and i rely on what earlier tests left.
     */
    @Test
    public void a_routeFormTakesTypedPlacesAndTheStoredRouteTypeThenStartsByItselfAndListsTheSteps() throws Exception {
        routeFormTo("王府井大街255号");
        await("目的地:;王府井百货大楼-东城区王府井大街255号,北京;始发地:;当前位置;求路类型:;推荐路线;");
        startAt("西单北大街120号");
        // the route types are the option table the login stored; the choice is kept as preference 0
        choose(2);
        await("phase 21;推荐路线;最短路线;避开高速;");
        // Row 1 of the route-type list is 最短路线, so preference 0 stores 1.
        choose(1);
        await("求路类型:;最短路线;");
        assertEquals(1, LookupTables.prefValues[0]);
        // nothing pressed: the form counts down on 驾车路线 and sends the route request (34, with the start)
        await("驾车路线        <");
        // the count takes 7 s; the route's rows follow its request
        for (int i = 0; i < 200 && route() == null; i++) {
            // The wait is bounded at 200 × 50 ms = 10 s, longer than the 7 s count.
            Thread.sleep(50);
        }
        await("phase 105;");
        // one row a step: its distance, its turn and the next road; the last row is the destination
        assertTrue(state(), state().indexOf("距离: 3.4km;时间: 00h 05m;") > 0);
        assertTrue(state(), state().indexOf(" 0m;null; 西城区西单北大街120号; 311m;null; 东城区王府井大街255号; 3.1km;null; 王府井百货大楼-东城区王府井大街255号,北京;") > 0);
        // The list is held before the step detail opens. press(4) acts on whatever screen is on
        // top, so after 36 the list must be on top again.
        ItemListScreen list = (ItemListScreen) ScreenNavigator.peek();
        list.selectPage(0);
        press(4);
        await("导航开始在  西城区西单北大街120号行驶  0m;");
        press(36);
        list.selectPage(2);
        press(4);
        await("行驶  3.1km 到   王府井百货大楼-东城区王府井大街255号,北京;");
    }

    @Test
    public void b_typedAddressUnknownToTheServerIsRefusedAndACrossroadWithSeveralMatchesIsListedToChooseFrom() throws Exception {
        press(101);
        await("phase -110;");
        houseNumber("长安街999号", "没有找到地址: 长安街999号");
        press(2);
        await("phase -110;");
        press(105);
        await("phase 12;");
        ((MenuScreen) ScreenNavigator.peek()).getItemAt(2).setInputText("西单北大街");
        press(203);
        await("phase 18;");
        // The count in brackets is the number of matches listed, here 2.
        assertEquals("查询结果[2]", title());
        await("西单商场-西城区西单北大街120号,北京;1;中国银行(西单支行)-西城区西单北大街110号,北京;2;");
        ((MenuScreen) ScreenNavigator.peek()).selectIndex(1);
        press(239);
        await("目的地:;中国银行(西单支行)");
    }

    @Test
    public void c_fromTheCurrentPositionTheCallerPicksAStartAmongThePlacesOfferedAndARecentPlaceIsTheDestination() throws Exception {
        press(101);
        await("phase -110;");
        // 最近使用: the sync with the server (60) comes first, then the list of the recent places
        press(103);
        // Depends on test a's route having been driven: its destination and start are the recent
        // places.
        await("phase 31;");
        // the last route's destination and start, newest first
        await("王府井百货大楼-东城区王府井大街255号,北京;西单商场-西城区西单北大街120号,北京;");
        ((MenuScreen) ScreenNavigator.peek()).selectIndex(1);
        press(239);
        await("目的地:;西单商场-西城区西单北大街120号,北京;始发地:;当前位置;");
        choose(3);
        // no GPS fix: the server offers the places nearest to the destination, and the choice is sent (32)
        await("phase 107;中国银行(西单支行)(西城区西单北大街110号);");
        ((MenuScreen) ScreenNavigator.peek()).selectIndex(0);
        press(4);
        await("phase 105;");
        await(" 0m;null; 西城区西单北大街110号;");
    }

    /** Pixels of the route's colour on the top screen as it paints now. */
    private static int routePixels() {
        // 240 × 320 is the screen size the whole capture and scan assume: 76,800 pixels.
        javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(240, 320);
        ((ScreenCanvas) ScreenNavigator.peek()).paint(shot.getGraphics());
        int[] pixels = new int[240 * 320];
        shot.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int n = 0;
        for (int k = 0; k < pixels.length; k++) {
            // getRGB returns the alpha in the top byte, so only the low 24 colour bits are
            // compared.
            if ((pixels[k] & 0xFFFFFF) == (RoadPalette.accentColor & 0xFFFFFF)) {
                n++;
            }
        }
        return n;
    }

    /** The route form from 王府井百货大楼 to 西单商场, and 驾车路线 chosen: the route list. */
    private static void drivingRoute() throws Exception {
        routeFormTo("西单北大街120号");
        startAt("王府井大街255号");
        choose(3);
        await("phase 105;");
    }

    @Test
    public void d_routeMapDrawsTheRouteOutlineZoomsPansAndSwitchesBackToTheList() throws Exception {
        drivingRoute();
        // 路线概览 from the VIEW soft key's menu: the route's geometry came for its first step only, so its outline
        // is asked for (202)
        menu("路线概览");
        await("phase 106;");
        DrivingRouteController route = route();
        assertTrue(route.inMapMode);
        // The outline comes from a separate request, so the map may paint without it at first; the
        // wait is up to 10 s.
        for (int i = 0; i < 200 && routePixels() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(routePixels() > 0);
        int zoom = route.zoomLevel;
        press(5602);
        assertEquals(zoom + 1, route.zoomLevel);
        press(5601);
        assertEquals(zoom, route.zoomLevel);
        int north = route.offsetX;
        press(5611);
        // Panning moves 10 pixels scaled by the zoom: at zoom 2 the offset grows by 10 << 2 = 40.
        assertEquals(north + (10 << zoom), route.offsetX);
        // 地图彩信: the compose form over the route map's snapshot, its preview, and back to the map
        press(154);
        await("phase 3;收信人:;");
        press(103);
        await("phase 5;");
        press(2);
        await("phase 3;");
        press(2);
        await("phase 106;");
        menu("路线列表");
        await("phase 105;");
    }

    @Test
    public void e_noRouteBetweenAPlaceAndItselfShowsTheRetryText() throws Exception {
        routeFormTo("西单北大街120号");
        startAt("西单北大街120号");
        choose(3);
        // With start and destination the same, the form stays on top and only the retry text
        // appears.
        await(FORM);
        await("此次未能找到路线信息,请稍后重试");
    }

    @Test
    public void f_leavingTheRouteAsksFirstThenReturnsToTheMainMenu() throws Exception {
        drivingRoute();
        press(26);
        await("确认要退出驾车路线并返回到首页吗？");
        // -112 here confirms the question, and the route query is cleared.
        press(-112);
        await("phase -111;");
        assertNull(RoutePlanner.activeRouteQuery);
    }

    @Test
    public void h_busTransferListsPlansAndRefusesAStartInAnotherCityPickedWithTheProvincePicker() throws Exception {
        routeFormTo("西单北大街120号");
        startAt("王府井大街255号");
        choose(5);
        await("到西城区西单北大街120号, 全程约3.1公里;方案2:在东城区王府井大街255号乘");
        assertEquals("公交换乘信息", title());
        // The popup list starts with phase -1, the plans numbered from 方案1.
        assertTrue(state(), state().startsWith("phase -1;方案1:在东城区王府井大街255号乘"));
        press(2);
        await(FORM);

        // 当前位置 as the start: the phone is located first (211), and the stand-in finds this caller in 上海
        choose(1);
        await("phase -110;");
        press(101);
        await("始发地:;当前位置;");
        choose(5);
        await("两地不在同一城市, 没有公交换乘方案");
        ScreenCanvas form = (ScreenCanvas) ScreenNavigator.peek();
        // The select key closes the refusal popup and leaves the form.
        key(TextUtil.resources.selectKey);
        assertFalse(form.primaryPopup.visible);

        choose(1);
        await("phase -110;");
        press(106);
        await("phase 3;省份:北京;城市:北京;");
        // 100 opens the province list; row 1 is 上海, and the city follows it.
        press(100);
        await("phase 34;北京;上海;广东;");
        choose(1);
        await("phase 3;省份:上海;城市:上海;");
        ((MenuScreen) ScreenNavigator.peek()).getItemAt(2).setInputText("南京东路");
        press(203);
        await("phase 18;南京路步行街-黄浦区南京东路,上海;1;和平饭店-黄浦区南京东路20号,上海;2;");
        ((MenuScreen) ScreenNavigator.peek()).selectIndex(1);
        press(210);
        await("始发地:;和平饭店");
        choose(5);
        // The start is now in 上海 and the destination in 北京, so the refusal repeats. 上海 stays the
        // default city for test i.
        await("两地不在同一城市, 没有公交换乘方案");
    }

    @Test
    public void g_viaPointFromTheFavouritesIsDrivenThrough() throws Exception {
        Address square = new Address();
        square.name = "天安门";
        square.street = "东城区东长安街";
        square.city = "北京";
        square.province = "北京";
        square.posX = 3990872;
        square.posY = 11639748;
        // The favourite added here is what the via-point picker (102) lists first.
        AppDataStore.addEntry(square, true);
        routeFormTo("西单北大街120号");
        startAt("王府井大街255号");
        // 设定途经点 (232) is the form's command for the via point; the focus leaves 驾车路线 first
        ((MenuScreen) ScreenNavigator.peek()).selectItem(0);
        press(232);
        await("phase -110;");
        assertEquals("设定途经点", title());
        press(102);
        await("phase 30;天安门");
        ((MenuScreen) ScreenNavigator.peek()).selectIndex(0);
        press(237);
        // 233 is 设为途经点 on this place's screen.
        await("phase 20;天安门;查看地图;设为途经点;");
        press(233);
        await(FORM);
        choose(3);
        await("phase 105;");
        // The second step ends on the via point's street, so the route passes through it.
        await(" 0m;null; 东城区王府井大街255号; 0.6km;null; 东城区东长安街;");
    }

    @Test
    public void i_destinationFoundBySearchFromThePicker() throws Exception {
        // the picker's 查找: 输入查找, 确认, then the result's 设为目的地
        press(101);
        await("phase -110;");
        press(104);
        await("phase 10;");
        press(130);
        MenuScreen typed = (MenuScreen) ScreenNavigator.peek();
        typed.getItemAt(0).setInputText("饭店");
        // Index 1 of the query screen is 确认, so press(4) submits the typed text.
        typed.selectIndex(1);
        press(4);
        await("查询条件:;饭店;");
        press(202);
        // the one 饭店 of the default city (北京, or 上海 after h)
        await("饭店 ;在记录中查找:;");
        // Assumes the result screen is phase 8 and its first text is the place's name followed by
        // " ;".
        String name = RunningApp.state().substring("phase 8;".length(), RunningApp.state().indexOf(" ;"));
        press(239);
        await(FORM + "目的地:;" + name + "-");
    }
}
