/*
 * Walks through place details, favourites, recent places and the deletion of all stores in the
 * running app, in name order. The screens and record stores each test leaves behind feed the next
 * one. Helpers build places, open a search result list holding one place, select rows by text,
 * type into fields, and decode the favorites or recentstops store into name#status text. Another
 * helper makes a second ProtocolMessenger upload places as a second phone of the caller would. In
 * that text, new entries show status 1, renamed ones 3 and deleted ones 2, and all of them show 0
 * after a sync.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.RunningApp.await;
import static unnamed.RunningApp.keys;
import static unnamed.RunningApp.press;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;

/**
 * Place details, favourites and recent places in the started MIDlet (on the 240x320 phone), against the stand-in:
 * the caller is unpaid until the first sync, and another phone of the same caller keeps places on the server too.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlacesAndFavouritesTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningApp.start();
    }

    @AfterClass
    public static void stop() {
        RunningApp.server.stop();
    }

    /**
     * Every test place shares longitude 11640000 and Beijing as city and province; only the
     * latitude differs.
     */
    private static Address place(String name, String street, int lat) {
        Address a = new Address();
        a.name = name;
        a.street = street;
        a.city = "北京";
        a.province = "北京";
        a.posX = lat;
        a.posY = 11640000;
        return a;
    }

    /** The search result list (8) holding one place as a search reply carries it: [web page, name, phone, notes]. */
    private static void resultList(String web, String name, String phone, String notes, Address at) {
        TxNode node = new TxNode();
        node.addValue(0);
        node.addValue(0);
        node.addValue(0);
        node.addMessage(web);
        node.addMessage(name);
        node.addMessage(phone);
        node.addMessage(notes);
        node.addChild(at.toNode());
        Vector results = new Vector();
        results.addElement(new PlaceRecord(node));
        SearchController search = new SearchController(AppController.getInstance().rootScreen, 2);
        // The results must be in the store under RESULTS_KEY before showScreen(8) builds the list.
        search.store.put(SearchRequest.RESULTS_KEY, results);
        search.showScreen(8);
        NavScreen.resetDisplay();
    }

    /** Selects the row of the list on top whose text holds part. */
    private static void select(String part) {
        MenuScreen list = (MenuScreen) ScreenNavigator.peek();
        // Runs until getItemAt returns null and selects the first row whose label contains part.
        for (int i = 0; list.getItemAt(i) != null; i++) {
            if (list.getItemAt(i).labelText != null && list.getItemAt(i).labelText.indexOf(part) >= 0) {
                list.selectIndex(i);
                return;
            }
        }
        throw new AssertionError(part + " not in " + RunningApp.state());
    }

    /** Types into the first input field of the list on top (the filter box, or a form's name). */
    private static void type(String text, boolean filter) {
        MenuScreen list = (MenuScreen) ScreenNavigator.peek();
        (filter ? list.secondaryList.getItem(0) : list.getItemAt(0)).setInputText(text);
    }

    /** The entries of a record store as the app wrote them, as "name#status" with the server id checked. */
    private static String stored(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        // Only the first enumerated record is read; it holds the whole list as one TxNode.
        TxNode list = TxNode.decode(rs.enumerateRecords(null, null, false).nextRecord(), 0);
        rs.closeRecordStore();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < list.getChildCount(); i++) {
            Address a = Address.fromNode(list.getChild(i));
            text.append(i > 0 ? "," : "").append(a.name).append('#').append(a.subtypeCode);
            // Notes hold the server id: -1 for an entry with status 1, and a positive number for
            // any other status.
            assertTrue(a.notes, a.subtypeCode == 1 ? a.notes.equals("-1") : Integer.parseInt(a.notes) > 0);
        }
        return text.toString();
    }

    /** Another phone of this caller syncs its new places through the app's own request; returns its reply. */
    private static ProtocolMessenger anotherPhone(Address[] favourites, Address[] recent) throws Exception {
        final Vector codes = new Vector();
        ProtocolMessenger phone = new ProtocolMessenger(new DataSyncBase(null) {
            public void onResult(int code) {
                codes.addElement(new Integer(code));
            }
        }, DeviceInfo.getInstance());
        Vector f = new Vector();
        Vector r = new Vector();
        for (int i = 0; i < favourites.length; i++) {
            f.addElement(favourites[i]);
        }
        for (int i = 0; i < recent.length; i++) {
            r.addElement(recent[i]);
        }
        // The recent places go in as the second argument and the favourites as the sixth.
        phone.sendLayers(-1, r, null, null, -1, f, null, null);
        // Waits up to ten seconds for onResult, and only code 64 is accepted as the first result.
        for (int i = 0; i < 200 && codes.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(new Integer(64), codes.elementAt(0));
        return phone;
    }

    private static Address named(Address[] list, String name) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].name.equals(name)) {
                return list[i];
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void a_placeDetailsShowNameAddressAndNotesCallTheNumberAndOpenTheWebPage() throws Exception {
        resultList("http://www.example/qjd", "全聚德烤鸭店", "010-CALL-ABC", "营业时间 11:00-21:00\n可订座",
                place("", "前门大街30号", 3989740));
        select("全聚德烤鸭店");
        // Command 237 opens details (phase 27); the notes' newline shows as a space.
        press(237);
        await("phase 27;全聚德烤鸭店;前门大街30号,北京;营业时间 11:00-21:00 可订座 ;");
        await("拨打电话 010-CALL-ABC;更多信息;");
        press(218);
        await("phase 23;查询电话:010-CALL-ABC.");
        // Command 34 places the call, whose tel: URI is recorded in Emu.platformRequests.
        press(34);
        assertEquals("tel:0102255222", Emu.platformRequests.lastElement());
        // the call pauses the MIDlet and starts it again: the phone page is back, and the screen that
        // called is told (its trail: back from a call, which was a place's, so nothing is fetched)
        String trail = AppController.statusText;
        // Pausing and then starting the MIDlet acts out the call's interruption, after which the
        // phone page (phase 23) must be on top again.
        AppController.getInstance().midlet.pauseApp();
        AppController.getInstance().midlet.startApp();
        await("phase 23;");
        assertEquals(trail + "ed", AppController.statusText);
        press(2);
        await("phase 27;");
        int destroyed = Emu.destroyed;
        // Command 235 opens the web page through a platform request and must not destroy the
        // MIDlet, so Emu.destroyed stays the same.
        press(235);
        assertEquals("http://www.example/qjd", Emu.platformRequests.lastElement());
        assertEquals(destroyed, Emu.destroyed);
    }

    @Test
    public void b_firstOpeningOfFavouritesSyncsNewChangedAndDeletedEntriesAndMergesTheServers() throws Exception {
        // -211 goes home, and 101 then 102 open favourites. The caller is still unpaid, so the
        // not-subscribed text appears.
        press(-211);
        press(101);
        press(102);
        await("尚未订购本服务");
        press(2);
        await("phase -110;");

        StandInServer.markPaid("13900000000");
        // The other phone's reply returns its places in altElements with server ids, so the edits
        // below act on entries the server knows.
        Address[] held = anotherPhone(new Address[] {place("公司", "东长安街1号", 3990100), place("旧址", "西单北大街120号", 3991140),
                place("单位", "王府井大街255号", 3991420)}, new Address[0]).altElements;
        // this phone's favourites from an earlier session: since renamed, deleted, and one new
        Vector mine = new Vector();
        mine.addElement(named(held, "公司"));
        mine.addElement(named(held, "旧址"));
        // saveEntries stores the two entries as synced. The rename, delete and add then give the
        // statuses 3, 2 and 1, with the new entry first.
        AppDataStore.saveEntries(mine, true);
        AppDataStore.updateFavoriteEntry(named(held, "公司"), "办公室");
        AppDataStore.deleteEntry(named(held, "旧址"), true);
        AppDataStore.addEntry(place("家", "复兴路9号", 3990500), true);
        assertEquals("家#1,办公室#3,旧址#2", stored("favorites"));

        // Opening favourites now syncs. The deleted entry drops out, the others come back with
        // status 0, and 单位 from the other phone is merged in.
        press(102);
        await("phase 30;");
        assertEquals("办公室#0,家#0,单位#0", stored("favorites"));
        // A non-negative loadTime shows that a favourites sync time was saved.
        assertTrue(AppDataStore.loadTime(true) >= 0);
        String list = RunningApp.state();
        assertTrue(list, list.indexOf("家") > 0 && list.indexOf("办公室") > 0 && list.indexOf("单位") > 0 && list.indexOf("旧址") < 0);
        press(2);
        // no recent places on either side
        press(103);
        await("phase 36;没有最近使用过的地址;");
    }

    @Test
    public void c_mapCentreIsSavedAsAFavouriteUnderItsRecordPointNameButNotUnderATakenName() throws Exception {
        resultList("", "北京饭店", "", "", place("", "东长安街33号", 3990890));
        select("北京饭店");
        press(237);
        press(209);
        await("phase 1;");
        MapBrowser map = (MapBrowser) ((ScreenCanvas) ScreenNavigator.peek()).listener;
        press(5611);
        press(32);
        await("phase 2;输入名称:(如\"公司\");");
        String name = "记录点-" + AppDataStore.dateKey + "-" + AppDataStore.dailySequence;
        assertEquals(name, ((RecordPointForm) ScreenNavigator.peek()).getInputText());
        type("家", false);
        // Command 4 confirms, but 家 is already a favourite, so the name-taken alert appears.
        press(4);
        await("该名称已存在,请使用其它名称");
        type(name, false);
        press(4);
        await("phase 1;");
        await("已保存至我的收藏中");
        Address saved = (Address) AppDataStore.getEntries(true).elementAt(0);
        assertEquals(name, saved.name);
        assertEquals(map.mapController.position.lat, saved.posX);
        assertEquals(map.mapController.position.lon, saved.posY);
        // The saved point is the map's current centre, which differs from the place's own point.
        assertTrue(saved.posX != 3990890 || saved.posY != 11640000);
        // The new favourite comes first with status 1, and the three synced ones keep 0.
        assertEquals(name + "#1,办公室#0,家#0,单位#0", stored("favorites"));
    }

    @Test
    public void d_theFilterShowsMatchesHereThenTheServersFavouritesAndItsOlderRecentPlaces() throws Exception {
        // The favourite and recent place added here exist on the server only.
        anotherPhone(new Address[] {place("单位食堂", "王府井大街1号", 3991500)}, new Address[] {place("北京西站", "莲花池东路118号", 3989460)});
        // a recent place of this session, not yet synced
        AppDataStore.addEntry(place("北京站", "毛家湾胡同甲13号", 3990290), false);
        press(-211);
        press(101);
        press(102);
        await("phase 30;");
        type("单位", true);
        // -100 runs the filter, and 单位食堂 can only come from the server.
        press(-100);
        await("单位食堂");
        press(2);
        press(103);
        await("phase 31;");
        type("北京西", true);
        press(-100);
        await("北京西站");
        // the server's answer is listed beside this phone's, and the store keeps what it had
        assertEquals("北京站#1", stored("recentstops"));
    }

    @Test
    public void e_aFavouriteIsRenamedButNotToATakenName() throws Exception {
        press(2);
        press(102);
        await("phase 30;");
        select("家");
        press(237);
        // Phase 20 shows a favourite's details, and command 217 opens the rename form, phase 22.
        await("phase 20;家;");
        press(217);
        await("phase 22;");
        type("单位", false);
        press(4);
        await("该名称已存在,请使用其它名称");
        type("老家", false);
        press(4);
        await("phase 20;老家;");
        await("保存成功");
        // The renamed favourite has status 3 and stays first.
        assertTrue(stored("favorites").startsWith("老家#3,"));
    }

    @Test
    public void f_aFavouriteOpensItsMapIsDeletedAfterConfirmationOrBecomesTheDestination() throws Exception {
        press(2);
        await("phase 30;");
        select("单位");
        press(237);
        press(209);
        await("phase 1;");
        press(2);
        await("phase 20;单位;");
        press(222);
        await("您确认要删除记录吗?");
        // -222 confirms the deletion.
        press(-222);
        await("删除成功");
        String list = RunningApp.state();
        assertTrue(list, list.startsWith("phase 30;") && list.indexOf("单位") < 0 && list.indexOf("办公室") > 0);
        // The deleted favourite leaves the shown list but stays last in the store with status 2.
        assertTrue(stored("favorites").endsWith(",单位#2"));
        select("办公室");
        press(237);
        // Command 207 makes the favourite the destination, shown with its name and address.
        press(207);
        await("目的地:;办公室-东长安街1号,北京;");
        press(2);
    }

    @Test
    public void g_aRecentPlaceIsSavedToFavouritesWhichKeepAHundred() throws Exception {
        // Fills the favourites up to 100 with generated places, 100 units of latitude apart.
        for (int i = 0; AppDataStore.getEntries(true).size() < 100; i++) {
            AppDataStore.addEntry(place("路口" + i, "路" + i, 3900000 + 100 * i), true);
        }
        press(-211);
        press(101);
        press(103);
        await("phase 31;");
        select("北京站");
        press(237);
        await("phase 20;");
        // Command 208 saves the recent place as a favourite. The count stays 100, and the new
        // favourite is first with status 1.
        press(208);
        await("保存成功");
        Vector favourites = AppDataStore.getEntries(true);
        assertEquals(100, favourites.size());
        assertEquals("北京站", ((Address) favourites.elementAt(0)).name);
        assertTrue(stored("favorites").startsWith("北京站#1,路口"));
    }

    @Test
    public void h_routeAndBusQueriesAddTheirPlacesToRecentPlaces() throws Exception {
        // each query from its own route screen, so that answers arriving later change nothing here
        RoutePlanner route = new RoutePlanner(AppController.getInstance().rootScreen, 0);
        // Event 207 gives the route its place, and command 211 runs the query. The place goes to
        // the front of recentstops with status 1.
        route.handleDataEvent(207, place("天安门", "东长安街", 3990872));
        route.onCommand(route.currentScreen, 211);
        assertEquals("天安门#1,北京站#1", stored("recentstops"));
        RoutePlanner bus = new RoutePlanner(AppController.getInstance().rootScreen, 0);
        bus.handleDataEvent(207, place("北京西站", "莲花池东路118号", 3989460));
        // The bus query is command 216, and its place goes in front of the earlier ones.
        bus.onCommand(bus.currentScreen, 216);
        assertEquals("北京西站#1,天安门#1,北京站#1", stored("recentstops"));
    }

    @Test
    public void i_theListFilterMatchesAPlaceOnlyWhereAWordStarts() {
        // both hits of MAIN lie inside the word, the second right after the first
        assertFalse(place("ROMAINMAIN", "", 0).matchesQuery("MAIN"));
        // The comma and space put MAIN at the start of a word, so it matches.
        assertTrue(place("ROMAIN, MAIN", "", 0).matchesQuery("MAIN"));
    }

    @Test
    public void j_theMaintenanceMenusDeletionOfAllStoresEmptiesTheFavourites() throws Exception {
        press(-211);
        await("phase -111;");
        press(7);
        await("您确认要退出手机地图吗?");
        // Typing #*133 at the exit confirmation deletes every record store, after which no login
        // info remains.
        keys("#*133");
        await("RMS deleted");
        assertEquals(null, AppDataStore.loadLoginInfo());
        // Command 4 leaves the dialog, and favourites then show the empty-list text.
        press(4);
        press(101);
        press(102);
        await("你没有保存地址到我的收藏中");
    }
}
