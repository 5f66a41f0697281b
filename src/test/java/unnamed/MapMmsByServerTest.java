package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.RunningApp.await;
import static unnamed.RunningApp.keys;
import static unnamed.RunningApp.press;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/**
 * The map MMS sent by the server (request 135): a phone without the MMS property and without contacts,
 * signed in with SERVER_SEND_MMS "1", which the app reads once a session (hence a JVM of its own).
 */
public class MapMmsByServerTest {

    @BeforeClass
    public static void start() throws Exception {
        // PIM is reported present, but no contacts file is set, so the book is empty and the app
        // asks for typed numbers (the text awaited below).
        System.setProperty("microedition.pim.version", "1.0");
        // Set before the app starts, since SERVER_SEND_MMS is read once in a session at sign-in.
        StandInServer.serverSendsMms = true;
        RunningApp.start();
        StandInServer.markPaid("13900000000");
        new MapBrowser(AppController.getInstance().rootScreen, 3990000, 11640000);
        await("phase 1;");
    }

    @AfterClass
    public static void stop() {
        RunningApp.server.stop();
    }

    @Test
    public void theServerSendsToTheTypedNumbersAndTheAppShowsItsText() throws Exception {
        assertTrue(MapMmsTest.menu(), MapMmsTest.menu().indexOf("地图彩信;") >= 0);
        press(153);
        await("phase 3;");
        press(101);
        await("手机通讯录为空，请手动输入手机号");
        // what the message's timer does when its countdown runs out
        ((GuidanceScreen) ((ScreenCanvas) ScreenNavigator.peek()).primaryPopup).execute();
        // The star separates the two numbers, and both come back in the confirmation awaited
        // below.
        keys("13800000001*13900000002");
        press(102);
        await("phase 1;");
        await("地图彩信已发送至13800000001, 13900000002");
    }
}
