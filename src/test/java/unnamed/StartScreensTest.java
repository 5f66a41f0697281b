/*
 * Checks two things: how ScreenNavigator's stack treats the screens of one NavScreen owner, and
 * how HtmlParser with NavigationPage turns a page into text and link commands. The owner's
 * createDisplayable builds a ScreenCanvas with its phase set to the requested id, so topPhase
 * tells which screen is on top. The stack is static and shared by the tests, so each stack test
 * measures from the size it finds and clears its screens at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartScreensTest {

    private static final NavScreen owner = new NavScreen(null) {
        public Displayable createDisplayable(int id) {
            ScreenCanvas screen = new ScreenCanvas(false, false);
            screen.phase = id;
            return screen;
        }

        public void onCommand(ScreenCanvas display, int command) {
        }
    };

    @BeforeClass
    public static void theme() {
        Emu.init();
        AppController.getInstance().midlet = new com.TeleNavMidlet();
        ScreenNavigator.setDisplay(Display.getDisplay(AppController.getInstance().midlet));
    }

    private static int topPhase() {
        return ((ScreenCanvas) ScreenNavigator.peek()).phase;
    }

    @Test
    public void pushKeepsOneScreenOfItsOwnerAndPopDropsAPageLeftOnTop() {
        // base rather than zero, since other tests may leave screens on the shared stack.
        int base = ScreenNavigator.size();
        owner.pushScreen(1);
        owner.pushScreen(2);
        // The second push from the same owner leaves one screen for it, not two.
        assertEquals(base + 1, ScreenNavigator.size());
        ScreenNavigator.push(new NavigationPage(1, null, 100));
        owner.replaceScreen(3);
        // After a page on top and replaceScreen(3), one pop leaves base + 1 with phase 2 on top,
        // so neither the page nor screen 3 remains.
        owner.popScreen();
        assertEquals(base + 1, ScreenNavigator.size());
        assertEquals(2, topPhase());
        owner.clearScreens();
        assertEquals(base, ScreenNavigator.size());
    }

    @Test
    public void popResumesTheScreenItUncovers() {
        owner.pushScreen(1);
        ScreenCanvas under = (ScreenCanvas) ScreenNavigator.peek();
        ScreenNavigator.showCurrent();
        owner.replaceScreen(2);
        ScreenNavigator.showCurrent();
        // The screen covered by the replacement reports paused, and popScreen clears that when it
        // is uncovered.
        assertTrue(under.paused);
        owner.popScreen();
        assertFalse(under.paused);
        owner.clearScreens();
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

    /**
     * Parses html with the given parser, fails unless parse gives 0, and returns the text of a
     * NavigationPage built from the parsed page.
     */
    private static String text(HtmlParser parser, String html) throws Exception {
        assertEquals(0, parser.parse(html.getBytes("UTF-8")));
        return new NavigationPage(1, parser.page, 100).text;
    }

    /**
     * The 10-second timeout makes a parse that never ends fail instead of hanging the build.
     */
    @Test(timeout = 10000)
    public void plainHtmlPagesParseWholeAndKeepTheirCharset() throws Exception {
        // a meta tag closed by a plain > and a paragraph with a class attribute
        HtmlParser parser = new HtmlParser();
        assertEquals("Choose a plan", text(parser, "<html><head><meta http-equiv=\"Content-Type\" "
                + "content=\"text/html; charset=utf-8\"><title>Offer</title></head><body>"
                + "<p class=\"note\">Choose a plan</p></body></html>"));
        // The meta tag here and the bare name in the constructor below both give charset 2.
        assertEquals(2, parser.page.charset);
        // a bare charset name, as a text reply's Content-Type gives it
        parser = new HtmlParser("utf-8");
        assertEquals("Hi", text(parser, "<html><body><p>Hi</p></body></html>"));
        assertEquals(2, parser.page.charset);
        // a stray > before the page
        assertEquals("Hi", text(new HtmlParser("utf-8"), "> <html><body><p>Hi</p></body></html>"));
    }
}
