/*
 * Shows a header row above a scroller of page rows, highlights one row at a time and reports
 * choices to a listener. buildLayout must run after labels, cellWidths and menuItems are set, and,
 * when a scroller is given, pages and pageSelectable too; it adds header cells, menu and footer
 * labels, the scroller and two scroll arrows, then selects startPage. selectPage recolours the old
 * and new rows, scrolls the new row into view and sets arrow visibility. A tap on a row or the
 * select key sends action 4, and up and down move the selection.
 */
package unnamed;

public class PagedMenu extends ScreenCanvas {
    /**
     * Added as they are by buildLayout, given fixed colours; their bounds are set by the caller.
     */
    public ScrollLabel[] menuItems = null;
    /**
     * Footer labels, added only when footerHeight > 0, placed at panelHeight - footerHeight.
     */
    public ScrollLabel[] extraItems = null;
    public ComponentContainer scroller = null;
    /**
     * One array of cells per row; pages[p][0] gives the row's y and height for taps, and each
     * column flagged in pageSelectable is recoloured on selection.
     */
    public ScrollLabel[][] pages = null;
    public boolean[] pageSelectable = null;
    public boolean[] pageVisible = null;
    public int[] cellWidths = null;
    public String[] labels = null;
    public int headerY = 0;
    /**
     * Height of the header and of each row; selectPage's scroll math takes row p to span
     * p*rowHeight to (p+1)*rowHeight in the scroller.
     */
    public int rowHeight = 0;
    public int footerHeight = 0;
    private ScrollLabel upArrow;
    private ScrollLabel downArrow;
    /**
     * -1 until the first selectPage, so the first call always recolours.
     */
    public int currentPage = -1;
    public int startPage = 0;
    /**
     * The arrows stay hidden unless this is set.
     */
    public boolean scrollable = false;

    public PagedMenu() {
        this(0);
    }

    /**
     * Both arrows start hidden, and the screen listens to its own commands.
     */
    public PagedMenu(int startPage) {
        super(true, false);
        this.upArrow = new ScrollLabel(ImageRegistry.loadImage(TextUtil.imageIds.upArrow));
        this.upArrow.setVisible(false);
        this.downArrow = new ScrollLabel(ImageRegistry.loadImage(TextUtil.imageIds.downArrow));
        this.downArrow.setVisible(false);
        this.setCommandListener(this);
        this.startPage = startPage;
    }

    public final void buildLayout() {
        ComponentContainer container = super.container;
        super.redrawBackground = true;
        this.setTitle(TextUtil.resources.menuTitle);
        int offset = 0;
        int i = 0;

        ScrollLabel label;
        // Header cells are placed left to right, each as wide as its cellWidths entry; labels and
        // cellWidths must have equal length.
        for (i = 0; i < labels.length; i++) {
            (label = new ScrollLabel(labels[i])).setBounds(offset, headerY, cellWidths[i], rowHeight);
            label.backgroundColor = 1266120;
            label.alignment = 2;
            label.labelTextColor = 16777215;
            container.addChild(label);
            offset += cellWidths[i];
        }

        for (i = 0; i < this.menuItems.length; i++) {
            label = this.menuItems[i];
            label.backgroundColor = 13463;
            label.labelTextColor = 16777215;
            container.addChild(label);
        }

        if (extraItems != null && this.footerHeight > 0) {
            for (i = 0; i < this.extraItems.length; i++) {
                label = this.extraItems[i];
                label.alignment = 0;
                label.setState(TextUtil.resources.footerStyle);
                label.y = TextUtil.resources.panelHeight - this.footerHeight;
                label.setHeight(this.footerHeight);
                container.addChild(label);
            }
        }

        // selectPage runs only when a scroller exists, since it reads and writes
        // scroller.scrollOffset.
        if (this.scroller != null) {
            container.addChild(this.scroller);
            this.selectPage(this.startPage);
        }

        // The up arrow sits at the right end of the header row, one pixel above its bottom; the
        // down arrow goes in the bottom-right corner, placed using the up arrow's size.
        this.upArrow.x = container.width - this.upArrow.width;
        this.upArrow.y = this.headerY + this.rowHeight - this.upArrow.height - 1;
        container.addChild(this.upArrow);
        this.downArrow.x = container.width - this.upArrow.width;
        this.downArrow.y = container.height - this.upArrow.height;
        container.addChild(this.downArrow);
        this.setPrimaryAction(2);
    }

    /**
     * Without pages, or while input is locked, the base class handles the tap; a tap that hits no
     * row does nothing.
     */
    public void pointerPressed(int x, int y) {
        if (this.pages != null && !super.inputLocked) {
            // Converts y to scroller content coordinates: with scroller.y 40, scrollOffset 60 and
            // a tap at 100, rows are searched at 120. x is reused as the row index.
            y = y - this.scroller.y + this.scroller.scrollOffset;

            for (x = 0; x < this.pages.length; x++) {
                // Bounds are strict, so a tap exactly on a row edge hits no row.
                if (this.pages[x][0].y < y && this.pages[x][0].y + this.pages[x][0].height > y) {
                    // A newly chosen row is highlighted and painted at once, then the thread waits
                    // 500 ms so the highlight shows before action 4 is sent.
                    if (this.currentPage != x) {
                        this.selectPage(x);
                        this.repaint();
                        this.serviceRepaints();

                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {
                        }
                    }

                    super.listener.invoke(this, 4);
                    return;
                }
            }
        } else {
            super.pointerPressed(x, y);
        }

    }

    /**
     * Does nothing when page is already current; an out-of-range page is still stored, only its
     * recolouring is skipped.
     */
    public final void selectPage(int page) {
        if (page != this.currentPage) {
            int offset = 0;

            for (offset = 0; offset < this.pageSelectable.length; offset++) {
                if (this.pageSelectable[offset]) {
                    if (page >= 0 && page < this.pages.length) {
                        this.pages[page][offset].backgroundColor = TextUtil.resources.highlightColor;
                        this.pages[page][offset].focusLabelTextColor = TextUtil.resources.whiteColor;
                        this.pages[page][offset].labelTextColor = TextUtil.resources.whiteColor;
                    }

                    // The old row gets its colours back, except focusLabelTextColor, which keeps
                    // the highlight value.
                    if (this.currentPage >= 0 && this.currentPage < this.pages.length) {
                        this.pages[this.currentPage][offset].backgroundColor = TextUtil.resources.whiteColor;
                        this.pages[this.currentPage][offset].labelTextColor = TextUtil.resources.highlightColor;
                    }
                }
            }

            this.currentPage = page;
            offset = this.scroller.scrollOffset;
            // Scrolls down by whole rows until the new page ends within the visible area, and up
            // just enough when it starts above.
            if (this.rowHeight * (this.currentPage + 1) - offset > this.scroller.height) {
                // Example: rowHeight 20, scroller height 100, offset 0, page 6: the row ends at
                // 140, the 40-pixel excess rounds up to 2 rows, so offset becomes 40.
                offset += (this.rowHeight * (this.currentPage + 1) - offset - this.scroller.height + this.rowHeight - 1) / this.rowHeight * this.rowHeight;
            } else if (offset > this.rowHeight * this.currentPage) {
                offset = this.rowHeight * this.currentPage;
            }

            this.scroller.scrollOffset = offset;
            Widget up;
            boolean upVisible;
            // Up shows once scrolled past the top; down shows while rows remain below, e.g. 10
            // rows of 20 with offset 40 leave 160 > 100 visible pixels.
            if (this.scrollable && offset > 0) {
                up = this.upArrow;
                upVisible = true;
            } else {
                up = this.upArrow;
                upVisible = false;
            }

            up.setVisible(upVisible);
            Widget down;
            boolean downVisible;
            if (this.scrollable && this.scroller.height < this.rowHeight * this.pages.length - offset) {
                down = this.downArrow;
                downVisible = true;
            } else {
                down = this.downArrow;
                downVisible = false;
            }

            down.setVisible(downVisible);


        }
    }

    public void onShow() {
        super.onShow();

    }

    public void dismissPopup() {
        super.dismissPopup();

    }

    /**
     * Sends 38 to the listener when one is set.
     */
    public void onHide() {
        super.onHide();
        if (super.listener != null) {
            super.listener.invoke(this, 38);
        }

    }

    /**
     * Repeats are replayed as presses except for the two non-repeating keys, select and back, so
     * holding those fires once.
     */
    public void keyRepeated(int key) {
        if (key != TextUtil.resources.nonRepeatingKey && key != TextUtil.resources.otherNonRepeatingKey && key != TextUtil.resources.selectKey && key != TextUtil.resources.backKey) {
            this.keyPressed(key);
        }
    }

    public void keyPressed(int key) {
        // The phone's back key (clear) goes to the listener as -116; the right soft key, which the
        // touch-mode commandAction presses, goes on to the screen's menu.
        if (key == TextUtil.resources.clearKey) {
            super.listener.invoke(this, -116);
        } else {
            int action = -1;

            // Only negative codes are mapped to game actions; if the mapping throws, action stays
            // -1.
            if (key < 0) {
                try {
                    action = this.getGameAction(key);
                } catch (Exception e) {
                }
            }

            // An open menu gets the key first; the screen acts only when the menu is absent,
            // hidden or declines it.
            if (super.menu == null || !super.menu.visible || !super.menu.handleKey(key)) {
                if (key == TextUtil.resources.selectKey && !super.inputLocked) {
                    super.listener.invoke(this, 4);
                } else {
                    super.keyPressed(key);
                    if (!super.inputLocked) {
                        if (action == UP) {
                            // Selection stops at the first and last row, and only up or down
                            // repaint the scroller.
                            this.selectPage(Math.max(0, this.currentPage - 1));
                        } else if (action == DOWN) {
                            this.selectPage(Math.min(this.pages.length - 1, this.currentPage + 1));
                        } else {
                            return;
                        }

                        this.scroller.requestRepaint();
                    }

                }
            }
        }
    }

    /**
     * Selects the first row, scrolling it into view if needed.
     */
    public final void scrollToStart() {
        this.selectPage(0);
    }

    public final void showNotice() {
        super.showNotice();

    }

    public final void onResize(int width) {
    }
}
