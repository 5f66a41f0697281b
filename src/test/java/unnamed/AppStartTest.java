/*
 * Drives one started MIDlet through start-up, the maintenance menu reached from the exit page, the
 * update offer and exit. The tests run in name order because each depends on the state the earlier
 * ones left: b changes the server address and clears the stored login and the record stores, and c
 * starts again from there. The assertions compare the phase trace that RunningApp records.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.RunningApp.await;
import static unnamed.RunningApp.keys;
import static unnamed.RunningApp.press;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, the update offer, the maintenance menu and exit, in the started MIDlet (each exit ends its network). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {

    @BeforeClass
    public static void start() throws Exception {
        // Started once for the whole class, so every test shares one app and one server, which is
        // stopped after the last test.
        RunningApp.start();
    }

    @AfterClass
    public static void stop() {
        RunningApp.server.stop();
    }

    @Test
    public void a_startShowsTheSplashThenTheLoginPageWhichSignsInThenTheMainMenu() throws Exception {
        assertEquals("phase -1;phase 0;phase -111;", RunningApp.started);
        assertEquals(1, ScreenNavigator.size());
        // The sign-in left a stored login whose element 1 is this number.
        assertEquals("13900000000", AppDataStore.loadLoginInfo().elementAt(1));
    }

    @Test
    public void b_maintenanceMenuSetsTheServerShowsTheIdAndLogClearsTheLoginAndDeletesTheStores() throws Exception {
        maintenance("1");
        MenuScreen servers = (MenuScreen) ScreenNavigator.peek();
        // Entry 1 of the server menu picks the first built-in address, as the two assertions below
        // show; entry 0 is the field for a typed address.
        servers.selectIndex(1);
        servers.keyPressed(TextUtil.resources.selectKey);
        assertEquals(AppDataStore.serverUrls[0], AppDataStore.loadServerAddress());
        assertEquals(AppDataStore.serverUrls[0], RequestManager.serverUrl);
        maintenance("1");
        servers = (MenuScreen) ScreenNavigator.peek();
        servers.selectIndex(0);
        servers.getItemAt(0).setInputText("http://typed.example/app5x/tv");
        // the GO soft key
        servers.commandAction(servers.secondaryCommand, servers);
        // The typed address becomes RequestManager's at once, and c later finds its host in the
        // update URL.
        assertEquals("http://typed.example/app5x/tv", RequestManager.serverUrl);
        // Choice 4 shows the device id, version and carrier on one line; 6 shows the log; 2 logs
        // out and clears the stored login; 3 deletes the record stores, after which
        // listRecordStores returns null.
        maintenance("4");
        await(DeviceInfo.cachedId + DeviceInfo.version + " " + DeviceInfo.carrier);
        maintenance("6");
        await(" log;");
        maintenance("2");
        await("Log out");
        assertNull(AppDataStore.loadLoginInfo());
        maintenance("3");
        await("RMS deleted");
        assertNull(RecordStore.listRecordStores());
        // Key 4 then brings the app back to phase -111.
        press(4);
        await("phase -111;");
    }

    /** The exit page, then # * 1 3 within 3 s and the choice. */
    private static void maintenance(String choice) throws Exception {
        // Key 7 opens the exit confirmation, and keys then types the sequence and the choice in a
        // single call.
        press(7);
        await("您确认要退出手机地图吗?");
        keys("#*13" + choice);
    }

    @Test
    public void c_oldVersionIsOfferedTheUpdateFirstOnEveryStart() throws Exception {
        // With this older version, every start stops at phase 14, the update offer.
        DeviceInfo.version = "5.0.1";
        // a start as process(1) ends it; b cleared the stored login, so the login page signs in
        new LoginForm(AppController.getInstance().rootScreen);
        await("phase 14;");
        // Key 39 passes over the offer, and the start goes on to phase -111.
        press(39);
        await("phase -111;");
        // the next start: the stored login skips the login page and its request
        new LoginForm(AppController.getInstance().rootScreen);
        assertEquals("phase 14;", RunningApp.state().substring(0, 9));
        // Key 4 takes the offer: the app hands the descriptor URL to platformRequest and asks to
        // be destroyed once.
        press(4);
        // the server address typed in b is the host the stand-in was reached as
        assertEquals("http://typed.example/download/mapapp.jad", Emu.platformRequests.lastElement());
        assertEquals(1, Emu.destroyed);
    }

    @Test
    public void d_exitAsksThenSavesItsStoresBeforeTheMidletIsDestroyed() throws Exception {
        try {
            // Removing both stores first lets the final assertion show that exit wrote them again.
            RecordStore.deleteRecordStore("timebase");
            RecordStore.deleteRecordStore("helpcount");
        } catch (RecordStoreNotFoundException e) {
        }
        String under = RunningApp.state();
        press(7);
        await("您确认要退出手机地图吗?");
        // Key 19 cancels: the state is unchanged and the MIDlet is not destroyed.
        press(19);
        assertEquals(under, RunningApp.state());
        int destroyed = Emu.destroyed;
        press(7);
        // Key 18 confirms, and the destroy count rises by exactly one.
        press(18);
        assertEquals(destroyed + 1, Emu.destroyed);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).containsAll(Arrays.asList("timebase", "helpcount")));
    }
}
