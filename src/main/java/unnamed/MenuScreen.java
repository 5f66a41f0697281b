/*
 * Runs a screen whose container holds two ListBox children: a primary list paged into groups of
 * rows, and a secondary list stacked below it, or above it once openSubList runs. Touches, key
 * presses, key repeats and commands each go first to whichever overlay or popup is visible, then
 * to group paging of the primary list, then to the container and the soft-key commands. Results
 * reach the listener as integer codes, -115 among them for a request for the next page. The add
 * methods append rows and, while subListActive is false, move the secondary list to sit just below
 * the primary list's current height. The superclass fields screenMode, subListActive and
 * nextPageAllowed together decide which paging moves are allowed and how the two lists are laid
 * out.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * MenuScreen - screen with a paged primary list above a secondary list.
 */
public class MenuScreen extends ScreenCanvas {

    /**
     * Paged list whose groupIndex and groupCount drive the arrows and LEFT/RIGHT paging; it is
     * added to the container first, so it is child 0.
     */
    public ListBox primaryList = null;
    /**
     * Added second, so it is container child 1, which keyPressed relies on; after openSubList its
     * row 0 is the input row read by getSecondaryText and getFilterText.
     */
    public ListBox secondaryList = null;

    /**
     * Horizontal inset of both paging arrows from the screen edge, used both when drawing them and
     * in the pointerPressed hit boxes.
     */
    private int arrowMargin;
    /**
     * Vertical centre of both arrows; the touch boxes reach from the top of the screen down to
     * this value plus the arrow image height.
     */
    private int arrowTop;

    /**
     * Set by openSubList; from then on the add methods and setCurrentIndex stop moving the
     * secondary list, and keyPressed also offers keys to the secondary list.
     */
    public boolean subListActive = false;
    /**
     * Lets paging past the last group ask the listener for another page (-115): by arrow in mode
     * 5, by key in modes 4 and 5.
     */
    public boolean nextPageAllowed = false;
    /**
     * In mode 5, keeps the left arrow drawn and touchable even on group 0.
     */
    private boolean prevPageAllowed;

    public boolean dirty = false;

    /**
     * Defaults to a menu screen in mode 1.
     */
    public MenuScreen() {
        this(true);
    }

    public MenuScreen(boolean isMenu) {
        this(isMenu, 1);
    }

    public MenuScreen(boolean isMenu, int screenMode) {
        super(false, isMenu, screenMode);

        // Mode 2 builds the primary list with a false flag; every other mode passes true.
        primaryList = (super.screenMode == 2 ? new ListBox(false) : new ListBox(true));
        // The primary list's pageHeight is seeded with the container height. addItemWithStyle checks
        // for this exact value to tell whether the primary list still needs its first layout.
        primaryList.pageHeight = super.container.height;
        primaryList.canvas = this;
        // Height starts at 0; the later layout calls give the list its real height.
        primaryList.setBounds(0, 0, super.container.width, 0);
        super.container.addChild(primaryList);

        secondaryList = new ListBox(false);
        secondaryList.canvas = this;
        secondaryList.setBounds(0, 0, super.container.width, 0);
        super.container.addChild(secondaryList);

        (screenMode == 4 ? primaryList : secondaryList).showSeparator =
                false;

        arrowMargin = 4;
        // For example, a 320-pixel screen puts the arrows' centre at 160.
        arrowTop = super.screenHeight >> 1;
    }

    /**
     * Hands a touch to the first visible layer in the order primary popup, overlay, option popup,
     * focus widget, each getting coordinates relative to its own origin; otherwise it tests the
     * two arrow boxes, and anything else goes to the root panel.
     */
    public void pointerPressed(int x, int y) {

        // Route to the topmost open overlay; an inactive primary popup swallows the press.
        if (super.primaryPopup != null && super.primaryPopup.visible) {

            if (!super.primaryPopup.inputEnabled)
                return;

            super.primaryPopup.handlePress(x - super.primaryPopup.x,
                    y - super.primaryPopup.y);
            return;
        }
        if (super.overlay != null && super.overlay.visible) {
            super.overlay.handlePress(x - super.overlay.x,
                    y - super.overlay.y);
            return;
        }
        if (super.optionPopup != null && super.optionPopup.visible) {
            super.optionPopup.handlePress(x - super.optionPopup.x,
                    y - super.optionPopup.y);
            return;
        }
        if (super.focusWidget != null && super.focusWidget.visible) {
            super.focusWidget.handlePress(x - super.focusWidget.x,
                    y - super.focusWidget.y);
            return;
        }

        if (!isPopupShown()) {
            int imageW, imageH;

            // The nextArrow image's size sets both hit boxes, although the right arrow is drawn
            // with rightArrow.
            imageW = ImageRegistry.loadImage(TextUtil.imageIds.nextArrow).getWidth();
            imageH = ImageRegistry.loadImage(TextUtil.imageIds.nextArrow).getHeight();

            int index = getCurrentIndex();
            int count = getItemCount();

            // Left box: x from 1 to arrowMargin + imageW - 1 and y from 1 to arrowTop + imageH -
            // 1; with a 10-pixel-wide, 12-pixel-high image on a 320-pixel screen, that is x 1..13
            // and y 1..171.
            if (((index > 0) || ((super.screenMode == 5 && prevPageAllowed))) &&
                    (x > 0) && (x < (arrowMargin + imageW)) && (y > 0) && (y < (arrowTop + imageH)))

            {
                setCurrentIndex(index - 1);
                repaint();
                return;
            }

            // In mode 5, nextPageAllowed keeps the right arrow live on the last group, where it
            // asks the navigator for the next page (-115) as RIGHT does.
            if ((((index >= 0) && (index < (count - 1)))
                    || ((super.screenMode == 5 && nextPageAllowed))) &&
                    (x > (ScreenCanvas.screenWidth - arrowMargin - imageW)) &&
                    (y > 0) && (y < (arrowTop + imageH))) {
                if (index >= count - 1) {
                    super.listener.invoke(this, -115);
                    return;
                }
                // setCurrentIndex also lays the secondary list out again for the new group height.
                setCurrentIndex(index + 1);
                repaint();
                return;
            }
            // if we got here, the user clicked something on the screen, so give it to
            // the screen body in case they clicked on a button or something similar
            super.rootPanel.handlePress(x - super.rootPanel.x, y - super.rootPanel.y);
        }
    }

    /**
     * Drawing order sets the stacking: background, root panel, arrows, tiled background, header
     * rule, then focus widget, overlay, option popup, primary popup and plain popup, each drawn
     * over the ones before it. Any Throwable is logged, so a failed frame does not leave paint.
     */
    public void paint(Graphics graphics) {
        try {
            drawBackground(graphics);

            // Separators are switched off on every frame, for the primary list alone in mode 4 and
            // for both lists otherwise.
            if (super.screenMode == 4) {
                primaryList.showSeparator = false;
            } else {
                if (secondaryList.getVisibleHeight() > 0) {
                }
                primaryList.showSeparator = false;
                secondaryList.showSeparator = false;
            }

            super.rootPanel.draw(graphics);

            int index = getCurrentIndex();
            int count = getItemCount();

            // Same conditions as the touch boxes in pointerPressed, so an arrow is drawn only
            // where a touch on it has an effect.
            if ((index > 0) || (super.screenMode == 5 && prevPageAllowed)) {

                graphics.drawImage(ImageRegistry.loadImage(TextUtil.imageIds.nextArrow),
                        arrowMargin, arrowTop, Graphics.LEFT | Graphics.VCENTER);
            }

            if (((index >= 0) && (index < (count - 1)))
                    || (super.screenMode == 5 && nextPageAllowed)) {

                // Anchored by its right edge, so the image ends arrowMargin pixels before the
                // screen's right edge whatever its width.
                graphics.drawImage(ImageRegistry.loadImage(TextUtil.imageIds.rightArrow),
                        (ScreenCanvas.screenWidth - arrowMargin), arrowTop,
                        Graphics.RIGHT | Graphics.VCENTER);
            }

            drawTiledBackground(graphics);

            // This draws a line under the title bar
            if (super.headerPanel != null && super.headerPanel.height > 0) {
                // The rule is drawn at the header's bottom edge and across its full width.
                int h = super.headerPanel.height + 0;
                graphics.setColor(0x000000);
                graphics.drawLine(0, h, super.headerPanel.width, h);
            }

            if (super.focusWidget != null && super.focusWidget.visible) {
                super.focusWidget.draw(graphics);
            }

            if (super.overlay != null && super.overlay.visible) {
                super.overlay.draw(graphics);
            }

            if (super.optionPopup != null && super.optionPopup.visible) {
                super.optionPopup.draw(graphics);
            }

            if (super.primaryPopup != null && super.primaryPopup.visible) {
                super.primaryPopup.draw(graphics);
            }

            if (super.popup != null && super.popup.visible) {
                super.popup.draw(graphics);
            }

            if (super.titleLabel != null && super.titleLabel.text.equals(TextUtil.resources.cancelCommand)) {
                graphics.drawLine(0, TextUtil.resources.statusLineY, TextUtil.resources.statusLineWidth,
                        TextUtil.resources.statusLineY);
            }
        } catch (Throwable ex) {
            Logger.ErrorLog.log(ex);
        }
    }

    /**
     * The primary list's current group, or -1 without a primary list; -1 fails every "index > 0"
     * and "index >= 0" test, so no arrow or paging move is possible.
     */
    private int getCurrentIndex() {
        int index = -1;

        if (primaryList != null) {
            index = primaryList.groupIndex;
        }

        return index;
    }

    /**
     * Counts groups, not rows: the primary list's groupCount, or -1 without a primary list.
     */
    public final int getItemCount() {
        int count = -1;

        if (primaryList != null) {
            count = primaryList.groupCount;
        }

        return count;
    }

    /**
     * Selects the group, then, unless the sub list is open, puts the secondary list right below
     * the primary list's new height and lays it out in what remains. For example, a 280-pixel
     * container and a 200-pixel primary list place the secondary list at y 200 with 80 pixels. Its
     * focus goes to its first row and its scroll offset to 0.
     */
    private void setCurrentIndex(int index) {
        if (primaryList == null) {
            return;
        }
        primaryList.selectGroup(index);

        if (secondaryList != null) {
            if (!subListActive) {
                secondaryList.y = primaryList.height;
                int height = super.container.height - primaryList.height;
                secondaryList.layout(height);
                secondaryList.focusFirstFocusable();
                secondaryList.scrollOffset = 0;
            }
        }
    }

    /**
     * Creates the menu lazily and marks it open only when open is true; with false and no menu yet
     * it returns null.
     */
    public final Menu getOrCreateMenu(boolean open) {
        if ((super.menu == null) && open) {
            super.menuOpen = true;
            super.menu = new Menu();
            super.menu.canvas = this;
            super.menu.setBounds(0, super.contentTop, ScreenCanvas.screenWidth, 0);
        }

        return super.menu;
    }

    /**
     * Repeats only UP and DOWN, so holding a key keeps moving through rows; if getGameAction
     * throws, the action stays -1 and the repeat is ignored.
     */
    public void keyRepeated(int keyCode) {
        // try to get the game action code
        int gameAction = -1;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception ex) {
        }
        // if we are scrolling, continue to scroll while the user holds the key
        if (gameAction == Canvas.UP ||
                gameAction == Canvas.DOWN) {
            keyPressed(keyCode);
        }
    }


    public void keyPressed(int keyCode) {
        // The clear key reports firstAction to the listener but does not return, so the same key
        // is still processed below.
        if (keyCode == TextUtil.resources.clearKey && super.firstAction == 2 && super.listener != null) {
            super.listener.invoke(this, super.firstAction);
        }
        try {
            // A disabled primary popup swallows every key; otherwise each popup that reports the
            // key handled ends processing.
            if (super.primaryPopup != null && super.primaryPopup.visible) {
                if (!super.primaryPopup.inputEnabled) {
                    return;
                }
                if (super.primaryPopup.handleKey(keyCode)) {
                    return;
                }
            }

            if (super.optionPopup != null && super.optionPopup.visible) {
                if (super.optionPopup.handleKey(keyCode)) {
                    return;
                }
            }

            if (super.overlay != null && super.overlay.visible) {
                if (super.overlay.handleKey(keyCode)) {
                    return;
                }
            }

            int gameAction = -1;
            // Only negative key codes are mapped to game actions; positive codes keep -1, so digit
            // and character keys never count as UP, DOWN, LEFT, RIGHT or FIRE below.
            if (keyCode < 0) {
                try {
                    gameAction = getGameAction(keyCode);
                } catch (Exception e) {
                }
            }

            // While the plain popup is visible, navigation, FIRE and digit keys are dropped, and
            // other keys carry on.
            if (super.popup != null && super.popup.visible) {
                if (gameAction == Canvas.UP ||
                        gameAction == Canvas.DOWN ||
                        gameAction == Canvas.LEFT ||
                        gameAction == Canvas.RIGHT ||
                        (gameAction == Canvas.FIRE) ||
                        (keyCode >= '0' && keyCode <= '9')) {
                    return;
                }
            }

            int index = getCurrentIndex();
            int count = getItemCount();

            // An open menu gets the key first; while the sub list is active, the left soft key is
            // kept from the menu's command handling.
            if (super.menuOpen) {
                if (super.menu.handleKey(keyCode)) {
                    return;
                }
                if (!(subListActive && (keyCode == TextUtil.resources.softKeyLeft))) {
                    if (super.menu.handleCommandKey(keyCode)) {
                        return;
                    }
                }
            }


            // DOWN on the last row of a group moves to the next group. With maxItemsPerGroup 5 and
            // absolute row 9, 9 % 5 = 4 is the last row of group 1, so group 2 is selected, or
            // -115 is sent from the last group when nextPageAllowed. A maxItemsPerGroup of 0 makes
            // the modulo throw, and the catch below logs it.
            if (gameAction == Canvas.DOWN &&
                    (super.screenMode == 5 || super.screenMode == 4)) {
                primaryList.getAbsoluteIndex();

                if (primaryList.getAbsoluteIndex() % primaryList.maxItemsPerGroup ==
                        (primaryList.maxItemsPerGroup - 1)) {


                    if ((index >= 0) && (index < (count - 1))) {
                        setCurrentIndex(index + 1);
                        repaint();
                        return;
                    } else if (index == (count - 1) && nextPageAllowed) {
                        super.listener.invoke(this, -115);
                        return;
                    }
                }
                // On the very last row of the whole list the key is consumed, so focus does not
                // move further.
                if (primaryList.getAbsoluteIndex() + 1 == primaryList.getItemCount())
                    return;

            } else if (gameAction == Canvas.UP &&
                    (super.screenMode == 5 || super.screenMode == 4)) {
                // UP on the first row of a group (absolute row 5 with 5 per group) goes to the
                // previous group with its last row focused; on group 0 the key is simply consumed.
                if (primaryList.getAbsoluteIndex() % primaryList.maxItemsPerGroup == 0) {
                    // If we are not in the first page
                    if (index > 0) {
                        setCurrentIndex(index - 1);
                        primaryList.focusLastFocusable();
                        repaint();
                    }
                    return;
                }
            }

            if (super.container.handleKey(keyCode)) {
                return;
            }

            ListBox list = null;
            ListRow inputRow;

            // While the sub list is active, RIGHT with a changed input in the secondary list's
            // first row only turns that row's input off.
            if (subListActive) {
                if (gameAction == Canvas.RIGHT) {
                    list = (ListBox) super.container.getChild(1);
                    inputRow = list.getItem(0);

                    if (inputRow.hasInputChanged()) {
                        inputRow.setInputEnabled(false);
                        return;
                    }
                }
            }
            if (gameAction == Canvas.LEFT && index > 0) {
                setCurrentIndex(index - 1);
                repaint();
                return;
            }

            // RIGHT pages forward; from the last group it asks for another page, but only in modes
            // 4 and 5 with nextPageAllowed.
            if (gameAction == Canvas.RIGHT) {
                if ((index >= 0) && (index < (count - 1))) {
                    setCurrentIndex(index + 1);
                    repaint();
                    return;
                } else if (index == (count - 1) && (super.screenMode == 5 || super.screenMode == 4)
                        && nextPageAllowed) {
                    super.listener.invoke(this, -115);
                    return;
                }
            }
            // In sub-list mode LEFT and RIGHT end here, so they never reach the soft-key commands
            // below.
            if (subListActive) {
                getSelectedItem();

                if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
                    return;
                }

                // let the secondary list (container child 1) handle the key
                super.container.focusIndex = 1;
                boolean openListHandledKey = super.container.handleKey(keyCode);
                // Focus is set back to the primary list whether or not the secondary list took the
                // key.
                super.container.focusIndex = 0;

                if (openListHandledKey) {
                    return;
                }
            }
            // The primary command fires on the left soft key when rightKeyEnabled, or on LEFT when
            // upKeyEnabled; a visible popup's left command is run instead through the superclass.
            if (super.primaryCommand != null && ((keyCode == TextUtil.resources.softKeyLeft && super.rightKeyEnabled) ||
                    (gameAction == Canvas.LEFT && super.upKeyEnabled))) {
                if (super.popup != null && super.popup.visible) {
                    super.commandAction(super.popup.leftCommand, this);
                    return;
                }

                commandAction(super.primaryCommand, this);
                return;
            }

            // True only with a valid group index, more than one group and the last group selected:
            // 3 groups at index 2 gives true, and a single group gives false.
            boolean onLastPage = (((index != -1) && (count > 1)) ? (index >= (count - 1)) : false);

            // The back key, or RIGHT when not on the last page, runs the context command if there
            // is one, otherwise the secondary command, and otherwise nothing.
            if ((keyCode == TextUtil.resources.backKey && super.leftKeyEnabled) ||
                    (gameAction == Canvas.RIGHT && super.fireKeyEnabled && !onLastPage)) {
                if (super.contextCommand != null) {
                    commandAction(super.contextCommand, this);
                    return;
                } else {
                    if (super.secondaryCommand == null) {
                        return;
                    }
                    commandAction(super.secondaryCommand, this);
                    return;
                }
            }
        } catch (Throwable ex) {
            // Any failure while handling a key is logged rather than thrown to the platform.
            Logger.ErrorLog.log(ex);
        }
        return;
    }

    public final void addItem(String label, int command) {
        // A row without a soft key of its own (-1) that sends the given command.
        addItemWithStyle(label, -1, command);
    }

    public final void addItem(String label, int softKey, int command) {
        addItemWithStyle(label, softKey, command);
    }

    /**
     * Adds the row to the secondary list, never to the primary list.
     */
    public final void addItemWithStyle(String label, int softKey, int command) {
        // The primary list is laid out only while pageHeight still holds the constructor's container
        // height. Any later change to pageHeight skips this step.
        if (primaryList.pageHeight == super.container.height) {
            // The value passed to layout is a height: the container height minus the header
            // height, for example 280 - 30 = 250.
            int layoutWidth = primaryList.pageHeight - TextUtil.resources.headerHeight;
            primaryList.layout(layoutWidth);
        }
        secondaryList.addPlain(label, softKey, command);
        if (!subListActive) {
            secondaryList.y = primaryList.height;
            int layoutWidth = super.container.height - primaryList.height;
            secondaryList.layout(layoutWidth);
        }
        // Focus returns to the container's first focusable child after every added row.
        super.container.focusFirstFocusable();
    }

    /**
     * Opens the sub list: the secondary list gets an input row and moves to the top (y 0), the
     * primary list moves below it, and screenMode becomes 4, which turns on the mode-4 paging in
     * keyPressed and in paint. The secondary list's height comes from the container height minus
     * the primary list's height, computed before the two lists swap places.
     */
    public final void openSubList(String fieldHint, int fieldKind, String fieldText) {
        subListActive = true;

        // Makes the secondary list not selectable.
        secondaryList.selectable = false;
        primaryList.layout(primaryList.pageHeight - TextUtil.resources.headerHeight);
        secondaryList.addIconText(fieldHint, fieldKind, fieldText);
        int layoutWidth = super.container.height - primaryList.height;
        secondaryList.layout(layoutWidth);
        secondaryList.y = 0;
        primaryList.y = secondaryList.height;
        secondaryList.focusFirstFocusable();
        super.screenMode = 4;
    }

    public final void addSearchField(String fieldHint, int fieldKind, String fieldText) {
        openSubList(fieldHint, fieldKind, fieldText);
    }

    /**
     * Fills in the defaults: no font size (-1), not compact, alignment -1.
     */
    public final void addEntryDefault(String text, String value, int mode) {
        addEntryFull(text, value, mode, -1, false, -1);
    }

    public final void addEntry(String text, String value, int mode, int fontSize) {
        addEntryFull(text, value, mode, fontSize, false, -1);
    }

    public final void addInputField(String text, String value, int mode, int fontSize) {
        addEntry(text, value, mode, fontSize);
    }

    public final void addEntryFull(
            String text, String value, int mode, int fontSize, boolean compact, int alignFlag) {
        // The last argument is 2 here, while addPrimaryEntry and addSecondaryEntry pass 1.
        primaryList.addImageItem(text, value, mode, fontSize, compact, alignFlag,
                2);
        if (!subListActive) {
            // In sub-list mode the lists are stacked the other way round, so the secondary list is
            // left where it is.
            secondaryList.y = primaryList.height;
        }
    }

    /**
     * Appends to the secondary list without moving either list.
     */
    public final void addSecondaryEntry(String text, String value, int mode, int fontSize) {
        secondaryList.addImageItem(text, value, mode, fontSize, false, -1, 1);
    }

    public final void addPrimaryEntry(String text, String value, int mode, int fontSize) {
        primaryList.addImageItem(text, value, mode, fontSize, false, -1, 1);
        if (!subListActive) {
            secondaryList.y = primaryList.height;
        }
    }

    /**
     * Adds the entry with a null label.
     */
    public final void addIconEntry(String text, String value, int mode, int fontSize) {
        addLabeledEntry(text, value, null, mode, fontSize);
    }

    public final void addLabeledEntry(String text, String value, int mode, int fontSize) {
        addIconEntry(text, value, mode, fontSize);
    }

    /**
     * The 5-argument call it makes adds the row to the primary list through addStatic.
     */
    public final void addSecondaryIconEntry(String text, String value, int mode, int fontSize) {
        addSecondaryLabeledEntry(text, value, null, mode, fontSize);
    }

    /**
     * The fontSize argument is passed on as the field's maxLength, and compact is false.
     */
    public final void addEntryNoSplit(String text, String value, int mode, int fontSize) {
        addLabeledEntryFlag(text, value, null, mode, fontSize, false);
    }

    public final void addLabeledEntry(
            String text, String value, String label, int mode, int fontSize) {
        primaryList.addLabel(text, value, label, mode, fontSize);
        if (!subListActive) {
            secondaryList.y = primaryList.height;
        }
    }

    public final void addSecondaryLabeledEntry(
            String text, String value, String label, int mode, int fontSize) {
        primaryList.addStatic(text, value, label, mode, fontSize);
        if (!subListActive) {
            secondaryList.y = primaryList.height;
        }
    }

    public final void addLabeledEntryFlag(
            String text, String value, String label, int mode, int maxLength, boolean compact) {
        primaryList.addField(text, value, label, mode, maxLength, compact);
        if (!subListActive) {
            secondaryList.y = primaryList.height;
        }
    }

    public final void addDetailEntry(
            String entry, String prefix, int listType, int labelId, Vector options) {

        Object suffix = null;
        String option = null;

        // "option@suffix" is split at the first '@'
        int splitIndex = prefix.indexOf("@");
        // Requiring splitIndex > 0 means a leading '@' is not a separator: "red@1" gives option
        // "red" and suffix "1", while "@1" or "red" is used whole as the option, with a null
        // suffix.
        if (splitIndex > 0) {
            option = prefix.substring(0, splitIndex);
            suffix = prefix.substring(splitIndex + 1);

        } else
            option = prefix;

        primaryList.addChoice(entry, option, (String) suffix, listType, labelId, options);
        if (!subListActive) {
            secondaryList.y = primaryList.height;
        }

    }

    /**
     * Turns the primary list into a white, inset box holding a scrolling text label, sized to the
     * text but no taller than the space above the secondary list. For example, a 280-pixel
     * container and a 40-pixel secondary list allow 240 pixels; a 100-pixel label shrinks that to
     * 104, giving a 100-pixel box.
     */
    public final void showTextBox(String message) {
        int layoutHeight = super.container.height - secondaryList.height;
        ScrollLabel scrollLabel =
                new ScrollLabel(message, TextUtil.resources.textFont,
                        (super.container.width - 4 - 2 - ItemContainer.SCROLLBAR_WIDTH));
        scrollLabel.x = 2;

        int totalHeight;
        if ((totalHeight = scrollLabel.height) + 4 < layoutHeight) {
            layoutHeight = (totalHeight + 4);
        }
        ItemContainer itemContainer =
                new ItemContainer(super.container, 0, 0, (super.container.width - 4),
                        (layoutHeight - 4));
        itemContainer.addChild(scrollLabel);
        primaryList.setBackgroundColor(0xFFFFFF);
        primaryList.x = 2;
        primaryList.y = 2;
        primaryList.width = (super.container.width - 4);
        // Because pageHeight no longer equals the container height, later addItemWithStyle calls
        // skip the primary list's first layout.
        primaryList.pageHeight = (layoutHeight - 4);

        primaryList.height = (layoutHeight - 4);
        primaryList.addChild(itemContainer);

        // The secondary list starts directly under the box.
        secondaryList.y = layoutHeight;

        // The list is made unselectable when the whole label fits, that is when the label is
        // shorter than layoutHeight.
        if (scrollLabel.height < layoutHeight)
            primaryList.selectable = false;
    }

    public final void addTextLine(String line, String text) {
        // On the first call the primary list's y of 0 is bumped to 1, and the container moves down
        // and shrinks by 20 pixels; later calls skip this because y is no longer 0.
        if (primaryList.y == 0) {
            primaryList.y++;
            int newHeight = container.height - 20;
            container.setBounds(0, container.y + 20, container.width,
                    newHeight);
        }
        primaryList.addLine(line, text);
        if (!subListActive) {
            secondaryList.y = primaryList.height;
        }
    }


    public final void addLine(String line, String text) {
        addPrimaryTextEntry(line, text, -1, -1);
    }

    public final void addSecondaryLine(String line, String text) {
        addSecondaryTextEntry(line, text, -1, -1);
    }

    public final void addPrimaryTextEntry(String text, String sb, int mode, int fontSize) {
        primaryList.addText(text, sb, mode, fontSize);
        if (!subListActive) {
            secondaryList.y = primaryList.height;
        }
    }

    /**
     * Appends to the secondary list without moving either list.
     */
    public final void addSecondaryTextEntry(String text, String sb, int mode, int fontSize) {
        secondaryList.addCaption(text, sb, mode, fontSize);
    }

    public final void addIndexedEntry(String text, int mode, int fontSize) {
        primaryList.addNumbered(text, mode, fontSize);
        if (!subListActive) {
            secondaryList.y = primaryList.height;
        }
    }

    public final void setPrimaryOptions(String label, String[] options, int size) {
        primaryList.addOptions(label, options, size);
    }

    /**
     * Builds a table in the secondary list from the header and item arrays.
     */
    public final void addShortcutItems(int[] headers, int count, int[] items, String[] values) {
        secondaryList.addTable(headers, count, items, values);
    }


    /**
     * Looks up a row by combined index, counting primary rows first and secondary rows after them.
     * With 3 primary rows and 2 secondary rows, index 4 is secondary row 1, while 5 or -1 gives
     * null.
     */
    public final ListRow getItemAt(int index) {

        int primaryCount = primaryList.children.size();
        int secondaryCount = secondaryList.children.size();
        ListRow item;
        if (index < 0) {
            return null;
        } else if (index >= primaryCount) {
            if ((index -= primaryCount) >= secondaryCount) {
                return null;
            }
            item = (ListRow) secondaryList.getChild(index);
        } else {
            item = primaryList.getItem(index);
        }

        return item;
    }

    public final String getItemTextAt(int index) {
        String text = null;
        ListRow item = getItemAt(index);

        // Null when the index matches no row.
        return (item != null ? (text = item.getInputText()) : text);
    }

    /**
     * Returns the focused child of whichever list has focus, checking the primary list first; null
     * when neither has focus. The child is cast to ListRow, while getSelectedField returns it as a
     * plain Widget.
     */
    public final ListRow getSelectedItem() {
        ListBox list = null;

        ListRow item = null;

        if (primaryList.hasFocus()) {
            list = primaryList;
        } else if (secondaryList.hasFocus()) {
            list = secondaryList;
        } else {
            return item;
        }
        item = (ListRow) list.getFocusedChild();

        return item;
    }

    public final Widget getSelectedField() {
        ListBox list = null;
        Widget item = null;
        if (primaryList.hasFocus()) {
            list = primaryList;
        } else if (secondaryList.hasFocus()) {
            list = secondaryList;
        } else {
            return item;
        }
        item = list.getFocusedChild();

        return item;
    }

    /**
     * The first secondary row's input value, or "" when the secondary list is empty.
     */
    public final String getSecondaryText() {
        ListRow item = secondaryList.getItem(0);
        String label = "";
        if (item != null) {
            label = item.getInputValue();
        }
        return label;
    }

    /**
     * Locks or unlocks only the first secondary row.
     */
    public final void setSecondaryChecked(boolean checked) {
        ListRow item = secondaryList.getItem(0);

        if (item != null)
            item.setInputLocked(checked); // lock or unlock the input
    }


    /**
     * A combined index like getItemAt's: a focused secondary row is offset by the primary list's
     * getItemCount, so 4 primary items and secondary focus 1 give 5. It is -1 when neither list
     * has focus.
     */
    public final int getAbsoluteIndex() {
        int combinedIndex = -1;
        if (primaryList.hasFocus()) {
            combinedIndex = primaryList.getAbsoluteIndex();
        } else if (secondaryList.hasFocus()) {
            combinedIndex = secondaryList.focusIndex;
            if (primaryList == null) {
                return combinedIndex;
            }
            combinedIndex = combinedIndex + primaryList.getItemCount();
        } else {
            return combinedIndex;
        }

        return combinedIndex;
    }

    /**
     * Focuses a row by combined index, primary rows first; with 3 primary rows, row 4 focuses
     * secondary row 1. Rows past both lists, or negative rows when a secondary list exists, are
     * ignored.
     */
    public final void selectItem(int row) {
        ListBox list;
        if (row < 0 && secondaryList != null) {
            return;
        }
        int primaryCount = 0;
        int secondaryCount = 0;

        if (primaryList != null) {
            primaryCount = primaryList.children.size();
        }
        if (primaryList == null || row >= primaryCount) {
            // Retrieve local index.
            row = row - primaryCount;

            if (secondaryList != null) {
                secondaryCount = secondaryList.children.size();
            }

            if (row >= secondaryCount || secondaryCount == 0) {
                return;
            }
            container.focusChild(secondaryList);
            primaryList.focusLastFocusable();
            list = secondaryList;
        } else {
            container.focusChild(primaryList);
            list = primaryList;
        }
        list.setFocusIndex(row);
    }


    /**
     * Handles commands in order: help (treated as the back key), primary popup, plain popup,
     * option popup, secondary command; anything else goes to the superclass, followed by the
     * input-mode toggle. Popup commands are matched by label text rather than by identity.
     */
    public void commandAction(Command command, Displayable target) {
        if (super.helpCommand != null &&
                command ==
                        super.helpCommand) {
            keyPressed(TextUtil.resources.backKey);
            return;
        } else if (super.primaryPopup != null && super.primaryPopup.visible) {
            if (!super.primaryPopup.inputEnabled) {
                return;
            }

            // With the left command and no key swap, leftKey goes to the listener and the popup
            // stays; with the swap, control falls through to closing it. With the right command
            // and the swap, the back key is passed to the popup; without the swap, it closes. Any
            // other command is ignored.
            if (command != null &&
                    (super.primaryPopup.leftCommand != null &&
                            command.getLabel().equals(super.primaryPopup.leftCommand.getLabel()))) {
                if (!TextUtil.resources.swapSoftKeys) {
                    super.listener.invoke(this,
                            super.primaryPopup.leftKey);
                    return;
                }
            } else if (command != null &&
                    (super.primaryPopup.rightCommand != null &&
                            command.getLabel()
                                    .equals(super.primaryPopup.rightCommand.getLabel()))) {
                if (TextUtil.resources.swapSoftKeys) {
                    super.primaryPopup.handleKey(TextUtil.resources.backKey);
                    return;
                }
            } else {
                return;
            }

            super.primaryPopup.hide();
            super.primaryPopup = null;
            return;
        } else if (super.popup != null && super.popup.visible) {
            if (!super.popup.inputEnabled) {
                return;
            }

            // The plain popup reports leftKey or rightKey to the listener and stays visible; it is
            // left for the listener to close.
            if (command != null &&
                    (super.popup.leftCommand != null &&
                            command.getLabel().equals(super.popup.leftCommand.getLabel()))) {
                super.listener.invoke(this, super.popup.leftKey);
            } else if (command != null &&
                    (super.popup.rightCommand != null &&
                            command.getLabel()
                                    .equals(super.popup.rightCommand.getLabel()))) {
                super.listener.invoke(this, super.popup.rightKey);
            } else {
                return;
            }
            return;
        } else if (super.optionPopup != null && super.optionPopup.visible) {
            if (!super.optionPopup.inputEnabled) {
                return;
            }

            if (command != null &&
                    (super.optionPopup.leftCommand != null &&
                            command.getLabel().equals(super.optionPopup.leftCommand.getLabel()))) {
                super.listener.invoke(this, super.optionPopup.leftKey);
            } else if (command != null &&
                    (super.optionPopup.rightCommand != null &&
                            command.getLabel()
                                    .equals(super.optionPopup.rightCommand.getLabel()))) {
                // With swapped soft keys the right command acts as the back key; otherwise
                // rightKey goes to the listener.
                if (TextUtil.resources.swapSoftKeys) {
                    this.keyPressed(TextUtil.resources.backKey);
                } else {
                    super.listener.invoke(this, super.optionPopup.rightKey);
                }
            } else {
                return;
            }
            return;
        } else if (command == super.secondaryCommand) {
            if (super.menuOpen) {
                this.keyPressed(TextUtil.resources.backKey);
                return;
            } else if (super.listener != null) {
                Widget field = getSelectedField();
                if (field != null &&
                        command.getLabel().equalsIgnoreCase(UiLabels.softKeyLabels[4])) {
                    ListRow item;
                    if (field instanceof ListRow) {
                        // A row with its own itemIndex reports that index instead of secondAction.
                        if ((item = (ListRow) field) != null && item.itemIndex != -1) {
                            super.listener.invoke(this, item.itemIndex);
                            return;
                        } else if (item != null && container.handleKey(TextUtil.resources.backKey)) {
                            // A row without a command of its own gets the key first; a row that
                            // does not take it leaves GO to the screen.
                            return;
                        }
                    } else if (field instanceof ChoiceMenu) {
                        ChoiceMenu select = (ChoiceMenu) field;
                        // The ChoiceMenu index is one-based, so actionCodes[selectedIndex - 1] is
                        // the chosen entry's value.
                        super.listener.invoke(this, select.actionCodes[select.selectedIndex - 1]);
                        return;
                    }
                }
                // Used when no focused field supplied its own code, or when the label is not
                // softKeyLabels[4].
                super.listener.invoke(this, super.secondAction);
                return;
            }
        }
        super.commandAction(command, target);

        // The commands labelled softKeyLabels[22] and [23] switch each other. Pressing 22 sets the
        // row's input mode to 1 and installs a right command built from 23; pressing 23 sets mode
        // 3 and installs 22. The row's softKey records which one is showing. In sub-list mode the
        // row is always the secondary list's first row.
        if (command.getLabel().equals(UiLabels.softKeyLabels[22])) {
            ListRow item = getSelectedItem();
            if (subListActive) {
                item = secondaryList.getItem(0);
            }
            if (item != null) {
                item.inputField.setInputMode(1);
                removeCommand(super.contextCommand);
                super.contextCommand = TextUtil.createRightCommand(23);
                addCommand(super.contextCommand);
                item.softKey = 23;
            }
            repaint();
        } else if (command.getLabel().equals(UiLabels.softKeyLabels[23])) {
            ListRow item = getSelectedItem();
            if (subListActive) {
                item = secondaryList.getItem(0);
            }
            if (item != null) {
                item.inputField.setInputMode(3);
                removeCommand(super.contextCommand);
                super.contextCommand = TextUtil.createRightCommand(22);
                addCommand(super.contextCommand);
                item.softKey = 22;
            }
            repaint();
        }
    }

    /**
     * Does nothing when the screen is hidden.
     */
    public void onHidden() {
    }

    /**
     * Closing a pop-up also takes the focus off the current row, which stops what that row runs
     * (its scrolling label, its countdown task).
     */
    public final void dismissPopup() {
        // The superclass closes the popup first; the primary list is checked before the secondary
        // one, and when neither has focus only that step runs.
        super.dismissPopup();
        ListBox list = null;
        if (primaryList.hasFocus()) {
            list = primaryList;
        } else if (secondaryList.hasFocus()) {
            list = secondaryList;
        } else {
            return;
        }
        list.unfocusCurrent();
    }


    /**
     * Sets the rows per group that the DOWN/UP paging in keyPressed tests with a modulo; it is
     * ignored without a primary list.
     */
    public final void setScrollPosition(int maxItemsPerGroup) {
        if (primaryList != null) {
            primaryList.maxItemsPerGroup = maxItemsPerGroup;
        }
    }

    public final void setListType(int maxItemsPerGroup) {
        setScrollPosition(maxItemsPerGroup);
    }


    /**
     * Takes a group index, whatever the parameter name; unlike setCurrentIndex, it leaves the
     * secondary list's position and layout as they are.
     */
    public final void scrollTo(int yPosition) {
        primaryList.selectGroup(yPosition);
        return;
    }


    /**
     * Empties the primary list back to one empty current group (count 1, index 0), with zero
     * height and its y kept. The secondary list is neither cleared nor moved.
     */
    public final void resetLists() {

        primaryList.clearChildren();
        primaryList.groups.removeAllElements();
        primaryList.currentGroup.removeAllElements();
        primaryList.groups.addElement(primaryList.currentGroup);
        primaryList.setBounds(0, primaryList.y, container.width, 0);
        primaryList.totalHeight = 0;
        primaryList.groupIndex = 0;
        primaryList.groupCount = 1;
        primaryList.numberCounter = 0;
    }

    /**
     * Gives focus to the secondary list and its first focusable row; nothing is removed.
     */
    public final void removeSecondaryList() {
        secondaryList.parent.focusChild(secondaryList);
        secondaryList.focusFirstFocusable();
    }

    /**
     * Null when the secondary list's first child is not a ListRow.
     */
    public final String getFilterText() {
        String text = null;
        Widget child = secondaryList.getChild(0);
        if (child instanceof ListRow) {
            text = ((ListRow) child).getInputText();
        }
        return text;

    }

    /**
     * Focuses a row by combined index and wraps at both ends. With 3 primary rows and 2 secondary
     * rows, -1 becomes 4 (secondary row 1) and 5 becomes 0.
     */
    public final void selectIndex(int index) {
        int combinedCount = primaryList.children.size() + secondaryList.children.size();

        // wrap around at both ends
        if (index < 0) {
            index = combinedCount - 1;
        } else if (index >= combinedCount) {
            index = 0;
        }
        ListBox list;
        if (index < primaryList.children.size()) {
            container.focusChild(primaryList);
            list = primaryList;
        } else {
            container.focusChild(secondaryList);
            list = secondaryList;
            index -= primaryList.children.size();
        }
        list.setFocusIndex(index);

    }
}
