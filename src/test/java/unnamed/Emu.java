package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Sets up MicroEmulator's runtime (headless device, record stores in memory) and the theme once per test JVM. */
public final class Emu {

    /** URLs the app handed to platformRequest, in order. */
    public static final Vector platformRequests = new Vector();

    /** How many times a MIDlet asked to be destroyed (notifyDestroyed). */
    public static int destroyed;

    /**
     * Null until init has run; init also uses it as its done flag.
     */
    private static Host emulator;

    /** Sets a JAD attribute, as the MIDlet's getAppProperty returns it. */
    public static void setAppProperty(String name, String value) {
        // init first, so emulator is set when its JAD is written.
        init();
        emulator.setAppProperty(name, value);
    }

    private static final class Host extends Common {
        Host(EmulatorContext context) {
            super(context);
        }

        void setAppProperty(String name, String value) {
            jad.getMainAttributes().putValue(name, value);
        }

        public void notifyDestroyed(MIDletContext context) {
            // Counts instead of ending the test JVM.
            destroyed++;
        }
    }

    /**
     * Synchronized so test classes started in parallel still set up only once.
     */
    public static synchronized void init() {
        if (emulator != null) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Emu.class.getResourceAsStream(name); }
            // Returning false tells the MIDlet it need not exit for the request to be served.
            public boolean platformRequest(String url) { platformRequests.addElement(url); return false; }
        };
        emulator = new Host(context);
        java.util.List params = new java.util.ArrayList();
        // Record stores in memory leave every test JVM with empty stores.
        params.add("--rms");
        params.add("memory");
        // the 240x320 phone that ./start shows
        emulator.initParams(params, new DeviceEntry("Large device", null, "org/microemu/device/large/device.xml", true, false), J2SEDevice.class);
        // The bridge must know the emulator before any MIDlet is built.
        MIDletBridge.setMicroEmulator(emulator);
        // Image.createImage(String) finds the jar's resources only while a MIDlet is current, in every thread.
        MIDletBridge.setCurrentMIDlet(midlet());
        // The theme and image ids, as AppController.start sets them before any screen exists.
        TextUtil.resources = new ThemeConfig();
        TextUtil.resources.initDefaults();
        TextUtil.imageIds = new DefaultImageIds();
        TextUtil.imageIds.load();
    }

    /** A MIDlet whose getAppProperty answers what setAppProperty set. */
    public static MIDlet midlet() {
        // Builds the MIDlet only once the emulator is in place.
        init();
        return new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        };
    }

    private Emu() {
    }
}
