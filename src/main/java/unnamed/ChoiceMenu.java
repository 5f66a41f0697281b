/*
 * Lays out icon choices in rows sized to the screen width and tracks one selected item among them.
 * setData builds, for each item, two ScrollLabels at the same position plus an optional text
 * label, and adds all of them as children. draw, handlePress and handleKey then toggle which label
 * of each pair is visible, so only the selected item shows its active image. selectedIndex
 * (1-based) and cursorRow move together on arrow keys. The digit, tap and fire paths call
 * fireCommand on the parent ListBox with the matching entry of actionCodes, while moving up from
 * the first row or down from the second clears the selection, sets needsReset and returns false.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A grid of icon choices. Each item has two stacked images: the current item shows its
 * activeIconIds image and every other item shows its inactiveIconIds image. selectedIndex is
 * 1-based.
 */
public final class ChoiceMenu extends ComponentContainer {
    /**
     * Scratch references used while setData builds each item; after the call they point at the
     * last item built.
     */
    private ScrollLabel activeIcon;
    private ScrollLabel inactiveIcon;
    /**
     * Last text label made in the current row; setData clears it per row and, in layout 0, steps
     * down by its height, so a row without labels advances by 2 pixels only.
     */
    private ScrollLabel detailLabel;
    /**
     * Items per row used by the arrow keys; setData sets it to the number of columns that fit.
     */
    private int perRow;
    /**
     * Parallel to inactiveItems: element i of each is the image pair for item i + 1, drawn at the
     * same position.
     */
    private Vector activeItems;
    /**
     * Text labels keyed by Integer item index (0-based), present only for items that were given a
     * label.
     */
    private Hashtable detailByIndex;
    private Vector inactiveItems;
    /**
     * Total items added over all setData calls; it also bounds the visibility loops in the key and
     * tap handlers.
     */
    private int itemCount;
    public int selectedIndex;
    
    private int marginLeft;
    private int marginRight;
    /**
     * 1-based row of the selected item, kept in step with selectedIndex by the arrow keys.
     */
    private int cursorRow;
    private int rowCount;
    /**
     * When true, the next focused draw picks the starting item from the parent's keyState instead
     * of keeping selectedIndex.
     */
    private boolean needsReset;
    /**
     * Commands sent through the parent ListBox; entry i belongs to item i + 1.
     */
    public int[] actionCodes;
    /**
     * Both arrays hold six ids and are indexed by the itemType values given to setData, so a type
     * outside 0 to 5 raises an index exception.
     */
    private short[] activeIconIds;
    private short[] inactiveIconIds;

    /**
     * The margins first set to 10 are replaced by the arguments.
     */
    public ChoiceMenu(int marginLeft, int marginRight) {
        this.perRow = 3;
        this.activeItems = new Vector();
        this.detailByIndex = new Hashtable();
        this.inactiveItems = new Vector();
        this.itemCount = 0;
        this.selectedIndex = 1;
        this.marginLeft = 10;
        this.marginRight = 10;
        this.cursorRow = 1;
        this.needsReset = true;
        this.activeIconIds = new short[]{(short) TextUtil.imageIds.choiceIcon1, (short) TextUtil.imageIds.choiceIcon2, (short) TextUtil.imageIds.choiceIcon4, (short) TextUtil.imageIds.choiceIcon5, (short) TextUtil.imageIds.choiceIcon3, (short) TextUtil.imageIds.choiceIcon6};
        this.inactiveIconIds = new short[]{(short) TextUtil.imageIds.choiceIconSelected1, (short) TextUtil.imageIds.choiceIconSelected2, (short) TextUtil.imageIds.choiceIconSelected4, (short) TextUtil.imageIds.choiceIconSelected5, (short) TextUtil.imageIds.choiceIconSelected3, (short) TextUtil.imageIds.choiceIconSelected6};
        // Full screen width and a two-line height until setData computes the laid-out height.
        this.width = TextUtil.resources.screenWidth;
        this.height = TextUtil.resources.lineHeight * 2;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    /**
     * Builds one item per itemType entry; labels may be null or shorter than itemType, and items
     * past its end get no text. Items are added to those from earlier calls, not put in their
     * place.
     */
    public final void setData(int[] itemType, int columns, int[] actionCodes, String[] labels) {
        this.actionCodes = actionCodes;
        // Column fitting and row height use the first active icon's size for every item.
        final int iconWidth = new ScrollLabel(ImageRegistry.loadImage(this.activeIconIds[0])).width;
        final int iconHeight = new ScrollLabel(ImageRegistry.loadImage(this.activeIconIds[0])).height;
        // Drops columns until they fit between the margins; e.g. width 240 with margins 10 and 10
        // leaves 220, so 6 requested 40-pixel icons become 5 columns.
        while (this.width - this.marginLeft - this.marginRight < columns * iconWidth) {
            --columns;
        }
        // the keys move by the columns laid out, which may be fewer than requested
        this.perRow = columns;
        // Ceiling division: 7 items in 3 columns give 2 full rows plus 1, so 3 rows.
        this.rowCount = ((itemType.length % columns == 0) ? (itemType.length / columns) : (itemType.length / columns + 1));
        // Each column gets an equal cell with the icon centered in it; with 220 pixels and 3
        // columns the cell is 73, so a 40-pixel icon in column 1 sits at 10 + 73 + 36 - 20 = 99.
        final int cellWidth = (this.width - this.marginLeft - this.marginRight) / columns;
        int currentY = 2;
        for (int row = 0; row < this.rowCount; ++row) {
            this.detailLabel = null;
            // A last row that is not full stops after the last item.
            for (int col = 0; col < columns && row * columns + col < itemType.length; ++col) {
                final int index = row * columns + col;
                this.activeIcon = new ScrollLabel(ImageRegistry.loadImage(this.activeIconIds[itemType[index]]));
                this.activeIcon.setSelectable(true);
                this.inactiveIcon = new ScrollLabel(ImageRegistry.loadImage(this.inactiveIconIds[itemType[index]]));
                this.inactiveIcon.setSelectable(true);
                ++this.itemCount;
                // itemCount and both vectors grow across calls, so only the very first item ever
                // added starts with its active image showing.
                if (this.itemCount == 1) {
                    this.inactiveIcon.visible = false;
                }
                else {
                    this.activeIcon.visible = false;
                }
                this.activeIcon.x = this.marginLeft + col * cellWidth + ((cellWidth >> 1) - (this.activeIcon.width >> 1));
                this.activeIcon.y = currentY;
                // The second image lies over the first, so toggling visibility swaps them in
                // place.
                this.inactiveIcon.x = this.activeIcon.x;
                this.inactiveIcon.y = this.activeIcon.y;
                this.activeItems.addElement(this.activeIcon);
                this.inactiveItems.addElement(this.inactiveIcon);
                this.addChild(this.activeIcon);
                this.addChild(this.inactiveIcon);
                if (labels != null && index < labels.length) {
                    // Layout 1 puts the text right of the icon, centers icon and text together in
                    // the cell, and centers the text vertically on the icon.
                    if (TextUtil.resources.labelLayout == 1) {
                        this.detailLabel = new ScrollLabel(labels[index]);
                        this.detailLabel.setState(6);
                        this.activeIcon.x = this.marginLeft + col * cellWidth + ((cellWidth >> 1) - (this.activeIcon.width + this.detailLabel.width >> 1));
                        this.inactiveIcon.x = this.activeIcon.x;
                        this.detailLabel.x = this.activeIcon.x + this.activeIcon.width;
                        this.detailLabel.y = this.activeIcon.y + (this.activeIcon.height - this.detailLabel.height) / 2;
                        this.detailLabel.backgroundColor = -1;
                    }
                    else if (TextUtil.resources.labelLayout == 0) {
                        this.detailLabel = new ScrollLabel(labels[index]);
                        this.detailLabel.setState(6);
                        this.detailLabel.x = this.marginLeft + col * cellWidth + ((cellWidth >> 1) - (this.detailLabel.width >> 1));
                        this.detailLabel.y = currentY + iconHeight + 2;
                        this.detailLabel.alignment = 2;
                        this.detailLabel.backgroundColor = -1;
                    }
                    this.addChild(this.detailLabel);
                    // The key is the item's index within this call's itemType, while the image
                    // vectors count every item added so far, so the two line up only while earlier
                    // calls added no items.
                    this.detailByIndex.put(new Integer(index), this.detailLabel);
                }
            }
            if (TextUtil.resources.labelLayout == 1) {
                // Layout 1 rows step by 5 pixels less than the icon height.
                currentY += iconHeight - 5;
            }
            else if (TextUtil.resources.labelLayout == 0) {
                currentY += iconHeight;
                if (this.detailLabel != null) {
                    currentY += this.detailLabel.height;
                }
                else {
                    currentY += 2;
                }
            }
        }
        // Leaves a 2-pixel margin below the last row.
        this.height = currentY + 2;
    }

    public final void setHeight(final int height) {
        this.height = height;
    }

    public final void draw(final Graphics g) {
        // Clamps selectedIndex to 1 through the item count, which also settles a rejected digit
        // left behind by handleKey.
        if (this.selectedIndex < 1) {
            this.selectedIndex = 1;
        }
        if (this.selectedIndex > this.inactiveItems.size()) {
            this.selectedIndex = this.inactiveItems.size();
        }
        // Resets every text label to highlight-colored text on background -1 before the selected
        // one, if any, is recolored below.
        for (int i = 0; i < this.inactiveItems.size(); ++i) {
            final Object labelObj = this.detailByIndex.get(new Integer(i));
            if (labelObj != null) {
                final ScrollLabel label = (ScrollLabel)labelObj;
                label.labelTextColor = TextUtil.resources.highlightColor;
                label.backgroundColor = -1;
            }
        }
        if (this.hasFocus()) {
            if (this.needsReset) {
                // On the first focused draw after a reset, keyState 0 on the parent ListBox starts
                // at the last item and last row; any other value starts at the first.
                if (((ListBox)this.parent).keyState == 0) {
                    this.selectedIndex = this.itemCount;
                    this.cursorRow = this.rowCount;
                }
                else {
                    this.selectedIndex = 1;
                    this.cursorRow = 1;
                }
                this.needsReset = false;
            }
            ((ScrollLabel) this.inactiveItems.elementAt(this.selectedIndex - 1)).visible = false;
            ((ScrollLabel) this.activeItems.elementAt(this.selectedIndex - 1)).visible = true;
            final Object labelObj2 = this.detailByIndex.get(new Integer(this.selectedIndex - 1));
            if (labelObj2 != null) {
                final ScrollLabel label2 = (ScrollLabel)labelObj2;
                // White text on the highlight color marks the selected item's label.
                label2.labelTextColor = 16777215;
                label2.backgroundColor = TextUtil.resources.highlightColor;
            }
        }
        else {
            ((ScrollLabel) this.inactiveItems.elementAt(this.selectedIndex - 1)).visible = true;
            ((ScrollLabel) this.activeItems.elementAt(this.selectedIndex - 1)).visible = false;
        }
        super.draw(g);
    }

    public final boolean handlePress(final int x, final int y) {
        this.requestFocus();
        // Clearing needsReset keeps the next focused draw from overriding the tapped item.
        this.needsReset = false;
        for (int size = this.inactiveItems.size(), i = 0; i < size; ++i) {
            // Testing the inactive image is enough because both images of an item share one
            // position.
            if (ComponentContainer.containsPoint((ScrollLabel) this.inactiveItems.elementAt(i), x, y)) {
                for (int j = 0; j < this.itemCount; ++j) {
                    if (j == i) {
                        ((ScrollLabel) this.inactiveItems.elementAt(j)).visible = false;
                        ((ScrollLabel) this.activeItems.elementAt(j)).visible = true;
                        this.selectedIndex = i + 1;
                    }
                    else {
                        ((ScrollLabel) this.inactiveItems.elementAt(j)).visible = true;
                        ((ScrollLabel) this.activeItems.elementAt(j)).visible = false;
                    }
                }
                this.requestRepaint();
                // Repaints at once and waits 500 ms so the tapped item shows as selected before
                // its command runs.
                this.getRoot().serviceRepaints();
                try {
                    Thread.sleep(500L);
                }
                catch (Exception ex) {}
                // Replays the tap as the digit key for the item; e.g. the third item (i = 2)
                // becomes key 51, so handleKey selects item 3. Taps on items past the fourth
                // return false there.
                return this.handleKey(48 + i + 1);
            }
        }
        return false;
    }

    public final boolean handleKey(final int keyCode) {
        // Returns false so the parent handles the clear key.
        if (keyCode == TextUtil.resources.clearKey) {
            return false;
        }
        if (keyCode >= 48 && keyCode <= 57) {
            // Digits '1' to '4' pick an item directly; any other digit returns false after
            // selectedIndex has already taken its value, which draw later clamps.
            this.selectedIndex = keyCode - 48;
            if (this.selectedIndex < 1 || this.selectedIndex > 4) {
                return false;
            }
            for (int k = 0; k < this.itemCount; ++k) {
                if (k == this.selectedIndex - 1) {
                    ((ScrollLabel) this.inactiveItems.elementAt(k)).visible = false;
                    ((ScrollLabel) this.activeItems.elementAt(k)).visible = true;
                }
                else {
                    ((ScrollLabel) this.inactiveItems.elementAt(k)).visible = true;
                    ((ScrollLabel) this.activeItems.elementAt(k)).visible = false;
                }
            }
            this.needsReset = false;
            this.requestRepaint();
            ((ListBox)this.parent).fireCommand(this.actionCodes[this.selectedIndex - 1]);
            return true;
        }
        // Other keys become game actions; an action with no case still reaches the visibility sync
        // below and returns true.
        final int translatedKey = translateKey(keyCode);
        switch (translatedKey) {
            case Canvas.LEFT: {
                // From the first item the key goes to the parent as UP, passed as raw code -1 when
                // rawKeyCodes is set.
                if (this.selectedIndex > 1) {
                    --this.selectedIndex;
                    // Crossing a row boundary moves cursorRow too. With perRow 2, stepping from 3 to
                    // 2 gives 2 % 2 == 0, so the row drops by one.
                    if (this.selectedIndex % this.perRow == 0) {
                        --this.cursorRow;
                        break;
                    }
                    break;
                }
                else {
                    if (TextUtil.resources.rawKeyCodes) {
                        return parent.handleKey(-1);
                    }
                    return parent.handleKey(translateKeyCode(Canvas.UP));
                }
            }
            case Canvas.RIGHT: {
                // Right stops at item 4. A zero remainder before the step means the item ends a
                // row, so with perRow 3 moving from 3 to 4 sets cursorRow to 2. From item 4 the
                // key goes to the parent as DOWN.
                if (this.selectedIndex < 4) {
                    if (this.selectedIndex % this.perRow == 0) {
                        ++this.cursorRow;
                    }
                    ++this.selectedIndex;
                    break;
                }
                if (TextUtil.resources.rawKeyCodes) {
                    return parent.handleKey(-2);
                }
                return parent.handleKey(translateKeyCode(Canvas.DOWN));
            }
            case Canvas.UP: {
                // Up subtracts one row, e.g. 5 to 2 with perRow 3.
                if (this.cursorRow > 1) {
                    --this.cursorRow;
                    this.selectedIndex -= this.perRow;
                    break;
                }
                else {
                    // On the first row the selection is cleared and false lets the parent move
                    // focus; needsReset makes the next focused draw choose the start item again.
                    this.cursorRow = 1;
                    this.selectedIndex = 1;
                    for (int i = 0; i < this.itemCount; ++i) {
                        ((ScrollLabel) this.inactiveItems.elementAt(i)).visible = true;
                        ((ScrollLabel) this.activeItems.elementAt(i)).visible = false;
                    }
                    this.needsReset = true;
                    return false;
                }
            }
            case Canvas.DOWN: {
                // Down works only from row 1 to row 2 by adding perRow; an index past the last
                // item is clamped by the next draw.
                if (this.cursorRow < 2) {
                    ++this.cursorRow;
                    this.selectedIndex += this.perRow;
                    break;
                }
                else {
                    this.cursorRow = 1;
                    this.selectedIndex = 1;
                    for (int i = 0; i < this.itemCount; ++i) {
                        ((ScrollLabel) this.inactiveItems.elementAt(i)).visible = true;
                        ((ScrollLabel) this.activeItems.elementAt(i)).visible = false;
                    }
                    this.needsReset = true;
                    return false;
                }
            }
            // Fire sends the selected item's command and then goes on to the visibility sync.
            case Canvas.FIRE: {
                ((ListBox)this.parent).fireCommand(this.actionCodes[this.selectedIndex - 1]);
                break;
            }
        }
        // Shows the active image of the selected item and the inactive image of every other item.
        for (int k = 0; k < this.itemCount; ++k) {
            if (k == this.selectedIndex - 1) {
                ((ScrollLabel) this.inactiveItems.elementAt(k)).visible = false;
                ((ScrollLabel) this.activeItems.elementAt(k)).visible = true;
            }
            else {
                ((ScrollLabel) this.inactiveItems.elementAt(k)).visible = true;
                ((ScrollLabel) this.activeItems.elementAt(k)).visible = false;
            }
        }
        this.requestRepaint();
        return true;
    }
}
