/*
 * Unit tests that drive screens and widgets directly, with key codes, soft keys and pointer taps,
 * and without starting the MIDlet. They cover paging through a MenuScreen list, soft keys under
 * pop-ups and the menu, the ChoiceMenu grid, focus in a ComponentContainer after a removal, row
 * numbering, row layout under an options row, and a tap on a scroll bar. The emulator is set up
 * once for the class. The static recorder listener appends every action it receives to the shared
 * actions vector, and each test that checks that vector clears it first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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

    /**
     * Shared by every test in the class, and JUnit fixes no order among them, so each test that
     * reads it clears it first.
     */
    private static final Vector actions = new Vector();

    /**
     * Records each action code that a screen hands its listener, boxed in the order received, so a
     * test can compare the whole sequence with a string such as "[2]".
     */
    private static final ScreenListener recorder = new ScreenListener() {
        public void invoke(ScreenCanvas display, int action) {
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
        // The DOWN key code is taken from the screen itself, since the code mapped to a game
        // action depends on the Canvas.
        int down = screen.getKeyCode(Canvas.DOWN);
        screen.keyPressed(down);
        assertEquals(1, screen.getAbsoluteIndex());
        assertEquals(0, screen.primaryList.groupIndex);
        // The first DOWN only moves the focus to row 1 and leaves groupIndex at 0; this second
        // DOWN, made from that row, turns the list to group 1.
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
        // Without this flag, the tap on the last group's right arrow would not ask the listener
        // for a further page.
        screen.nextPageAllowed = true;
        screen.selectIndex(0);
        screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
        assertEquals(1, screen.primaryList.groupIndex);
        // Clears the actions recorded by RIGHT, so the check below sees only what the tap sends:
        // -115, with the group left at 1.
        actions.removeAllElements();
        screen.pointerPressed(ScreenCanvas.screenWidth - 2, 10);
        assertEquals(1, screen.primaryList.groupIndex);
        assertEquals("[-115]", actions.toString());
    }

    @Test
    public void softKeysOfAPopupsEmptySlotsFireNothingWhileItShowsOrAfterItCloses() {
        actions.removeAllElements();
        ScreenCanvas screen = new ScreenCanvas(false, true);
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
        // Across all six key presses, only one action, 2, may reach the listener; the pop-ups'
        // empty slots and the secondary action set to -1 add nothing.
        assertEquals("[2]", actions.toString());
    }

    @Test
    public void menuKeyOpensTheListAndTheChosenItemReachesTheListener() {
        actions.removeAllElements();
        ScreenCanvas screen = new ScreenCanvas(true, true);
        screen.listener = recorder;
        // The secondary action is the same number as menu.command, so the back key opens the item
        // list instead of handing 44 to the listener.
        screen.setSecondaryAction(44);
        screen.menu.command = 44;
        screen.menu.addItem("first", 101);
        screen.menu.addItem("second", 102);
        screen.keyPressed(TextUtil.resources.backKey);
        assertTrue(screen.menu.options.visible);
        // DOWN moves the focus from "first" to "second", so FIRE hands the listener that item's
        // code, 102, and closes the list.
        screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
        screen.keyPressed(TextUtil.resources.selectKey);
        assertFalse(screen.menu.options.visible);
        assertEquals(1, actions.size());
        assertEquals(102, ((Integer) actions.elementAt(0)).intValue());
    }

    @Test
    public void choiceGridLaysOutAPartRowAndMovesDownByTheColumnsThatFit() {
        // 16-pixel icons between 100-pixel margins: two of the three columns asked for fit
        ChoiceMenu grid = new ChoiceMenu(100, 100);
        grid.setData(new int[] {0, 1, 2, 3, 4}, 3, new int[] {101, 102, 103, 104, 105}, null);
        // without a screen a key code is its own game action
        grid.handleKey(Canvas.DOWN);
        assertEquals(3, grid.selectedIndex);
    }

    @Test
    public void removingAChildKeepsTheFocusOnTheFocusedOne() {
        ComponentContainer panel = new ComponentContainer();
        Widget[] rows = new Widget[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ScrollLabel("row " + i, true);
            panel.addChild(rows[i]);
        }
        // The focus is placed on the last row, so the next removal shifts the index of the focused
        // row.
        panel.focusChild(rows[2]);
        // After row 0 is removed, the focused widget moves from index 2 to index 1, yet the focus
        // must follow the widget and not the old index.
        panel.removeChild(rows[0]);
        assertSame(rows[2], panel.getFocusedChild());
        // Removing the focused row leaves only rows[1]; DOWN must still be handled (returning
        // true) and put the focus on that row.
        panel.removeChild(rows[2]);
        assertTrue(panel.handleKey(Canvas.DOWN));
        assertSame(rows[1], panel.getFocusedChild());
    }

    @Test
    public void everyPageNumbersItsRowsFromOneAlsoAfterTheListIsLaidOutAgain() {
        MenuScreen screen = new MenuScreen(true, 5);
        screen.setListType(2);
        for (int i = 0; i < 4; i++) {
            screen.addIndexedEntry("entry " + i, 4, 100 + i);
        }
        ListBox list = screen.primaryList;
        // With four entries, the counters run 1, 2, 1, 2: numbering starts again at 1 with the
        // third entry.
        assertEquals(1, list.getItem(2).counter);
        assertEquals(2, list.getItem(3).counter);
        // the filter field lays the list out again
        screen.addSearchField("在记录中查找:", 6, "");
        // Adding the search field lays the rows out again, and the numbering must still start at 1
        // on each page.
        assertEquals(1, list.getItem(0).counter);
        assertEquals(2, list.getItem(1).counter);
        assertEquals(1, list.getItem(2).counter);
    }

    @Test
    public void rowAfterTheOptionsRowStandsBelowIt() {
        MenuScreen screen = new MenuScreen(true, 2);
        screen.setPrimaryOptions("方式:", new String[] {"一", "二"}, 0);
        screen.addIndexedEntry("entry", 4, 100);
        ListBox list = screen.primaryList;
        Widget options = list.getChild(0);
        Widget entry = list.getChild(1);
        // The entry starts exactly at the bottom edge of the options row, and the list ends at the
        // entry's bottom edge, with no gap at either point.
        assertEquals(options.y + options.height, entry.y);
        assertEquals(entry.y + entry.height, list.height);
    }

    @Test
    public void listsWithoutAScreenOrAFocusedRowTakeSelectionAndSizeChanges() {
        // This test has no assertions: it passes as long as neither call throws when there is no
        // screen or no focused row.
        new ListBox(false).select(new ListRow());
        new TextListView().onSizeChanged();
    }

    @Test
    public void tapOnTheScrollBarsDownButtonScrollsDown() {
        ScreenCanvas screen = new ScreenCanvas(false, true);
        ComponentContainer content = screen.container;
        ItemContainer panel = new ItemContainer(content, 0, 0, content.width, 60);
        StringBuffer text = new StringBuffer();
        // Forty repetitions of "help text" (400 characters) in a label narrowed by the scroll
        // bar's width make the text taller than the 60-pixel panel, so the panel has content to
        // scroll.
        for (int i = 0; i < 40; i++) {
            text.append("help text ");
        }
        panel.addChild(new ScrollLabel(text.toString(), 6, content.width - ItemContainer.SCROLLBAR_WIDTH));
        content.addChild(panel);
        SliderBar bar = panel.scrollbar;
        // on the bar's left column, in its down button, without moving between press and release
        int y = bar.y + bar.height - 2;
        // Press and release come at the same point, which the container treats as a tap rather
        // than a drag.
        content.handlePress(bar.x, y);
        content.handleRelease(bar.x, y);
        assertTrue(panel.scrollOffset > 0);
    }
}
