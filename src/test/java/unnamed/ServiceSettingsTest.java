package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.RunningApp.await;
import static unnamed.RunningApp.press;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;

/** The service settings menu (业务设置) of the started MIDlet; the last test takes the update and exits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceSettingsTest {

    /**
     * Starts the MIDlet and the server once, and every test shares them until stop() runs.
     */
    @BeforeClass
    public static void start() throws Exception {
        RunningApp.start();
    }

    @AfterClass
    public static void stop() {
        RunningApp.server.stop();
    }

    /** The main menu's 业务设置 shortcut. */
    private static void settings() throws Exception {
        // Opens the menu through command 104 on the root screen, then waits for phase 0, the phase
        // the settings screen shows.
        AppController.getInstance().rootScreen.onCommand((ScreenCanvas) ScreenNavigator.peek(), 104);
        await("phase 0;");
    }

    @Test
    public void a_helpShowsTheServersTextAndAboutTheVersionFromTheJad() throws Exception {
        settings();
        press(104);
        await("替身服务器的帮助");
        press(2);
        // The version is set here, after help and before about is pressed, so the about text must
        // read the app property at the moment it is opened.
        Emu.setAppProperty("MIDlet-Version", "2.3.4");
        press(105);
        await("版本：2.3.4");
    }

    @Test
    public void b_mySubscriptionsShowsTheOfferPageWhereOrderingFails() throws Exception {
        settings();
        press(100);
        await("尚未订购本服务");
        press(100);
        await("订购失败");
    }

    @Test
    public void c_aSubscriberCanUnsubscribe() throws Exception {
        // The caller is marked paid before the menu is opened, so the subscription page shows the
        // monthly plan; after unsubscribing, reopening the menu must show the offer again.
        StandInServer.markPaid("13900000000");
        settings();
        press(100);
        await("您已订购包月服务");
        press(48);
        await("确认退订?");
        press(51);
        await("退订成功");
        settings();
        press(100);
        await("尚未订购本服务");
    }

    @Test
    public void d_privacyShowsTheServersTextAndAFailedFetchCountsDownToItsFirstButton() throws Exception {
        // a proxy that takes the connection and drops it unanswered a moment later
        final ServerSocket dropper = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Accepts a single connection, then closes the listening socket so no further connection
        // is taken; the accepted connection is dropped after 300 ms, and any exception in this
        // thread is ignored.
        new Thread() {
            public void run() {
                try {
                    Socket connection = dropper.accept();
                    dropper.close();
                    Thread.sleep(300);
                    connection.close();
                } catch (Exception e) {
                }
            }
        }.start();
        String proxy = HttpFetcher.proxy;
        HttpFetcher.proxy = "127.0.0.1:" + dropper.getLocalPort();
        settings();
        press(101);
        await("无法连接服务器");
        HttpFetcher.proxy = proxy;
        // what the pop-up's timer does when its countdown runs out
        ((GuidanceScreen) ((ScreenCanvas) ScreenNavigator.peek()).primaryPopup).execute();
        // "phase 0;" is 8 characters long, so this checks that the settings screen is back on top
        // with the error pop-up gone.
        assertEquals("phase 0;", RunningApp.state().substring(0, 8));
        assertTrue(RunningApp.state().indexOf("无法连接服务器") < 0);
        press(101);
        await("隐私声明: 号码13900000000");
    }

    @Test
    public void e_softwareUpdateSaysTheVersionIsTheNewest() throws Exception {
        settings();
        press(102);
        await("当前程序已经是最新");
    }

    @Test
    public void f_softwareUpdateOpensTheNewVersionAndExits() throws Exception {
        // The device's version is changed so that the check against the fetched version list
        // reports 发现新版本 (a new version found).
        DeviceInfo.version = "5.0.1";
        // the version list is fetched once a session
        AppDataStore.cityData = null;
        settings();
        press(102);
        await("发现新版本");
        // Command 124 takes the update: the download request goes to the platform and the MIDlet
        // is destroyed, which Emu.destroyed counts.
        press(124);
        assertEquals("http://service.example/download/mapapp.jad", Emu.platformRequests.lastElement());
        assertTrue(Emu.destroyed > 0);
    }
}
