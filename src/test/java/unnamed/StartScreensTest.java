package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartScreensTest {

    private static int told = -99;

    private static final NavScreen owner = new NavScreen(null) {
        public Displayable createDisplayable(int id) {
            Display2 screen = new Display2(false, false);
            screen.phase = id;
            return screen;
        }

        public void onCommand(Display2 display, int command) {
        }

        public void onChildResult(NavScreen child, int result) {
            told = result;
        }
    };

    @BeforeClass
    public static void theme() {
        Emu.init();
        TextUtil.resources = new ThemeConfig();
        TextUtil.resources.initDefaults();
        TextUtil.imageIds = new LayoutDimensions();
        TextUtil.imageIds.load();
        AppController.getInstance().midlet = new com.TeleNavMidlet();
        ScreenNavigator.setDisplay(Display.getDisplay(AppController.getInstance().midlet));
    }

    private static int topPhase() {
        return ((Display2) ScreenNavigator.peek()).phase;
    }

    @Test
    public void pushKeepsOneScreenOfItsOwnerAndPopDropsAPageLeftOnTop() {
        int base = ScreenNavigator.size();
        owner.pushScreen(1);
        owner.pushScreen(2);
        assertEquals(base + 1, ScreenNavigator.size());
        ScreenNavigator.push(new NavigationPage(1, null, 100));
        owner.replaceScreen(3);
        owner.popScreen();
        assertEquals(base + 1, ScreenNavigator.size());
        assertEquals(2, topPhase());
        owner.clearScreens();
        assertEquals(base, ScreenNavigator.size());
    }

    @Test
    public void serviceSettingsMenuOpensThoughItsListenerRedisplaysOnTheResumeEvent() {
        MenuController settings = new MenuController(owner);
        settings.exit();
        MenuScreen menu = (MenuScreen) ScreenNavigator.peek();
        assertEquals(0, menu.phase);
        settings.clearScreens();
    }

    @Test
    public void storedLoginSkipsTheLoginPage() {
        AppDataStore.saveLoginInfo("id-7", "13900000000", "", "");
        int base = ScreenNavigator.size();
        new LoginForm(owner);
        assertEquals(0, told);
        assertEquals("id-7", DeviceInfo.cachedId);
        assertEquals(base, ScreenNavigator.size());
    }

    @Test
    public void hiddenKeySequenceOnTheExitPageThenFourShowsTheMaintenanceInfo() {
        MapMenuController menu = new MapMenuController(null);
        menu.replaceScreen(4);
        Display2 exitPage = (Display2) ScreenNavigator.peek();
        String keys = "#*134";
        for (int i = 0; i < keys.length(); i++) {
            exitPage.keyPressed(keys.charAt(i));
        }
        assertEquals(5, topPhase());
        assertTrue(ScreenNavigator.peek() instanceof MenuScreen);
        menu.clearScreens();
    }

    @Test
    public void offerPageShowsItsTextAndListsAllowedLinksAsCommands() throws Exception {
        HtmlParser parser = new HtmlParser("text/html; charset=utf-8");
        String html = "<html><head><title>Offer</title></head><body><p>Choose a plan<br/>"
                + "<a href=\"ebrowser://home\">Home</a><a href=\"http://127.0.0.1/buy?m=1\">Monthly</a></p></body></html>";
        assertEquals(0, parser.parse(html.getBytes("UTF-8")));
        NavigationPage screen = new NavigationPage(1, parser.page, 100);
        assertEquals("Choose a plan", screen.text);
        assertEquals("http://127.0.0.1/buy?m=1", screen.getLink(100));
        assertNull(screen.getLink(101));
    }
}
