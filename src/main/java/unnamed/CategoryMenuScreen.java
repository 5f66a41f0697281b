/*
 * Builds a scrolling list screen from the children of one MenuNode, titled with that node's label.
 * The constructor stores the start index and filter direction before populate reads them. populate
 * then adds one FocusArea per remaining child to a ScrollContainer that fills the space below the
 * content top. Other code reads the chosen item back through getItemId and getItemName, which
 * return the list's target fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class CategoryMenuScreen
extends ScreenCanvas {
    public ScrollContainer list;
    public int firstIndex = 0;
    /**
     * False lists only unmarked children; true lists only marked ones.
     */
    public boolean reverseOrder = false;

    public CategoryMenuScreen(MenuNode item, int index) {
        super(false, true);
        this.setup(item, index, false);
    }

    public CategoryMenuScreen(MenuNode item, int index, boolean reverseOrder) {
        super(false, true);
        this.setup(item, index, reverseOrder);
    }

    private void setup(MenuNode item, int firstIndex, boolean reverseOrder) {
        this.setTitle(item.getLabel());
        this.firstIndex = firstIndex;
        this.reverseOrder = reverseOrder;
        this.populate(item);
    }

    private void populate(MenuNode item) {
        int top = TextUtil.resources.contentTop;
        ComponentContainer layer = super.container;
        this.list = new ScrollContainer(layer, this);
        if (item != null && item.getChildren() != null && item.getChildren().size() > 0) {
            Vector vector;
            int size = (vector = item.getChildren()).size();
            for (int index = 0; index < size; ++index) {
                // the child at index 1 is never listed
                if (index < this.firstIndex || index == 1) continue;
                MenuNode item2 = (MenuNode)vector.elementAt(index);
                // With reverseOrder false a marked child is skipped, and with it true an unmarked
                // one is. For example, children 0 to 4 with firstIndex 0, none marked and
                // reverseOrder false list positions 0, 2, 3 and 4.
                if (!this.reverseOrder ? item2.isMarked() : !item2.isMarked()) continue;
                // Children at positions 0 and 2 get the resource highlight style; every other
                // entry uses the default FocusArea style.
                FocusArea entry;
                (entry = index == 0 || index == 2 ? new FocusArea(item2, TextUtil.resources.highlightStyle) : new FocusArea(item2)).label = item2.getLabel();
                this.list.layoutChildren(entry);
            }
        }
        this.list.setBounds(0, top, TextUtil.resources.screenWidth - 0, layer.height - top);
        layer.addChild(this.list);
        this.setPrimaryAction(2);
        this.setSecondaryAction(4);
        this.setCommandListener(this);
    }

    public final long getItemId() {
        return this.list.targetId;
    }

    public final String getItemName() {
        return this.list.targetName;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The secondary soft command acts like pressing select on whichever entry has focus; every
        // other command goes to the base screen.
        if (command == super.secondaryCommand) {
            ((FocusArea)this.list.getFocusedChild()).handleKey(TextUtil.resources.selectAction);
        } else {
            super.commandAction(command, displayable);
        }
    }

    /**
     * Only UP and DOWN repeat while a key is held; other repeats are ignored. If
     * getGameAction throws, the action stays -1 and nothing happens.
     */
    public final void keyRepeated(int key) {
        int gameAction = -1;
        try {
            gameAction = this.getGameAction(key);
        }
        catch (Exception exception) {
        }
        if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            this.keyPressed(key);
            return;
        }
    }
}
