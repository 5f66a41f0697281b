/*
 * Base class for screen controllers that put displayables on a shared stack kept by
 * ScreenNavigator. Each controller counts in depth how many entries it pushed, so it can pop or
 * clear its own entries. Subclasses build displayables in createDisplayable and react in
 * onCommand. invoke sends a command first to the home path, then to the audio manager, then to
 * onCommand. Static helpers pass messages, choices and popups to the ScreenCanvas on top, read
 * server result lists, and build the shared item menu according to the static mode.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class NavScreen
implements ScreenListener {
    /**
     * Controller that invoke asks to push screen -111 when command -211 arrives, so it must be set
     * before that command can occur.
     */
    public static NavScreen current = null;
    public NavScreen parent;
    /**
     * Number of stack entries this controller pushed and has not yet popped. clearScreens pops
     * exactly this many entries, so pushes and pops must keep it in step with the navigator.
     */
    public int depth = 0;
    /**
     * Static, so every controller instance serializes its stack changes on the same monitor.
     */
    private static Object stackLock = new Object();
    /**
     * Selects which extra entries buildMenu adds.
     */
    public static byte mode = 1;

    public NavScreen(NavScreen parent) {
        this.parent = parent;
    }

    public static void resetDisplay() {
        ScreenNavigator.showCurrent();
    }

    public static Displayable currentDisplayable() {
        return ScreenNavigator.peek();
    }

    /**
     * Clears this controller's earlier screens first, so the new one replaces them rather than
     * stacking. clearScreens takes the lock itself before this method takes it. If
     * createDisplayable returns null, the old screens are still gone and depth stays 0.
     */
    public final void pushScreen(int id) {
        this.clearScreens();
        synchronized (stackLock) {
            Displayable next = this.createDisplayable(id);
            if (next != null) {
                ScreenNavigator.push(next);
                ++this.depth;
            }
        }
    }

    public final void clearScreens() {
        synchronized (stackLock) {
            while (this.depth > 0) {
                ScreenNavigator.popIfAny();
                --this.depth;
            }
        }
    }

    /**
     * Pops the top entry, then also pops a NavigationPage left exposed beneath it without counting
     * that in depth. When a SearchController's depth reaches 0, it drops its rootItem and reports
     * -2 to its parent.
     */
    public final void popScreen() {
        synchronized (stackLock) {
            if (this.depth > 0) {
                ScreenNavigator.pop();
                --this.depth;
                if (ScreenNavigator.size() > 0 && ScreenNavigator.peek() instanceof NavigationPage) {
                    ScreenNavigator.pop();
                }
                if (this.depth == 0 && this instanceof SearchController) {
                    SearchController searchScreen = (SearchController)this;
                    searchScreen.rootItem = null;
                    if (this.parent != null) {
                        this.parent.onChildResult(this, -2);
                    }
                }
            }
        }
    }

    /**
     * Pops up to count entries whoever pushed them, stopping early on an empty stack, and never
     * lets depth go below zero. Example: depth 1, count 3, stack size 5 pops three entries and
     * leaves depth 0.
     */
    public final void popScreens(int count) {
        synchronized (stackLock) {
            int i = 0;
            while (i < count && ScreenNavigator.size() > 0) {
                ScreenNavigator.popIfAny();
                if (this.depth > 0) {
                    --this.depth;
                }
                ++i;
            }
        }
    }

    /**
     * Unlike pushScreen, this keeps the screens already shown and pushes on top, so showScreen
     * stacks screens.
     */
    public final void replaceScreen(int id) {
        synchronized (stackLock) {
            Displayable next = this.createDisplayable(id);
            if (next != null) {
                ScreenNavigator.push(next);
                ++this.depth;
            }
        }
    }

    /**
     * Shows the first message of each TxNode in the KEY_RESULTS vector on the top canvas. Returns
     * true unless some node's value1 is 47 or 58. Any exception, such as a missing vector, ends
     * the loop silently and returns the result so far, after the earlier messages have been shown.
     */
    public static boolean processMessage(DataSyncBase model) {
        if (model == null) {
            return false;
        }
        boolean shouldClose = true;
        try {
            Vector items = (Vector)model.get(DataSyncBase.KEY_RESULTS);
            int i = 0;
            while (i < items.size()) {
                TxNode txNode = (TxNode)items.elementAt(i);
                // Once any node has value1 47 or 58, the result stays false for the rest of the
                // list.
                shouldClose = shouldClose && txNode.getValue1() != 47 && txNode.getValue1() != 58;
                String message = txNode.getMessage(0);
                if (txNode.getValue1() == 58) {
                    // Value 58 also switches the global debug flag on, and the flag is never
                    // cleared here.
                    AppController.debugMode = true;
                }
                NavScreen.showMessage(message);
                ++i;
            }
        }
        catch (Exception e) {
        }
        return shouldClose;
    }

    public static void showMessage(String text) {
        // The text is dropped when the top displayable is not a ScreenCanvas.
        Displayable current = ScreenNavigator.peek();
        if (current instanceof ScreenCanvas) {
            ((ScreenCanvas)current).showMessage(text);
        }
    }

    public static void showMessageWithType(String text, byte type) {
        Displayable current = ScreenNavigator.peek();
        if (current instanceof ScreenCanvas) {
            ((ScreenCanvas)current).showMessageStyled(text, type);
        }
    }

    public static void showChoice(String text, int[] labelIds, int[] commands, boolean showCountdown) {
        Displayable current = ScreenNavigator.peek();
        if (current instanceof ScreenCanvas) {
            ((ScreenCanvas)current).showChoiceBox(text, labelIds, commands, showCountdown);
        }
    }

    public void onKey(ObjectCache key, int action) {
    }

    public void onChildResult(NavScreen child, int result) {
    }

    // a model (DataSyncBase) reporting to its owner screen
    public void onChildResult(ObjectCache source, int result) {
        // Model reports are passed on unchanged to onKey, so subclasses handle them in one place.
        onKey(source, result);
    }

    public abstract Displayable createDisplayable(int id);

    public static void showHome() {
        // Expects the top displayable to be a ScreenCanvas or null; any other type throws
        // ClassCastException at this cast.
        ScreenCanvas shownScreen = (ScreenCanvas)NavScreen.currentDisplayable();
        if (shownScreen != null) {
            shownScreen.showPopupType(0);
        }
    }

    // a controller showing one of its own screens on top of the stack
    public final void showScreen(int id) {
        this.replaceScreen(id);
    }

    public static void showAlert(String text) {
        NavScreen.showAlertImage(0, text, null);
    }

    public static void showAlertImage(int id, String text, Image image) {
        ScreenCanvas shownScreen = (ScreenCanvas)NavScreen.currentDisplayable();
        if (shownScreen != null) {
            shownScreen.showPopup(id, text, image);
        }
    }

    public static void closeAlert() {
        ScreenCanvas shownScreen = (ScreenCanvas)ScreenNavigator.peek();
        if (shownScreen != null) {
            shownScreen.dismissPopup();
        }
    }

    public final void invoke(ScreenCanvas display, int command) {
        // -211: return to the home screen
        if (command == -211) {
            // The acting controller is notified first; then current clears its own screens and
            // pushes -111, and the display is refreshed.
            this.onBack();
            current.pushScreen(-111);
            NavScreen.resetDisplay();
            return;
        }
        // The audio manager gets the command first, and onCommand is skipped when it reports the
        // command handled.
        if (AppController.audioManager != null && AppController.audioManager.handle(display, command)) {
            return;
        }
        this.onCommand(display, command);
    }

    public void onBack() {
    }

    public void onShow() {
    }

    public abstract void onCommand(ScreenCanvas display, int command);

    public static void buildMenu(MenuScreen menuScreen, byte flags) {
        // The menu is reset each time, so entries never carry over from an earlier build.
        Menu menu = menuScreen.getOrCreateMenu(true);
        menu.reset();
        // Modes 3, 5 and 2 each add one leading entry (commands 210, 207, 236). The case for mode
        // 2 is last, so it needs no break.
        switch (mode) {
            case 3: {
                menu.addItem("\u8bbe\u4e3a\u59cb\u53d1\u5730", 210);
                break;
            }
            case 5: {
                menu.addItem("\u8bbe\u4e3a\u76ee\u7684\u5730", 207);
                break;
            }
            case 2: {
                menu.addItem("\u8bbe\u4e3a\u4e2d\u5fc3\u70b9", 236);
            }
        }
        menu.addItem("\u67e5\u770b\u5730\u56fe", 209);
        menu.addItem("\u67e5\u770b\u8be6\u60c5", 237);
        // Modes 1, 6 and 7 get entry 239. Flags 2 or 3 add entry 208.
        if (mode == 1 || mode == 6 || mode == 7) {
            menu.addItem("\u8bbe\u4e3a\u76ee\u7684\u5730", 239);
        }
        if (flags == 2 || flags == 3) {
            menu.addItem("\u4fdd\u5b58\u81f3\u6211\u7684\u6536\u85cf", 208);
        }
        // Only mode 7 uses 211 for the final entry. Every other mode uses -211, which invoke turns
        // into the return-to-home path.
        if (mode == 7) {
            menu.addItem("\u8fd4\u56de\u9996\u9875", 211);
        } else {
            menu.addItem("\u8fd4\u56de\u9996\u9875", -211);
        }
        // Command 44 is set on both the menu and the screen's secondary action, so the two stay in
        // step.
        menu.command = 44;
        menuScreen.setSecondaryAction(44);
    }
}
