package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;

import standin.StandInServer;

/** The whole MIDlet, started as the emulator starts it from the JAD, against the stand-in server in-process. */
final class RunningApp {

    static StandInServer server;

    /** The phases of the top screens seen during the start, in order. */
    static String started = "";

    static void start() throws Exception {
        Emu.init();
        server = StandInServer.start(0);
        // The port is read back from the running server and not fixed, so the app reaches this
        // server's socket.
        Emu.setAppProperty("Proxy-Address", "127.0.0.1:" + server.getPort());
        com.TeleNavMidlet midlet = new com.TeleNavMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        // Polls for up to 2000 × 10 ms = 20 s until the main menu (-111) has been seen.
        for (int i = 0; i < 2000 && started.indexOf("phase -111;") < 0; i++) {
            String phase = ScreenNavigator.size() == 0 ? "" : "phase " + ((ScreenCanvas) ScreenNavigator.peek()).phase + ";";
            // A phase is added only when it differs from the last one, so a screen seen over many
            // polls appears once. With no screen the empty string always matches, and nothing is
            // added.
            if (!started.endsWith(phase)) {
                started += phase;
            }
            Thread.sleep(10);
        }
    }

    /** The top screen's phase, then the texts on it and on its open pop-up. */
    static String state() {
        ScreenCanvas top = (ScreenCanvas) ScreenNavigator.peek();
        // Example result: "phase 105;a;b;". Every text ends in ';', so a part can match across
        // neighbouring texts.
        StringBuffer text = new StringBuffer("phase " + top.phase + ";");
        texts(top.container, text);
        if (top.primaryPopup != null && top.primaryPopup.visible) {
            // A pop-up adds its texts only while it is visible.
            texts(top.primaryPopup, text);
        }
        return text.toString();
    }

    private static void texts(Widget widget, StringBuffer text) {
        // Depth-first, in child order; widgets that are neither labels nor containers add nothing.
        if (widget instanceof ScrollLabel) {
            text.append(((ScrollLabel) widget).text).append(';');
        } else if (widget instanceof ComponentContainer && ((ComponentContainer) widget).children != null) {
            Object[] children = ((ComponentContainer) widget).children.toArray();
            for (int i = 0; i < children.length; i++) {
                texts((Widget) children[i], text);
            }
        }
    }

    /** The top screen's title, null where it has none. */
    static String title() {
        ScrollLabel label = ((ScreenCanvas) ScreenNavigator.peek()).titleLabel;
        return label == null ? null : label.text;
    }

    /** Waits until the state holds part. */
    static void await(String part) throws InterruptedException {
        // Gives up after 200 × 50 ms = 10 s, then fails with the last state as its message.
        for (int i = 0; i < 200 && state().indexOf(part) < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(state(), state().indexOf(part) >= 0);
    }

    /** A command of the top screen (a soft key, a menu row or a pop-up button), as its listener gets it from a key. */
    static void press(final int command) {
        final ScreenCanvas top = (ScreenCanvas) ScreenNavigator.peek();
        // The command goes straight to the listener, as a soft key or menu row would deliver it,
        // without touching focus or pop-ups.
        asKey(() -> top.listener.invoke(top, command));
    }

    /** Runs what a key or a soft key does on the emulator's event thread, as the phone runs it, and waits for it. */
    static void asKey(final Runnable key) {
        // An array lets the lambda set the flag; done is also the monitor both threads synchronize
        // on.
        final boolean[] done = new boolean[1];
        Widget.display.callSerially(() -> {
            try {
                key.run();
            } finally {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // The flag is re-checked after each wait, so a notify sent before the wait began is
            // not missed. The whole wait stops after 100 × 100 ms = 10 s.
            for (int i = 0; i < 100 && !done[0]; i++) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // A blocked event thread fails the test here instead of hanging it.
        assertTrue("the event thread ran the key", done[0]);
    }

    /**
     * The right soft key, as the emulator hands it to the top screen (its command), then the row of the pop-up
     * menu it opens with this label, reached with DOWN and chosen with FIRE.
     */
    static void menu(String label) {
        final ScreenCanvas top = (ScreenCanvas) ScreenNavigator.peek();
        asKey(() -> top.commandAction(top.secondaryCommand, top));
        LayoutPanel options = top.menu.options;
        assertTrue("the menu opens", options.visible);
        // At most one DOWN per row, so an absent label ends in the assertion below and never loops
        // forever.
        for (int i = 0; i < options.getChildCount() && !label.equals(((MenuItem) options.getChild(options.focusIndex)).label); i++) {
            key(top.getKeyCode(Canvas.DOWN));
        }
        assertEquals(label, ((MenuItem) options.getChild(options.focusIndex)).label);
        key(TextUtil.resources.selectKey);
    }

    /**
     * In the phone's text editor that FIRE opened on a field: the text typed over, then its OK soft key, as the
     * emulator hands a soft key to the screen's commands.
     */
    static void editorOk(String text) throws Exception {
        Display display = Widget.display;
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof TextBox); i++) {
            Thread.sleep(50);
        }
        TextBox editor = (TextBox) display.getCurrent();
        editor.setString(text);
        // getCommands is not public on Displayable, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(editor);
        for (int i = 0; i < all.size(); i++) {
            Command command = (Command) all.elementAt(i);
            if (command.getCommandType() == Command.OK) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, editor);
                // Waits up to 5 s for the editor to leave the display before flushing the event
                // queue.
                for (int j = 0; j < 100 && display.getCurrent() == editor; j++) {
                    Thread.sleep(50);
                }
                // the field reports its edit on the event thread, before any later key
                asKey(() -> { });
                return;
            }
        }
        throw new AssertionError("the editor has no OK");
    }

    /** One key, as the emulator hands it to the top screen. */
    static void key(final int code) {
        // The top screen is looked up on the event thread when the key runs, not when it is
        // queued.
        asKey(() -> ((ScreenCanvas) ScreenNavigator.peek()).keyPressed(code));
    }

    static void keys(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // Each character is sent as its own value, which for digits matches the MIDP key codes
            // ('1' is 49, Canvas.KEY_NUM1).
            key(keys.charAt(i));
        }
    }

    private RunningApp() {
    }
}
