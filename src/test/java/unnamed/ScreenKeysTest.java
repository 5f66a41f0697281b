package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenKeysTest {

    @BeforeClass
    public static void theme() {
        Emu.init();
    }

    private static final Vector actions = new Vector();

    private static final Callback2 recorder = new Callback2() {
        public void invoke(Display2 display, int action) {
            actions.addElement(new Integer(action));
        }
    };

    @Test
    public void downMovesTheFocusThenTurnsThePageAtTheLastRow() {
        MenuScreen screen = new MenuScreen(true, 5);
        screen.setListType(2);
        for (int i = 0; i < 3; i++) {
            screen.addIndexedEntry("entry " + i, 4, 100 + i);
        }
        screen.selectIndex(0);
        int down = screen.getKeyCode(Canvas.DOWN);
        screen.keyPressed(down);
        assertEquals(1, screen.getAbsoluteIndex());
        assertEquals(0, screen.primaryList.groupIndex);
        screen.keyPressed(down);
        assertEquals(1, screen.primaryList.groupIndex);
    }

    @Test
    public void aTapOnTheRightArrowOfTheLastGroupAsksForTheNextPage() {
        actions.removeAllElements();
        MenuScreen screen = new MenuScreen(true, 5);
        screen.listener = recorder;
        screen.setListType(2);
        for (int i = 0; i < 3; i++) {
            screen.addIndexedEntry("entry " + i, 4, 100 + i);
        }
        screen.nextPageAllowed = true;
        screen.selectIndex(0);
        screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
        assertEquals(1, screen.primaryList.groupIndex);
        actions.removeAllElements();
        screen.pointerPressed(Display2.screenWidth - 2, 10);
        assertEquals(1, screen.primaryList.groupIndex);
        assertEquals("[-115]", actions.toString());
    }

    @Test
    public void softKeysOfAPopupsEmptySlotsFireNothingWhileItShowsOrAfterItCloses() {
        actions.removeAllElements();
        Display2 screen = new Display2(false, true);
        screen.listener = recorder;
        screen.setPrimaryAction(2);
        screen.setSecondaryAction(-1);
        // the progress popup has no soft keys of its own
        screen.showPopup(0, null, null);
        screen.keyPressed(TextUtil.resources.softKeyLeft);
        screen.dismissPopup();
        screen.keyPressed(TextUtil.resources.softKeyLeft);
        // a choice row's list takes the right soft key (CLOSE), which its screen leaves empty
        MenuScreen choices = new MenuScreen();
        choices.listener = recorder;
        choices.setPrimaryAction(2);
        choices.setSecondaryAction(-1);
        choices.setPrimaryOptions("kind", new String[] {"a", "b"}, 0);
        choices.keyPressed(TextUtil.resources.selectKey);
        assertTrue(choices.optionPopup.visible);
        choices.keyPressed(TextUtil.resources.backKey);
        assertFalse(choices.optionPopup.visible);
        choices.keyPressed(TextUtil.resources.backKey);
        assertEquals("[2]", actions.toString());
    }

    @Test
    public void menuKeyOpensTheListAndTheChosenItemReachesTheListener() {
        actions.removeAllElements();
        Display2 screen = new Display2(true, true);
        screen.listener = recorder;
        screen.setSecondaryAction(44);
        screen.menu.command = 44;
        screen.menu.addItem("first", 101);
        screen.menu.addItem("second", 102);
        screen.keyPressed(TextUtil.resources.backKey);
        assertTrue(screen.menu.options.visible);
        screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
        screen.keyPressed(TextUtil.resources.selectKey);
        assertFalse(screen.menu.options.visible);
        assertEquals(1, actions.size());
        assertEquals(102, ((Integer) actions.elementAt(0)).intValue());
    }
}
