/*
 * Checks on construction for a saved login; if one loads, it caches its id and reports result 0 to
 * the parent, otherwise it pushes screen 0, shows a "logging in" alert and starts a login through
 * its LoginTask. Commands from the phase-0 menu built by createDisplayable retry, cancel or leave
 * with -7, and LoginTask reports back through onKey, which clears the screens on success or shows
 * an error message. The task must exist before checkSession runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * Login screen — creates LoginTask internally,
 * forwards key events to the task.
 * Acts as the factory for its own login form.
 */
public final class LoginForm extends NavScreen {

    private LoginTask loginTask;

    /** Entry point: sets up and checks session */
    public LoginForm(NavScreen parent) {
        super(parent);
        // Assigned before checkSession, because the no-session branch calls startLogin on it.
        this.loginTask = new LoginTask(this);
        checkSession();
    }

    private void checkSession() {
        Vector loginInfo = null;
        try {
            // Any exception while loading is swallowed, so a failed load is handled exactly like
            // no saved session.
            loginInfo = AppDataStore.loadLoginInfo();
        } catch (Exception e) {}

        if (loginInfo != null) {
            // The first element of the stored login info becomes the cached id.
            DeviceInfo.cachedId = (String) loginInfo.elementAt(0);
            if (parent != null)
                parent.onChildResult(this, 0);
        } else {
            pushScreen(0);
            NavScreen.resetDisplay();
            NavScreen.showAlert("登录中...");
            loginTask.startLogin("", "");
        }
    }

    // ---- Factory ----

    public final Displayable createDisplayable(int cmd) {
        switch (cmd) {
            case 0:
                MenuScreen menu = new MenuScreen();
                // Phase 0 selects the matching branch in onCommand.
                menu.phase = 0;
                menu.setTitle("登 录");
                menu.addTextLine(null, "欢迎使用手机地图，请先登录系统");
                menu.setPrimaryAction(7);
                menu.setSecondaryAction(4);
                // Routes this menu's commands back to onCommand.
                menu.listener = this;
                return menu;
        }
        return null;
    }

    // ---- Key handling — only owns keys on own sub-screens ----

    public final void onCommand(ScreenCanvas screen, int button) {
        if (screen == null) return;

        int phase = screen.phase;

        switch (phase) {
            case 0:
                switch (button) {
                    case 4:
                    case 12: {
                        // Both credentials stay empty, so keys 4 and 12 retry with the same empty
                        // values that checkSession uses.
                        String username = "";
                        String password = "";

                        NavScreen.showAlert("登录中...");
                        loginTask.startLogin(username, password);
                        break;
                    }
                    case 3:
                        loginTask.cancel();
                        NavScreen.closeAlert();
                        break;
                    case 7:
                        parent.onChildResult(this, -7);
                        break;
                }
                break;
        }
    }

    // ---- Key forwarding from ObjectCache ----

    /**
     * Handles result events from LoginTask.
     * errorValue: 0 = success, 1 = failure with an error message.
     */
    public final void onKey(ObjectCache client, int errorValue) {
        // Events from any other ObjectCache are ignored.
        if (client != loginTask) return;

        switch (errorValue) {
            case 0:
                clearScreens();
                parent.onChildResult(this, 0);
                break;
            case 1:
                String message = (String) loginTask.get(loginTask.loginErrorKey);
                // Falls back to a fixed text when the task has no error message or it is empty.
                if (message == null || message.length() == 0)
                    message = "Unable to login. Please try again.";
                // The message appears on the top screen, and nowhere if no screen is on the stack.
                ScreenCanvas disp = (ScreenCanvas) ScreenNavigator.peek();
                if (disp != null) disp.showMessage(message);
                break;
        }
    }
}
