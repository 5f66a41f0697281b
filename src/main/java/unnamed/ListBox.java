/*
 * Builds a vertical list of rows on a MenuScreen: in flat mode every row is a child and the list
 * scrolls with arrow hints, while in grouped mode rows are split into pages and only one page at a
 * time is held as children. Most adder methods configure a ListRow and pass it to addItem, which
 * stacks it using the shared totalHeight, itemIndex, currentGroup and groupCount. Rows are added
 * first, then layout fixes pageHeight and either rebuilds the pages or clamps the visible height,
 * and selectGroup swaps in another page. handleKey moves focus up and down, crosses into sibling
 * lists through the parent, jumps to numbered rows on digit keys, and adjusts scrollY so the
 * focused row stays visible.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable container rendering a list of items with grouping, pagination, and keyboard-friendly navigation.
 * Grouped mode splits children into multiple logical pages using maxItemsPerGroup/pageHeight constraints.
 */
public final class ListBox extends ComponentContainer {
    /**
     * The row last passed to select; the down-key scroll checks read this field rather than
     * getFocusedChild, so they follow whichever row select last recorded.
     */
    private ListRow focused;
    /**
     * Running 1-based number handed to each row through onCounterUpdate; it restarts at 1 on every
     * new page and in regroup.
     */
    private int itemIndex;
    public boolean showSeparator;
    /**
     * Grouped mode only: a Vector of pages, each a Vector of ListRow in insertion order; it stays
     * null in flat mode, so methods that read it check grouped first.
     */
    public Vector groups;
    /**
     * Always equal to groups.size(), since each new page increments it and appends to groups in
     * the same step.
     */
    public int groupCount;
    public int groupIndex;
    /**
     * Sum of the heights stacked so far, over the current page in grouped mode and over all rows
     * otherwise; it gives the next row its y.
     */
    public int totalHeight;
    public int pageHeight;
    public Vector currentGroup;
    private boolean grouped;
    /**
     * A quarter of the line height; the scroll arrows are centred this far inside the top and
     * bottom edges.
     */
    private static final int scrollMargin;
    private boolean hasTable;
    /**
     * Set to 0 when the last navigation key was up and to 1 when it was down.
     */
    public int keyState;
    /**
     * Counts consecutive addNumbered calls made while the root screen's dirty flag is set.
     */
    public int numberCounter;
    /**
     * Cap on rows per page: 0, the default, means no cap, and a negative value makes every added
     * row start a new page.
     */
    public int maxItemsPerGroup;

    static {
        scrollMargin = TextUtil.resources.lineHeight >> 2;
    }

    /**
     * A row whose mode is 3 is still accepted while the menu screen's sub-list is active; any
     * other row is ignored then and focused stays unchanged. The cast requires the canvas to be a
     * MenuScreen.
     */
    public void select(ListRow focusedElement) {
        final boolean subMode = focusedElement.mode == 3;
        if (this.canvas != null && (((MenuScreen)canvas).subListActive) && (!subMode)) {
            return;
        }
        focused = focusedElement;
        if (this.canvas != null) {
            if(this.canvas.touchMode) {
                this.canvas.setCurrentItem(focusedElement);
                this.canvas.repaint();
            }
            else
                this.canvas.setCurrentItem(focusedElement);
        }
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * A nested list counts as focused only if its parent is focused and holds this list as its
     * focused child, checked up the whole chain; a root list counts as focused whenever it is
     * attached to a canvas.
     */
    public boolean hasFocus() {
        if (this.parent != null) {
            return this.parent.hasFocus() && this.parent.getFocusedChild() == this;
        } else {
            return this.canvas != null;
        }
    }

    /**
     * Flat mode leaves groups and currentGroup null. Grouped mode starts with one empty page as
     * currentGroup, with pageHeight 0 until layout runs and maxItemsPerGroup 0 until it is set.
     */
    public ListBox(boolean isGrouped) {
        this.itemIndex = 1;
        this.showSeparator = false;
        this.totalHeight = 0;
        this.currentGroup = null;
        this.grouped = false;
        this.numberCounter = 0;
        this.groups = null;
        this.currentGroup = null;
        this.grouped = isGrouped;
        if (isGrouped) {
            this.groups = new Vector();
            this.currentGroup = new Vector();
            this.groups.addElement(this.currentGroup);
            this.groupCount = 1;
            this.groupIndex = 0;
            this.totalHeight = 0;
            this.pageHeight = 0;
        }

    }

    public void draw(Graphics g) {
        super.draw(g);
        // Arrows appear only in flat mode: up while scrollY is above 0, down while rows extend
        // below the visible height. Anchor 10 is Graphics.RIGHT | Graphics.VCENTER, so each
        // arrow's right edge sits 4 pixels inside the list.
        if (!this.grouped) {
            if (this.scrollY > 0) {
                g.drawImage(ImageRegistry.loadImage(TextUtil.imageIds.arrowUp), this.width - 4, scrollMargin, 10);
            }

            if (this.scrollY + this.height < this.totalHeight) {
                g.drawImage(ImageRegistry.loadImage(TextUtil.imageIds.arrowDown), this.width - 4, this.height - scrollMargin, 10);
            }
        }

        // The separator runs along the last pixel row, only when the list is at least two pixels
        // high and holds no table.
        if (this.showSeparator && this.height > 1 && !this.hasTable) {
            g.setColor(0);
            g.drawLine(0, this.height - 1, this.width, this.height - 1);
        }

    }

    /**
     * Common path for the adders that use it: it sets parent, x, y, counter and the running
     * number, and requires the canvas to be a MenuScreen. In screen mode 2 each row becomes a
     * child whatever the grouping, the list's height follows totalHeight, and onHidden runs after
     * every add.
     */
    private void addItem(ListRow item) {
        item.parent = this;
        item.x = 0;
        MenuScreen dlg = (MenuScreen)this.canvas;
        if (dlg.screenMode == 2) {
            item.y = this.totalHeight;
            item.counter = this.children.size();
            item.onCounterUpdate(this.itemIndex);
            ++this.itemIndex;
            this.addChild(item);
            this.totalHeight += item.height;
            this.height = this.totalHeight;
            dlg.onHidden();
        } else if (this.grouped) {
            // In grouped mode a new page starts when the item would pass the pageHeight height
            // limit, or, with a nonzero maxItemsPerGroup, when the current page is full or the
            // limit is negative.
            if (this.totalHeight + item.height > this.pageHeight || (this.currentGroup.size() >= this.maxItemsPerGroup || this.maxItemsPerGroup <= 0) && this.maxItemsPerGroup != 0) {
                // A new page restarts y at 0, counter at 0 and the running number at 1, and its
                // rows are not added as children until selectGroup shows that page. Example:
                // pageHeight 90, 30-pixel rows, no cap: the fourth row gives 90 + 30 > 90 and
                // opens page two.
                ++this.groupCount;
                this.currentGroup = new Vector();
                this.groups.addElement(this.currentGroup);
                this.totalHeight = 0;
                item.y = this.totalHeight;
                this.totalHeight += item.height;
                item.counter = this.currentGroup.size();
                this.itemIndex = 1;
                item.onCounterUpdate(this.itemIndex);
                ++this.itemIndex;
                this.currentGroup.addElement(item);
            } else {
                item.y = this.totalHeight;
                this.totalHeight += item.height;
                item.counter = this.currentGroup.size();
                item.onCounterUpdate(this.itemIndex);
                ++this.itemIndex;
                this.currentGroup.addElement(item);
                // Only rows on the first page become visible children, and only then does height
                // follow totalHeight.
                if (this.groupCount == 1) {
                    this.height = this.totalHeight;
                    this.addChild(item);
                }
            }
        } else {
            // Height is not updated here; layout sets it from the summed row heights.
            item.y = this.totalHeight;
            item.counter = this.children.size();
            item.onCounterUpdate(this.itemIndex);
            ++this.itemIndex;
            this.addChild(item);
            this.totalHeight += item.height;
        }

    }

    /**
     * Call after rows are added. In screen mode 2 only pageHeight is stored, because addItem has
     * already sized the list.
     */
    public void layout(int maxHeight) {
        this.pageHeight = maxHeight;
        if (this.canvas.screenMode == 2) {
            return;
        }

        if (this.grouped) {
            this.regroup();
        } else {
            ListRow listitem = this.getItem(0);
            int h = 0;
            int count = this.getItemCount();

            int m;
            for (m = 0; m < count; ++m) {
                ListRow item = this.getItem(m);
                h += item.height;
            }

            // With no rows, pageHeight keeps maxHeight and height is left unchanged.
            if (listitem == null) {
                return;
            }

            // The visible height is rounded down to a whole number of first-item heights, at least
            // one; for example a height of 100 with 30-pixel rows gives 90.
            m = maxHeight / listitem.height;
            if (m == 0) {
                m = 1;
            }

            this.pageHeight = m * listitem.height;
            this.height = h;
            // Example: five 30-pixel rows sum to 150, above a pageHeight of 90, so height becomes
            // 90 and the rest is reached by scrolling.
            if (this.height > this.pageHeight) {
                this.height = this.pageHeight;
            }

        }
    }

    public void onSizeChanged() {
        super.onSizeChanged();
        // When the focused child is not a ListRow, including when nothing is focused, the canvas's
        // current item is cleared.
        if (!(this.getFocusedChild() instanceof ListRow)) {
            this.canvas.setCurrentItem(null);
        }

    }

    /**
     * Rebuilds the pages from scratch by adding every item again in order, so a new pageHeight
     * changes where the page breaks fall.
     */
    private void regroup() {
        if (this.grouped) {
            this.clearChildren();
            Vector oldGroups = this.groups;
            this.groups = new Vector();
            this.currentGroup = new Vector();
            this.groups.addElement(this.currentGroup);
            this.groupCount = 1;
            this.totalHeight = 0;
            // With the page state and running number reset, every row is renumbered and paged as
            // if added fresh, and addItem makes the first page's rows children again.
            this.itemIndex = 1;
            ListRow item = null;

            int i;
            for (i = 0; i < oldGroups.size(); ++i) {
                Vector group = (Vector) oldGroups.elementAt(i);

                for (int j = 0; j < group.size(); ++j) {
                    item = (ListRow) group.elementAt(j);
                    this.addItem(item);
                }
            }

        }
    }

    /**
     * Ignored in flat mode or for an index outside 0 to groupCount - 1. The focused row gets
     * onStateChanged before it is removed, and the page's rows are restacked from y 0, so height
     * becomes the sum of their heights.
     */
    public void selectGroup(int index) {
        ListRow item;
        if (this.grouped && index >= 0 && index < this.groupCount) {
            if (this.focusIndex >= 0) {
                this.getChild(this.focusIndex).onStateChanged();
            }

            this.clearChildren();
            Vector group = (Vector) this.groups.elementAt(index);
            item = null;
            this.height = 0;

            for (int i = 0; i < group.size(); ++i) {
                item = (ListRow) group.elementAt(i);
                item.y = this.height;
                this.height += item.height;
                this.addChild(item);
            }

            this.groupIndex = index;
        }
    }

    public void addLabel(String label, String info, String hex, int height, int color) {
        ListRow item = new ListRow(height, color);
        item.layoutDetails(label, info, hex);
        this.addItem(item);
    }

    public void addStatic(String caption, String description, String value, int height, int color) {
        ListRow item = new ListRow(height, color);
        // Marked not selectable before it is added.
        item.selectable = false;
        item.setDetails(caption, description, value);
        this.addItem(item);
    }

    public void addField(String caption, String initialValue, String hint, int height, int color, boolean multiline) {
        ListRow item = new ListRow(height, color);
        item.setRoute(caption, initialValue, hint);
        this.addItem(item);
    }

    public void addChoice(String caption, String initialValue, String hint, int height, int color, Vector choices) {
        ListRow item = new ListRow(height, color);
        item.setListing(caption, initialValue, hint, choices);
        this.addItem(item);
    }

    public void addText(String caption, String description, int height, int color) {
        ListRow item = new ListRow(height, color);
        item.setLabel(caption, description);
        this.addItem(item);
    }

    public void addCaption(String caption, String description, int height, int color) {
        ListRow item = new ListRow(height, color);
        item.mode = 11;
        item.setLabel(caption, description);
        this.addItem(item);
        this.height += item.height;
    }

    public void addLine(String title, String description) {
        ListRow item = new ListRow();
        item.mode = 11;
        item.setLabel(title, description);
        this.showSeparator = false;
        this.addItem(item);
    }

    public void addNumbered(String number, int height, int color) {
        // The counter rises by one per call while the root screen is dirty and drops to 0
        // otherwise. The second argument to setFormattedLabel grows with its digit count: 1 to 9
        // gives 10, 10 to 99 gives 16, 100 and up gives 24, and 0 gives 0. Example: the third
        // dirty call in a row gives counter 3 and argument 10.
        this.numberCounter = ((MenuScreen)this.getRoot()).dirty ? this.numberCounter + 1 : 0;
        ListRow item = new ListRow(height, color);
        int length;
        if (this.numberCounter > 0 && this.numberCounter < 10) {
            length = 10;
            item.setFormattedLabel(number, length);
        } else if (this.numberCounter >= 10 && this.numberCounter < 100) {
            length = 16;
            item.setFormattedLabel(number, length);
        } else if (this.numberCounter >= 100) {
            length = 24;
            item.setFormattedLabel(number, length);
        } else {
            length = 0;
            item.setFormattedLabel(number, length);
        }

        this.addItem(item);
        // Runs after addItem, so it follows the onCounterUpdate call that addItem makes, and only
        // for a positive counter.
        if (this.numberCounter > 0) {
            item.setCounter(this.numberCounter);
        }

    }

    public void addPlain(String value, int height, int color) {
        ListRow item = new ListRow(height, color);
        // Full screen width; the y set below is replaced by addItem.
        item.width = TextUtil.resources.screenWidth;
        item.setTitle(value);
        item.x = 0;
        item.y = this.height;
        this.addItem(item);
    }

    public void addIconText(String iconId, int length, String path) {
        ListRow item = null;
        // Length 4 passes 22 where the other adders pass a height, length 5 passes -1 for both
        // arguments, and any other length uses the no-argument constructor.
        if (length == 4) {
            item = new ListRow(22, -1);
        } else if (length == 5) {
            item = new ListRow(-1, -1);
        } else {
            item = new ListRow();
        }

        item.setItemWithInput(iconId, path, length);
        this.addItem(item);
    }

    public void addImageItem(String imageId, String inputField, int type, int row, boolean delete, int min, int max) {
        ListRow item = null;
        // Type 4 gets the same row as length 4 in addIconText and is then passed on to setupInput
        // as type 3.
        if (type == 4) {
            item = new ListRow(22, -1);
            type = 3;
        } else if (type == 5) {
            item = new ListRow(-1, -1);
        } else {
            item = new ListRow();
        }

        item.width = TextUtil.resources.screenWidth;
        item.setupInput(imageId, inputField, type, row, delete, min, max);
        this.addItem(item);
    }

    public void addTable(int[] itemTypes, int columns, int[] actionCodes, String[] labels) {
        // The table bypasses addItem: it gets no counter, joins no page and leaves totalHeight
        // unchanged; it is placed at the current height, which then grows by its own.
        ChoiceMenu table = new ChoiceMenu(TextUtil.resources.tableCellSize, TextUtil.resources.tableCellSize);
        table.setData(itemTypes, columns, actionCodes, labels);
        table.x = 0;
        table.y = this.height;
        this.addChild(table);
        this.height += table.height;
        this.hasTable = true;
    }

    public void addOptions(String text, String[] options, int selected) {
        ListRow item = new ListRow();
        // Added as a child before setSelector, and its y and height are read afterwards, so they
        // use the height setSelector leaves. It bypasses addItem, so it gets no counter and joins
        // no page.
        this.addChild(item);
        item.setSelector(text, options, selected);
        item.x = 0;
        item.y = this.height;
        this.height += item.height;
        MenuScreen dlg = (MenuScreen)this.canvas;
        if (dlg.screenMode == 2) {
            // kind 2 stacks the next item below this one
            this.totalHeight += item.height;
            dlg.onHidden();
        }

    }

    public int getItemCount() {
        int count = 0;
        // Grouped mode counts rows on every page, not only the shown one; flat mode counts all
        // children, tables included.
        if (this.grouped) {

            for (int i = 0; i < this.groups.size(); ++i) {
                Vector group = (Vector) this.groups.elementAt(i);
                count += group.size();
            }
        } else if (this.children != null) {
            count = this.children.size();
        }

        return count;
    }

    public int getAbsoluteIndex() {
        int ind;
        // In grouped mode the sizes of the earlier pages are added to the in-page focus index:
        // pages of 5, 5 and 3 with groupIndex 2 and focusIndex 1 give 11.
        if (!this.grouped) {
            ind = this.focusIndex;
        } else {
            int index = 0;

            int i;
            for (i = 0; i < this.groups.size() && i < this.groupIndex; ++i) {
                Vector group = (Vector) this.groups.elementAt(i);
                index += group.size();
            }

            ind = index + this.focusIndex;
        }

        return ind;
    }

    /**
     * Sums only the visible children, which in grouped mode are the rows of the shown page.
     */
    public int getVisibleHeight() {
        int height = 0;

        for (int i = 0; i < this.children.size(); ++i) {
            Widget item = this.getChild(i);
            if (item.visible) {
                height += item.height;
            }
        }

        return height;
    }

    /**
     * Out-of-range indexes return null in both modes. Grouped mode walks the pages as one
     * sequence: pages of 3 and 4 rows map index 5 to the third row of page two.
     */
    public ListRow getItem(int index) {
        ListRow item = null;
        int count;
        Vector group;
        if (!this.grouped) {
            if (index < 0 || index >= this.children.size()) {
                return null;
            }

            item = (ListRow) this.getChild(index);
        } else {
            count = 0;
            for (int i = 0; i < this.groups.size(); ++i) {
                group = (Vector) this.groups.elementAt(i);

                for (int j = 0; j < group.size(); ++j) {
                    if (index == count) {
                        return (ListRow) group.elementAt(j);
                    }

                    ++count;
                }
            }
        }

        return item;
    }

    public boolean handleKey(int code) {
        Widget child;
        // The focused child sees the key first, and a true result ends handling here.
        if (this.focusIndex >= 0) {
            child = this.getChild(this.focusIndex);
            if (child.handleKey(code)) {
                return true;
            }
        }

        int action = this.toGameAction(code);
        boolean forwardKey = action == Canvas.DOWN;
        boolean backwardKey = action == Canvas.UP;
        // Codes 48 to 57 are Canvas.KEY_NUM0 to KEY_NUM9. Outside screen mode 4, a digit focuses
        // the first mode-6 row whose counterItem text equals it and sends it the select key. A
        // ChoiceMenu takes digits 1 to 4 without ending the loop. After this block a digit skips
        // both navigation branches and returns false, even when a table handled it.
        boolean digit = code >= 48 && code <= 57;
        if (digit && this.getRoot() != null && this.getRoot().screenMode != 4) {
            int digitValue = code - 48;
            for (int i = 0; i < this.children.size(); ++i) {
                child = this.getChild(i);
                if (child instanceof ListRow) {
                    ListRow item = (ListRow) child;
                    if (item.mode == 6 && item.counterItem != null && item.counterItem.text.equals(String.valueOf(digitValue))) {
                        item.requestFocus();
                        item.handleKey(TextUtil.resources.selectKey);
                        return true;
                    }
                } else if (child instanceof ChoiceMenu) {
                    ChoiceMenu tb = (ChoiceMenu) child;
                    if (digitValue >= 1 && digitValue <= 4) {
                        tb.requestFocus();
                        tb.handleKey(code);
                    }
                }
            }
        }

        // Up tries, in order: the previous row in this list, false at the root so the caller can
        // act, the previous sibling through the parent, consuming the key without moving when soft
        // keys are hidden, and finally wrapping to the last row.
        if (backwardKey && !digit) {
            this.keyState = 0;
            if (this.focusPrevious()) {
                // Scrolls up just enough that the top of the newly focused row is visible.
                if (this.getFocusedChild().y < this.scrollY) {
                    this.scrollY = this.getFocusedChild().y;
                    this.requestRepaint();
                }

                return true;
            } else if (this.parent == null) {
                return false;
            } else if (this.parent.focusPrevious()) {
                if (this.focusIndex >= 0) {
                    this.getChild(this.focusIndex).onStateChanged();
                }

                if (this.getFocusedChild().y < this.scrollY) {
                    this.scrollY = this.getFocusedChild().y;
                    this.requestRepaint();
                }

                return true;
            } else if (!this.getRoot().showSoftKeys) {
                return true;
            } else {
                // When the parent's second child is a non-empty list, which the cast requires to
                // be a ListBox, focus wraps to the last row of this list, of that list and of the
                // parent. Otherwise a list holding the parent's focus with more than one row wraps
                // within itself.
                if (this.parent.getChildCount() > 1 && ((ListBox)this.parent.getChild(1)).children.size() > 0) {
                    ListBox sibling = (ListBox)this.parent.getChild(1);
                    if (sibling.children.size() > 0) {
                        if (this.focusIndex >= 0) {
                            this.getChild(this.focusIndex).onStateChanged();
                        }

                        this.focusLastFocusable();
                        sibling.focusLastFocusable();
                        this.parent.focusLastFocusable();
                    }
                } else if (this == this.parent.getFocusedChild() && this.getChildCount() > 1) {
                    this.focusLastFocusable();
                    if (this.focusIndex >= 0) {
                        this.getChild(this.focusIndex).onStateChanged();
                    }
                }

                // After wrapping the list scrolls either way. Example: a row at y 120 with height
                // 30, a list height of 90 and scrollY 0 give 150 > 90, so scrollY becomes 60.
                if (this.getFocusedChild().y < this.scrollY) {
                    this.scrollY = this.getFocusedChild().y;
                    this.requestRepaint();
                }

                if (this.focused != null && this.focused.y + this.focused.height > this.height + this.scrollY) {
                    this.scrollY = this.focused.y + this.focused.height - this.height;
                    this.requestRepaint();
                }

                return true;
            }
        }



        // Down mirrors up with keyState 1, except that there is no soft-key check and the wrap
        // goes to the first row of this list, of the parent's first child, cast to ListBox, and of
        // the parent.
        if (forwardKey && !digit) {
            this.keyState = 1;
            if (this.focusNext()) {
                // Scrolls down just enough to show the row's bottom edge: y 120, height 30, list
                // height 90 and scrollY 40 give 150 > 130, so scrollY becomes 60.
                if (this.focused.y + this.focused.height > this.height + this.scrollY) {
                    this.scrollY = this.focused.y + this.focused.height - this.height;
                    this.requestRepaint();
                }

                return true;
            } else if (this.parent == null) {
                return false;
            } else if (this.parent.focusNext()) {
                if (this.focusIndex >= 0) {
                    this.getChild(this.focusIndex).onStateChanged();
                }

                if (this.focused != null && this.focused.y + this.focused.height > this.height + this.scrollY) {
                    this.scrollY = this.focused.y + this.focused.height - this.height;
                    this.requestRepaint();
                }

                return true;
            } else {
                if (this.parent.getChildCount() > 1) {
                    if (this.focusIndex >= 0) {
                        this.getChild(this.focusIndex).onStateChanged();
                    }

                    this.focusFirstFocusable();
                    ListBox list = (ListBox)this.parent.getChild(0);
                    list.focusFirstFocusable();
                    this.parent.focusFirstFocusable();
                } else if (this == this.parent.getFocusedChild() && this.getChildCount() > 1) {
                    this.focusFirstFocusable();
                    if (this.focusIndex >= 0) {
                        this.getChild(this.focusIndex).onStateChanged();
                    }
                }

                if (this.getFocusedChild().y < this.scrollY) {
                    this.scrollY = this.getFocusedChild().y;
                    this.requestRepaint();
                }

                if (this.focused != null && this.focused.y + this.focused.height > this.height + this.scrollY) {
                    this.scrollY = this.focused.y + this.focused.height - this.height;
                    this.requestRepaint();
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Code -1 sends the secondary command's type instead; nothing is sent without a listener, or
     * for -1 when there is no secondary command.
     */
    public void fireCommand(int code) {
        if (this.canvas != null && this.canvas.listener != null) {
            if (code != -1) {
                this.canvas.listener.invoke(this.canvas, code);
            } else if (this.canvas.secondaryCommand != null) {
                this.canvas.listener.invoke(this.canvas, this.canvas.secondaryCommand.getCommandType());
            }
        }

    }

    /**
     * Out-of-range indexes are ignored. The scroll is corrected only in flat mode and only once
     * the list is already scrolled; at scrollY 0 the index is passed on with no scrolling.
     */
    public synchronized void setFocusIndex(int index) {
        if (index >= 0 && index < this.children.size()) {
            if (!this.grouped && this.scrollY != 0) {
                ListRow item = this.getItem(index);
                if (item.y < this.scrollY) {
                    this.scrollY = item.y;
                }

                if (item.y + item.height > this.scrollY + this.height) {
                    this.scrollY = item.y + item.height - this.height;
                }
            }

            super.setFocusIndex(index);
        }
    }

    /**
     * Sends the same onStateChanged notice that handleKey and selectGroup give a row before focus
     * leaves it.
     */
    public void unfocusCurrent() {
        if (this.focusIndex >= 0) {
            this.getChild(this.focusIndex).onStateChanged();
        }
    }

    /**
     * Every child, tables included, takes the list's current width.
     */
    public void syncWidths() {
        for (int i = 0; i < children.size(); i++) {
            Widget w = this.getChild(i);
            w.width = this.width;
        }
    }
}
