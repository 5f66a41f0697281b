/*
 * Drives sign-in and the subscription offer through the app's request path against a
 * StandInServer, started once for the class, with HttpFetcher.proxy pointed at its port. Results
 * reach the anonymous NavScreen through onKey and onChildResult, which queue each code in results.
 * nextResult takes the codes oldest first and waits for one when the queue is empty. The emulator,
 * the MIDlet and a ScreenCanvas on ScreenNavigator are set up before any test runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import standin.StandInServer;

/** Sign-in and billing through the app's own request path, against the stand-in server in-process. */
public class SignInAndBillingTest {

    /**
     * Shared by every test: created in startServerAndApp and stopped after the last test.
     */
    private static StandInServer server;

    /** Result codes the screen was given, in order. */
    private final Vector results = new Vector();

    /**
     * Only the two result callbacks matter here; createDisplayable gives null and onCommand does
     * nothing.
     */
    private final NavScreen screen = new NavScreen(null) {
        public Displayable createDisplayable(int id) {
            return null;
        }

        public void onCommand(ScreenCanvas display, int command) {
        }

        public void onKey(ObjectCache source, int code) {
            report(code);
        }

        public void onChildResult(ObjectCache source, int code) {
            report(code);
        }
    };

    /** The subscription panel; it holds the NavigationHandler that intercepts replies. */
    private final PanelState panel = new PanelState(screen);

    @BeforeClass
    public static void startServerAndApp() throws Exception {
        Emu.init();
        AppController.getInstance().midlet = new com.TeleNavMidlet();
        // the running MIDlet, as the emulator sets it: worker threads load images through it
        MIDletBridge.setCurrentMIDlet(AppController.getInstance().midlet);
        server = StandInServer.start(0);
        HttpFetcher.proxy = "127.0.0.1:" + server.getPort();
        ScreenNavigator.push(new ScreenCanvas(false, false));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * May run on a thread other than the test's; notifyAll wakes nextResult waiting on the same
     * Vector.
     */
    private void report(int code) {
        synchronized (results) {
            results.addElement(new Integer(code));
            results.notifyAll();
        }
    }

    /**
     * Waits at most once, up to 20000 ms, and only when the queue is empty; a timeout with nothing
     * queued fails with "no result". Codes come out in arrival order, so each test must read them
     * in the order the app reports them.
     */
    private int nextResult() throws InterruptedException {
        synchronized (results) {
            if (results.isEmpty()) {
                results.wait(20000);
            }
            assertTrue("no result", !results.isEmpty());
            Integer code = (Integer) results.elementAt(0);
            results.removeElementAt(0);
            return code.intValue();
        }
    }

    @Test
    public void signInAcceptsTheCallerAndLoadsItsPreferences() throws Exception {
        // Empty name and password are accepted; the stored login info then holds 13900000000 at
        // index 1.
        new LoginTask(screen).startLogin("", "");
        assertEquals(0, nextResult());
        assertEquals("13900000000", AppDataStore.loadLoginInfo().elementAt(1));
        // reads preference 10, which the default table lacks
        DeviceInfo.isNetworkAllowed();
    }

    @Test
    public void aLaterSignInReplacesTheServerParametersReadBefore() throws Exception {
        new LoginTask(screen).startLogin("", "");
        assertEquals(0, nextResult());
        // serverSendsMms is static, so the finally block resets it even if the second sign-in
        // fails, and later tests see the default again.
        assertFalse(DeviceInfo.isMmsSendEnabled());
        StandInServer.serverSendsMms = true;
        try {
            new LoginTask(screen).startLogin("", "");
            assertEquals(0, nextResult());
        } finally {
            StandInServer.serverSendsMms = false;
        }
        assertTrue(DeviceInfo.isMmsSendEnabled());
    }

    @Test
    public void unpaidCallerIsOfferedTheServiceAndItsOrderFails() throws Exception {
        new ProtocolMessenger(new DataSyncBase(screen), DeviceInfo.getInstance()).sendName(null);
        // the interception fetched the offer page and handed it to the subscription panel
        assertEquals(5, nextResult());
        // Takes the UTF-8 text of the last ByteRecord among the panel's selected items; order
        // stays null if there is none.
        String order = null;
        for (int i = 0; i < panel.selected.size(); i++) {
            if (panel.selected.getItem(i) instanceof ByteRecord) {
                order = new String(((ByteRecord) panel.selected.getItem(i)).bytes, "UTF-8");
            }
        }
        // Passing the order text to setFilter leads to result 3, and the first entry in items then
        // starts with the failure text.
        panel.setFilter(order);
        assertEquals(3, nextResult());
        assertTrue(((String) panel.items.elementAt(0)).startsWith("订购失败"));
    }
}
