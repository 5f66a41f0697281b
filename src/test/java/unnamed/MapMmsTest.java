/*
 * Creates a contacts file and an outbox folder and sets the MMS system properties before the app
 * starts. The app then opens on a map at a fixed point. In name order, the tests send a map
 * message to a picked contact and a typed number, refuse a ten-digit number before anything is
 * written, and fail a send whose outbox path is a file. Each sent message appears as a numbered
 * folder in the outbox, holding a message.txt header and its part files, which the tests read
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.RunningApp.await;
import static unnamed.RunningApp.keys;
import static unnamed.RunningApp.press;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;

/**
 * The map MMS sent by the handset (the MMS property set, sign-in's SERVER_SEND_MMS "0"), from the map's
 * 地图彩信 command to the messages in the mms:// stand-in's folder.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapMmsTest {

    /**
     * The folder named by mms.outbox.dir. The first test reads messages from it, and the second
     * counts its entries.
     */
    private static File outbox;

    @BeforeClass
    public static void start() throws Exception {
        // One contact whose mobile number is 13800000001. The file is deleted when the JVM exits.
        File book = File.createTempFile("contacts", ".txt");
        book.deleteOnExit();
        Files.write(book.toPath(), "张伟;mobile=13800000001\n".getBytes("UTF-8"));
        outbox = Files.createTempDirectory("outbox").toFile();
        System.setProperty("pim.contacts.file", book.getPath());
        System.setProperty("mms.outbox.dir", outbox.getPath());
        System.setProperty("microedition.pim.version", "1.0");
        System.setProperty("wireless.messaging.mms.mmsc", "mmsc");
        RunningApp.start();
        StandInServer.markPaid("13900000000");
        new MapBrowser(AppController.getInstance().rootScreen, 3990000, 11640000);
        await("phase 1;");
    }

    @AfterClass
    public static void stop() {
        RunningApp.server.stop();
    }

    /** The labels of the top screen's menu. */
    static String menu() {
        LayoutPanel options = ((ScreenCanvas) ScreenNavigator.peek()).menu.options;
        String labels = "";
        // Each label is followed by a semicolon, so a search for a label plus ';' matches whole
        // labels only.
        for (int i = 0; i < options.getChildCount(); i++) {
            labels += ((MenuItem) options.getChild(i)).label + ";";
        }
        return labels;
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(outbox, name).toPath()), "UTF-8");
    }

    @Test
    public void a_eachRecipientGetsTheSnapshotAndTheText() throws Exception {
        assertTrue(menu(), menu().indexOf("地图彩信;") >= 0);
        press(153);
        await("phase 3;收信人:;");
        // Command 103 opens phase 5, and back returns to the form. Command 101 lists the contacts
        // with the name in brackets, and command 4 picks that contact.
        press(103);
        await("phase 5;");
        press(2);
        await("phase 3;");
        press(101);
        await("phase 4;13800000001(张伟);");
        press(4);
        await("phase 3;");
        // The star separates a second typed number from the picked contact.
        keys("*13900000002");
        ((MessageForm) ScreenNavigator.peek()).bodyField.setText("在这里见");
        press(102);
        // Waits up to ten seconds for the second recipient's folder; folders are numbered one per
        // recipient.
        for (int i = 0; i < 200 && !new File(outbox, "2/message.txt").exists(); i++) {
            Thread.sleep(50);
        }
        int png = (int) new File(outbox, "1/id0.png").length();
        assertEquals("To: mms://13800000001\nSubject: \nPart: id0.png image/png null " + png
                + "\nPart: id1.plain text/plain UTF-8 12\n", read("1/message.txt"));
        // The snapshot has the map view's width.
        assertEquals(MapView.getInstance().width, ImageIO.read(new File(outbox, "1/id0.png")).getWidth());
        assertEquals("在这里见", read("1/id1.plain"));
        assertEquals("To: mms://13900000002\n", read("2/message.txt").substring(0, 22));
        await("phase 1;");
    }

    @Test
    public void b_aBadNumberIsRefusedBeforeAnythingIsSent() throws Exception {
        press(153);
        await("phase 3;");
        keys("1380000000");
        press(102);
        await("请输入有效电话号码");
        Thread.sleep(500);
        // Still only the two folders from the first test, so the refused number wrote nothing; the
        // 500 ms wait gives a send time to show up.
        assertEquals(2, outbox.list().length);
        press(2);
        await("phase 1;");
    }

    @Test
    public void c_aFailedSendShowsTheFailureText() throws Exception {
        // Pointing the outbox at a file, the PNG written earlier, makes the send fail. The
        // property is reset at the end.
        System.setProperty("mms.outbox.dir", new File(outbox, "1/id0.png").getPath());
        press(153);
        await("phase 3;");
        keys("13800000001");
        press(102);
        await("彩信发送失败，请检查彩信设置");
        // After the failure the app is back on the map, phase 1, with the failure text shown.
        assertEquals("phase 1;", RunningApp.state().substring(0, 8));
        System.setProperty("mms.outbox.dir", outbox.getPath());
    }
}
