/*
 * A MIDP Canvas that hosts one screen: a component tree (an optional header above a content
 * container), several popup layers drawn over it, and soft-key Commands that report integer action
 * ids to a ScreenListener. Pointer and key input goes to the first visible layer in a fixed order
 * and falls through to the content container; paint draws the tree first and then the layers, with
 * the message box last so it sits on top. Three command slots (primary, secondary, and a per-row
 * context command that takes the secondary's place) are managed together. setCommandKeys
 * temporarily replaces the pair of actions and restoreCommands brings back the saved pair. The
 * lifecycle hooks map onto resume, pause and destroy.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenCanvas
extends Canvas
implements CommandListener {
    /**
     * Root of the drawn tree. With panels it holds headerPanel and container; without panels it is
     * the same object as container. Presses and releases that no popup takes are sent here,
     * translated to its origin.
     */
    public ComponentContainer rootPanel;
    /**
     * Content area. Key events reach it last, and it gets the first chance at soft keys before the
     * primary or secondary command fires.
     */
    public ComponentContainer container;
    public ComponentContainer headerPanel;
    public boolean showSoftKeys = true;
    /**
     * Created only in touch mode. Every touch-mode path (keyPressed, setPrimaryAction,
     * setCommandKeys, restoreCommands) dereferences it without a null check.
     */
    public Menu menu;
    /**
     * A list layer. It takes presses, releases and keys ahead of the content, but hideFocusWidgets
     * leaves it alone.
     */
    public TextListView overlay;
    public OptionPopup optionPopup;
    /**
     * Right soft-key command. It is held back from the display while contextCommand exists, and is
     * added again once the context command goes away.
     */
    public Command secondaryCommand;
    /**
     * Built from the current row's softKey. It takes the right slot, and when it fires it reports
     * the row's itemIndex rather than the softKey.
     */
    public Command contextCommand;
    /**
     * Progress popup. While it is visible it swallows presses and navigation keys.
     */
    public ProgressBar popup;
    public LayoutPanel focusWidget;
    /**
     * Action ids reported for the primary and secondary commands; -1 means the slot has no
     * command.
     */
    public int firstAction;
    public int secondAction;
    /**
     * The pair -1/-1 means nothing is saved. setCommandKeys saves the current pair only when both
     * are -1, and restoreCommands sets them back to -1.
     */
    public int savedFirstKey = -1;
    public int savedSecondKey = -1;
    public Command primaryCommand;
    public Command helpCommand;
    /**
     * Message box, always a GuidanceScreen built by createMessageBox. It has top priority for
     * input, and when its inputEnabled is false it swallows input without acting on it.
     */
    public FramePanel primaryPopup;
    /**
     * When true, showPopup calls setState(3) on the progress popup before showing it.
     */
    public boolean animatePopup = true;
    public ScreenListener listener;
    /**
     * Receives every key code near the start of keyPressed, before any popup or the container sees
     * it.
     */
    public IntListener keyListener;
    private boolean transitionActive = false;
    public boolean redrawBackground = true;
    /**
     * Fill color used by drawBackground when a solid fill is chosen.
     */
    public int backgroundColor = TextUtil.resources.backgroundColor;
    /**
     * Set by setBackgroundColor. It forces a solid fill even when a background image is
     * configured.
     */
    private boolean customBackground = false;
    /**
     * In touch mode the Menu handles soft keys, and commands that fire are turned back into key
     * presses.
     */
    public boolean touchMode = false;
    /** A menu screen whose pop-up menu exists: its soft keys go to that menu. */
    public boolean menuOpen;
    public boolean paused;
    /**
     * These four flags gate only the non-touch soft-key routing in keyPressed. rightKeyEnabled
     * gates the left soft-key code and upKeyEnabled the LEFT game action, both for the primary
     * command. leftKeyEnabled gates the back key and fireKeyEnabled the RIGHT game action, both
     * for the context or secondary command.
     */
    public boolean leftKeyEnabled = true;
    public boolean rightKeyEnabled = true;
    public boolean upKeyEnabled = true;
    public boolean fireKeyEnabled = true;
    /**
     * When false, addCommand drops every command. removeCommand still works, so commands can be
     * taken off but not put back.
     */
    public boolean commandsEnabled = true;
    public static final int screenWidth = TextUtil.resources.screenWidth;
    /**
     * Static, so each call to setScreenMode on any canvas overwrites it with that canvas's height.
     */
    public static int screenHeight = 261;
    private static final int headerBackgroundColor = TextUtil.resources.transparentColor;
    public int phase = -1;
    /**
     * Blocks setPrimaryAction, setSecondaryAction and drags. resume clears it.
     */
    public boolean inputLocked = false;
    /**
     * Stays null in mode 0 and when the canvas is built without panels. setTitle and setStyle then
     * do nothing.
     */
    public ScrollLabel titleLabel;
    public int contentTop = TextUtil.resources.contentTop;
    public int screenMode;
    public int canvasHeight;
    /**
     * Row whose softKey drives contextCommand. See setCurrentItem.
     */
    public ListRow currentItem;

    /**
     * Mode 0 takes headerHeight as contentTop, mode 3 takes titleHeight, and any other mode takes
     * the default contentTop. The constructor calls this before sizing the panels, because their
     * bounds depend on contentTop and screenHeight.
     */
    public final void setScreenMode(int type) {
        this.screenMode = type;
        this.canvasHeight = this.getHeight();
        ScreenCanvas.screenHeight = this.getHeight();
        this.contentTop = type == 0 ? TextUtil.resources.headerHeight : (type == 3 ? TextUtil.resources.titleHeight : TextUtil.resources.contentTop);
    }

    /**
     * If the new row has the same softKey as the current one, only the reference is swapped and
     * the commands stay as they are. For example, moving from one row with softKey 5 to another
     * with softKey 5 leaves the right command in place. When there is no current row, it always
     * rebuilds.
     */
    public final void setCurrentItem(ListRow selection) {
        if (this.currentItem != null && selection != null && this.currentItem.softKey == selection.softKey) {
            this.currentItem = selection;
            return;
        }
        this.currentItem = selection;
        // Both commands are removed before one is chosen, so the right slot never shows the
        // context and secondary commands together.
        if (!this.touchMode) {
            if (this.secondaryCommand != null) {
                this.removeCommand(this.secondaryCommand);
            }
            if (this.contextCommand != null) {
                this.removeCommand(this.contextCommand);
                this.contextCommand = null;
            }
            // A softKey of -1 means the row has no command of its own, so the screen's secondary
            // command returns to the right slot.
            if (selection != null && selection.softKey != -1) {
                this.contextCommand = TextUtil.createRightCommand(selection.softKey);
                this.addCommand(this.contextCommand);
            } else if (this.secondaryCommand != null) {
                this.addCommand(this.secondaryCommand);
            }
        }
    }

    /**
     * Sets the left soft-key action. In touch mode the menu's copy is kept in step as well. An
     * action of -1 removes the command and leaves primaryCommand null.
     */
    public final synchronized void setPrimaryAction(int action) {
        if (this.inputLocked) {
            return;
        }
        if (this.touchMode) {
            this.menu.firstAction = action;
            this.firstAction = action;
        }
        if (this.primaryCommand != null) {
            this.removeCommand(this.primaryCommand);
        }
        this.firstAction = action;
        if (action == -1) {
            this.primaryCommand = null;
            return;
        }
        this.primaryCommand = TextUtil.createLeftCommand(action);
        this.addCommand(this.primaryCommand);
    }

    /**
     * Sets the right soft-key action. While a row's context command is shown, the new command is
     * stored but not added, so setCurrentItem can put it back later.
     */
    public final synchronized void setSecondaryAction(int action) {
        if (this.inputLocked) {
            return;
        }
        if (this.touchMode) {
            this.menu.secondAction = action;
            this.secondAction = action;
        }
        if (this.secondaryCommand != null) {
            this.removeCommand(this.secondaryCommand);
        }
        this.secondAction = action;
        if (action == -1) {
            this.secondaryCommand = null;
            return;
        }
        this.secondaryCommand = TextUtil.createRightCommand(action);
        if (this.contextCommand == null) {
            this.addCommand(this.secondaryCommand);
        }
    }

    /** The right soft key's action, which also opens the screen's pop-up menu where it has one. */
    public final void setMenuType(int action) {
        this.setSecondaryAction(action);
        if (this.menu != null) {
            this.menu.command = action;
        }
    }

    /**
     * Builds the canvas in screen mode 1.
     */
    public ScreenCanvas(boolean touchMode, boolean panels) {
        this(touchMode, panels, 1);
    }

    /**
     * setScreenMode runs first so that contentTop and screenHeight are set before any bounds are
     * computed. With panels, the header covers 0 to contentTop and the container fills the rest,
     * with focus given to the container.
     */
    public ScreenCanvas(boolean touch, boolean panels, int type) {
        this.touchMode = touch;
        this.setScreenMode(type);
        if (panels) {
            this.rootPanel = new ComponentContainer();
            this.rootPanel.setBounds(0, 0, ScreenCanvas.screenWidth, ScreenCanvas.screenHeight);
            this.rootPanel.canvas = this;
            this.headerPanel = new ComponentContainer();
            this.headerPanel.setBounds(0, 0, ScreenCanvas.screenWidth, this.contentTop);
            this.headerPanel.backgroundColor = headerBackgroundColor;
            this.rootPanel.addChild(this.headerPanel);
            if (type == 0) {
                ScrollLabel logoLabel = new ScrollLabel(ImageRegistry.loadImage(TextUtil.imageIds.titleBarImage));
                logoLabel.x = 0;
                // Centers the logo vertically. The shift binds after the subtraction, so a
                // 40-pixel header and a 20-pixel logo give y = 10.
                logoLabel.y = this.headerPanel.height - logoLabel.height >> 1;
                this.headerPanel.addChild(logoLabel);
            } else {
                this.titleLabel = new ScrollLabel("");
                this.titleLabel.setState(2);
                // Centers the empty title in the header, using its size after setState(2).
                this.titleLabel.setBounds((ScreenCanvas.screenWidth - this.titleLabel.width) / 2, (this.contentTop - this.titleLabel.height) / 2, this.titleLabel.width, this.titleLabel.height);
                this.titleLabel.labelTextColor = 0xFFFFFF;
                this.headerPanel.addChild(this.titleLabel);
            }
            this.container = new ComponentContainer();
            this.container.setBounds(0, this.contentTop, ScreenCanvas.screenWidth, ScreenCanvas.screenHeight - this.contentTop);
            this.rootPanel.addChild(this.container);
            this.rootPanel.focusChild(this.container);
        } else {
            this.container = new ComponentContainer();
            this.container.setBounds(0, 0, ScreenCanvas.screenWidth, ScreenCanvas.screenHeight);
            this.container.canvas = this;
            this.rootPanel = this.container;
        }
        // The menu starts at y = canvasHeight with zero height, just below the visible area.
        if (this.touchMode) {
            this.menu = new Menu();
            this.menu.canvas = this;
            this.menu.setBounds(0, this.canvasHeight, ScreenCanvas.screenWidth, 0);
        }
        // Routes all commands, including those added later, to commandAction below.
        super.setCommandListener(this);
        this.addHelpCommand();
    }

    /**
     * Re-centers the title after the state change, because the change can alter its size.
     */
    public final void setStyle(int style) {
        if (this.titleLabel != null) {
            this.titleLabel.setState(style);
            this.titleLabel.setBounds((ScreenCanvas.screenWidth - this.titleLabel.width) / 2, (this.contentTop - this.titleLabel.height) / 2, this.titleLabel.width, this.titleLabel.height);
        }
    }

    /**
     * Sets the text, font size and color, then centers the title in the header. The +1 rounds the
     * vertical half up: a 30-pixel header and a 17-pixel label give (30 - 17 + 1) >> 1 = 7.
     */
    public void setTitle(String title) {
        if (this.titleLabel == null || this.headerPanel == null) {
            return;
        }
        this.titleLabel.setText(title, false);
        this.titleLabel.setState(TextUtil.resources.titleFontSize);
        this.titleLabel.labelTextColor = TextUtil.resources.titleColor;
        this.titleLabel.setBounds(this.headerPanel.width - this.titleLabel.width >> 1, this.headerPanel.height - this.titleLabel.height + 1 >> 1, this.titleLabel.width, this.titleLabel.height);
    }

    /**
     * Attaches the widget and gives it a back-reference to this canvas. Passing null removes it
     * from drawing and input.
     */
    public final void setFocusWidget(LayoutPanel layout) {
        this.focusWidget = layout;
        if (this.focusWidget != null) {
            this.focusWidget.canvas = this;
        }
    }

    /**
     * Drags skip the popup layers and go to the root's handleRelease with screen coordinates, not
     * translated.
     */
    public void pointerDragged(int x, int y) {
        if (this.inputLocked) {
            return;
        }
        this.rootPanel.handleRelease(x, y);
    }

    /**
     * Presses are tried in order: message box, overlay, focus widget, option popup. A visible
     * progress popup swallows the press; otherwise it goes to the root. The first visible layer
     * gets the press in its own coordinates.
     */
    public void pointerPressed(int x, int y) {
        if (this.primaryPopup != null && this.primaryPopup.visible) {
            if (!this.primaryPopup.inputEnabled) {
                return;
            }
            this.primaryPopup.handlePress(x - this.primaryPopup.x, y - this.primaryPopup.y);
            return;
        }
        if (this.overlay != null && this.overlay.visible) {
            this.overlay.handlePress(x - this.overlay.x, y - this.overlay.y);
            return;
        }
        if (this.focusWidget != null && this.focusWidget.visible) {
            this.focusWidget.handlePress(x - this.focusWidget.x, y - this.focusWidget.y);
            return;
        }
        if (this.optionPopup != null && this.optionPopup.visible) {
            this.optionPopup.handlePress(x - this.optionPopup.x, y - this.optionPopup.y);
            return;
        }
        if (this.popup != null && this.popup.visible) {
            return;
        }
        this.rootPanel.handlePress(x - this.rootPanel.x, y - this.rootPanel.y);
    }

    /**
     * Releases follow the same order as presses but call handleDrag. Unlike presses, a visible
     * progress popup does not stop a release from reaching the root.
     */
    public void pointerReleased(int x, int y) {
        if (this.primaryPopup != null && this.primaryPopup.visible) {
            if (!this.primaryPopup.inputEnabled) {
                return;
            }
            this.primaryPopup.handleDrag(x - this.primaryPopup.x, y - this.primaryPopup.y);
            return;
        }
        if (this.overlay != null && this.overlay.visible) {
            this.overlay.handleDrag(x - this.overlay.x, y - this.overlay.y);
            return;
        }
        if (this.focusWidget != null && this.focusWidget.visible) {
            this.focusWidget.handleDrag(x - this.focusWidget.x, y - this.focusWidget.y);
            return;
        }
        if (this.optionPopup != null && this.optionPopup.visible) {
            this.optionPopup.handleDrag(x - this.optionPopup.x, y - this.optionPopup.y);
            return;
        }
        this.rootPanel.handleDrag(x - this.rootPanel.x, y - this.rootPanel.y);
    }

    /**
     * The clear key fires action 2 at once when that is the primary action, and handling then
     * continues. The keyListener sees every key. Popups may then consume the key, the progress
     * popup blocks navigation, soft keys map to commands, and anything left goes to the container
     * and then to Canvas.
     */
    public void keyPressed(int keyCode) {
        int gameAction = -1;
        try {
            // This runs before any popup check, so it fires even while a message box is showing.
            if (keyCode == TextUtil.resources.clearKey && this.firstAction == 2 && this.listener != null) {
                this.listener.invoke(this, this.firstAction);
            }
            if (this.keyListener != null) {
                this.keyListener.onValue(keyCode);
            }
            // A message box with input disabled ends handling here. One that does not consume the
            // key lets it fall through to the layers below.
            if (this.primaryPopup != null && this.primaryPopup.visible) {
                if (!this.primaryPopup.inputEnabled) {
                    return;
                }
                if (this.primaryPopup.handleKey(keyCode)) {
                    return;
                }
            }
            if (this.overlay != null && this.overlay.visible && this.overlay.handleKey(keyCode)) {
                return;
            }
            if (this.optionPopup != null && this.optionPopup.visible && this.optionPopup.handleKey(keyCode)) {
                return;
            }
            // Only negative codes are looked up as game actions. Positive codes keep -1, so digit
            // keys never count as LEFT or RIGHT in the routing below, and a failed lookup also
            // leaves -1.
            if (keyCode < 0) {
                try {
                    gameAction = this.getGameAction(keyCode);
                }
                catch (Exception exception) {}
            }
            // While the popup is shown, navigation keys are swallowed
            if (this.popup != null && this.popup.visible && (gameAction == Canvas.UP || gameAction == Canvas.DOWN || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3 || gameAction == Canvas.FIRE)) {
                return;
            }
            // In touch mode the Menu gets the key first as a normal key and then as a soft key.
            // The command slots play no part.
            if (this.touchMode) {
                if (this.menu.handleKey(keyCode)) {
                    return;
                }
                if (this.menu.handleSoftKey(keyCode)) {
                    return;
                }
            } else {
                // Left soft key or LEFT: the container may consume it; otherwise the primary
                // command fires through commandAction, which reports firstAction.
                if (this.primaryCommand != null && (keyCode == TextUtil.resources.softKeyLeft && this.rightKeyEnabled || gameAction == Canvas.LEFT && this.upKeyEnabled)) {
                    if (this.container.handleKey(keyCode)) {
                        return;
                    }
                    this.commandAction(this.primaryCommand, this);
                    return;
                }
                // Back key or RIGHT: a context command fires straight away without asking the
                // container. The secondary command lets the container try first.
                if (keyCode == TextUtil.resources.backKey && this.leftKeyEnabled || gameAction == Canvas.RIGHT && this.fireKeyEnabled) {
                    if (this.contextCommand != null) {
                        this.commandAction(this.contextCommand, this);
                        return;
                    }
                    if (this.secondaryCommand != null) {
                        if (this.container.handleKey(keyCode)) {
                            return;
                        }
                        this.commandAction(this.secondaryCommand, this);
                        return;
                    }
                }
            }
            // Keys that nothing above consumed go to the container. In non-touch mode, keys the
            // container does not take also go to Canvas's own handler.
            if (this.container.handleKey(keyCode)) {
                return;
            }
            if (!this.touchMode) {
                super.keyPressed(keyCode);
            }
        }
        catch (Throwable throwable) {
            Logger.ErrorLog.log(throwable);
        }
    }

    /**
     * Repeats are ignored while the message box, option popup or overlay is visible. Otherwise
     * they reach the container as handleKeyRelease; a visible progress popup does not block them.
     */
    public void keyRepeated(int keyCode) {
        if (this.primaryPopup != null && this.primaryPopup.visible) {
            return;
        }
        if (this.optionPopup != null && this.optionPopup.visible) {
            return;
        }
        if (this.overlay != null && this.overlay.visible) {
            return;
        }
        if (this.container.handleKeyRelease(keyCode)) {
            return;
        }
    }

    /**
     * With a menu and a visible focus widget, only the widget is drawn, over the tiled pattern
     * when it is enabled. Otherwise the background, tree, separator and pattern come first, then
     * each visible layer from the focus widget up to the message box.
     */
    public void paint(Graphics g) {
        try {
            if (this.transitionActive && LabelPanel.getInstance().isClipValid(g)) {
                LabelPanel.getInstance().drawLabel(g);
                return;
            }
            if (this.menu != null && this.focusWidget != null && this.focusWidget.visible) {
                if (this.focusWidget.enabled) {
                    this.drawTiledBackground(g);
                }
                this.focusWidget.draw(g);
            } else {
                if (this.redrawBackground) {
                    this.drawBackground(g);
                }
                this.rootPanel.draw(g);
                // Separator line under the title bar
                if (this.titleLabel != null && this.titleLabel.text.equals(TextUtil.resources.blankText)) {
                    g.drawLine(0, TextUtil.resources.lineY, TextUtil.resources.screenWidth, TextUtil.resources.lineY + 1);
                } else if (this.titleLabel != null) {
                    g.setColor(0);
                    g.drawLine(0, this.contentTop - 1, TextUtil.resources.screenWidth, this.contentTop - 1);
                }
                // The pattern appears only while some layer is visible, covering the content
                // behind the layers that are drawn next.
                this.drawTiledBackground(g);
                if (this.focusWidget != null && this.focusWidget.visible) {
                    this.focusWidget.draw(g);
                }
                if (this.overlay != null && this.overlay.visible) {
                    this.overlay.draw(g);
                }
                if (this.optionPopup != null && this.optionPopup.visible) {
                    this.optionPopup.draw(g);
                }
                if (this.popup != null && this.popup.visible) {
                    this.popup.draw(g);
                }
                if (this.primaryPopup != null && this.primaryPopup.visible) {
                    this.primaryPopup.draw(g);
                }
            }
            if (!this.transitionActive) {
                return;
            }
            LabelPanel.getInstance().drawLabel(g);
        }
        catch (Throwable throwable) {
            Logger.ErrorLog.log(throwable);
        }
    }

    /**
     * Draws only the visible layers, without background or tree. Here the message box comes before
     * the option and progress popups, unlike in paint.
     */
    public final void paintOverlays(Graphics g) {
        if (this.focusWidget != null && this.focusWidget.visible) {
            this.focusWidget.draw(g);
        }
        if (this.primaryPopup != null && this.primaryPopup.visible) {
            this.primaryPopup.draw(g);
        }
        if (this.optionPopup != null && this.optionPopup.visible) {
            this.optionPopup.draw(g);
        }
        if (this.popup != null && this.popup.visible) {
            this.popup.draw(g);
        }
    }

    /**
     * A mode-0 box with no labels, no countdown and default text handling.
     */
    public final void showMessage(String message) {
        this.showMessageBox(message, 0, null, null, false);
    }

    public final void showMessageStyled(String message, byte style) {
        this.showMessageBox(message, 0, null, null, false, style);
    }

    /**
     * Unlike showMessageBox, this does not hide the other layers before showing.
     */
    public final void showPlainMessageBox(String text, int boxMode) {
        this.createMessageBox(boxMode);
        GuidanceScreen screen = (GuidanceScreen)this.primaryPopup;
        screen.setInstructionWithFont(text, 5);
        this.primaryPopup.show();
    }

    /**
     * A mode-1 box whose labels map by index onto commands.
     */
    public final void showChoiceBox(String text, int[] labelIds, int[] commands, boolean showCountdown) {
        this.showMessageBox(text, 1, labelIds, commands, showCountdown);
    }

    /**
     * commands must be at least as long as labelIds. The cast holds because createMessageBox() always builds
     * a GuidanceScreen.
     */
    public final void showMessageBox(String text, int boxMode, int[] labelIds, int[] commands, boolean showCountdown) {
        // createMessageBox replaces any earlier box. Each label is paired with the command at the
        // same index. Other layers are hidden before show, because hideFocusWidgets would also
        // hide the new box if it were already visible.
        this.createMessageBox(boxMode);
        GuidanceScreen screen = (GuidanceScreen)this.primaryPopup;
        screen.setCountdownVisible(showCountdown);
        if (labelIds != null) {
            for (int i = 0; i < labelIds.length; ++i) {
                screen.addLaneMarker(labelIds[i], commands[i]);
            }
        }
        screen.setInstructionWithFont(text, 5);
        this.hideFocusWidgets();
        this.primaryPopup.show();
    }

    /**
     * Same as the five-argument form, but the text goes through setInstructionText with the given
     * alignment.
     */
    public final void showMessageBox(String text, int boxMode, int[] labelIds, int[] commands, boolean showCountdown, byte alignment) {
        this.createMessageBox(boxMode);
        GuidanceScreen screen = (GuidanceScreen)this.primaryPopup;
        screen.setCountdownVisible(showCountdown);
        if (labelIds != null) {
            for (int i = 0; i < labelIds.length; ++i) {
                screen.addLaneMarker(labelIds[i], commands[i]);
            }
        }
        screen.setInstructionText(text, 5, alignment);
        this.hideFocusWidgets();
        this.primaryPopup.show();
    }

    /**
     * The old box is hidden and dropped before the new GuidanceScreen takes its place, so only one
     * message box exists at a time.
     */
    private void createMessageBox(int boxMode) {
        this.dismissMenu();
        this.primaryPopup = new GuidanceScreen(boxMode);
        this.primaryPopup.canvas = this;
    }

    /**
     * Progress popup at speed index 0, with no message or image.
     */
    public void showNotice() {
        this.showPopupType(0);
    }

    public final void showPopupMessage(String text) {
        this.showPopup(0, text, null);
    }

    public final boolean isPopupShown() {
        if (this.popup == null) {
            return false;
        }
        if (this.popup.visible) {
            return true;
        }
        return false;
    }

    public void showPopupType(int speedIndex) {
        this.showPopup(speedIndex, null, null);
    }

    /**
     * An existing popup is reused, so message and image only matter when the popup is first
     * created. speedIndex indexes STEP_DELAYS and must be inside that table.
     */
    public final void showPopup(int speedIndex, String message, Image image) {
        // The popup's speed, canvas and state are set again on every call, whether the popup is
        // new or reused.
        if (this.popup == null) {
            this.popup = new ProgressBar(message, image);
        }
        this.popup.setSpeed(ProgressBar.STEP_DELAYS[speedIndex]);
        this.popup.canvas = this;
        if (this.animatePopup) {
            this.popup.setState(3);
        }
        // Removes any message box, so the progress popup is not left underneath one.
        this.dismissMenu();
        this.popup.show();
        this.popup.start();
    }

    /**
     * Writes the value straight into speed. It does not look it up in STEP_DELAYS as showPopup
     * does.
     */
    public void setPopupProgress(int index) {
        if (this.popup != null) {
            this.popup.speed = index;
        }
    }

    /**
     * Dropping the reference makes the next showPopup build a new popup, so a new message and
     * image take effect.
     */
    public void dismissPopup() {
        if (this.popup != null) {
            this.popup.hide();
            this.popup = null;
        }
    }

    /**
     * Returns an empty string when no progress popup exists.
     */
    public final String getPopupText() {
        if (this.popup != null) {
            return this.popup.message;
        }
        return "";
    }

    /**
     * Hides the message box in primaryPopup and drops it. It does nothing when none exists.
     */
    public final void dismissMenu() {
        if (this.primaryPopup != null) {
            this.primaryPopup.hide();
            this.primaryPopup = null;
        }
    }

    /**
     * Changes and repaints only when the condition holds and the state actually differs, which
     * avoids needless repaints.
     */
    public final void setOverlayVisibleIf(boolean condition, boolean visible) {
        if (this.overlay != null && this.overlay.visible != visible && condition) {
            this.overlay.visible = visible;
            this.repaint();
        }
    }

    public void pause() {
        this.paused = true;
    }

    /**
     * Clears the pause, stops and drops the progress popup, and drops the message box without
     * hiding it. restoreCommands runs only if one of those existed, and input is always unlocked.
     */
    public void resume() {
        this.paused = false;
        if (this.popup != null || this.primaryPopup != null) {
            if (this.popup != null) {
                this.popup.stop();
                this.popup = null;
            }
            if (this.primaryPopup != null) {
                this.primaryPopup = null;
            }
            this.restoreCommands();
        }
        this.inputLocked = false;
    }

    /**
     * Hides and drops both the progress popup and the message box.
     */
    public void destroy() {
        this.dismissPopup();
        this.dismissMenu();
    }

    /**
     * Without a listener every command is ignored. Otherwise the order is: help, numeric ITEM
     * commands, primary, secondary, context, then label matches against the message box, progress
     * popup and option popup.
     */
    public void commandAction(Command cmd, Displayable displayable) {
        if (this.listener == null) {
            return;
        }
        // The help command is replayed as a back-key press, so keyPressed decides what it means.
        if (this.helpCommand != null && cmd == this.helpCommand) {
            this.keyPressed(TextUtil.resources.backKey);
            return;
        }
        // Commands of this type carry the action id as their label
        if (cmd.getCommandType() == Command.ITEM) {
            // A label that is not a number ends in the catch and the command is silently ignored.
            try {
                int value = Integer.parseInt(cmd.getLabel());
                if (this.listener != null) {
                    this.listener.invoke(this, value);
                }
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
        if (cmd == this.primaryCommand) {
            // In touch mode the command becomes a soft-key press, so the Menu handles it.
            if (this.touchMode) {
                this.keyPressed(TextUtil.resources.softKeyLeft);
                return;
            }
            this.listener.invoke(this, this.firstAction);
            return;
        }
        if (cmd == this.secondaryCommand) {
            if (this.touchMode) {
                this.keyPressed(TextUtil.resources.backKey);
                return;
            }
            this.listener.invoke(this, this.secondAction);
            return;
        }
        if (cmd == this.contextCommand) {
            if (this.currentItem != null) {
                this.listener.invoke(this, this.currentItem.itemIndex);
            }
            return;
        }
        // Labels are compared by text. Without swapSoftKeys, the left label reports leftKey and
        // keeps the box, while the right label hides and drops it. With swapSoftKeys, left hides
        // the box and right passes the back key to it. Any other command is ignored.
        if (this.primaryPopup != null && this.primaryPopup.visible) {
            if (!this.primaryPopup.inputEnabled) {
                return;
            }
            if (cmd != null && this.primaryPopup.leftCommand != null && cmd.getLabel().equals(this.primaryPopup.leftCommand.getLabel())) {
                if (!TextUtil.resources.swapSoftKeys) {
                    this.listener.invoke(this, this.primaryPopup.leftKey);
                    return;
                }
            } else {
                if (cmd == null || this.primaryPopup.rightCommand == null || !cmd.getLabel().equals(this.primaryPopup.rightCommand.getLabel())) return;
                {
                    if (TextUtil.resources.swapSoftKeys) {
                        this.primaryPopup.handleKey(TextUtil.resources.backKey);
                        return;
                    }
                }
            }
            this.primaryPopup.hide();
            this.primaryPopup = null;
            return;
        }
        // Labels are compared by text. The left label reports leftKey, the right label reports
        // rightKey, and the popup stays shown.
        if (this.popup != null && this.popup.visible) {
            if (!this.popup.inputEnabled) {
                return;
            }
            if (cmd != null && this.popup.leftCommand != null && cmd.getLabel().equals(this.popup.leftCommand.getLabel())) {
                this.listener.invoke(this, this.popup.leftKey);
                return;
            }
            if (cmd == null) return;
            if (this.popup.rightCommand == null) return;
            if (!cmd.getLabel().equals(this.popup.rightCommand.getLabel())) return;
            this.listener.invoke(this, this.popup.rightKey);
            return;
        }
        // Same label matching as for the progress popup, applied to the option popup.
        if (this.optionPopup == null || !this.optionPopup.visible) return;
        if (!this.optionPopup.inputEnabled) return;
        if (cmd != null && this.optionPopup.leftCommand != null && cmd.getLabel().equals(this.optionPopup.leftCommand.getLabel())) {
            this.listener.invoke(this, this.optionPopup.leftKey);
            return;
        }
        if (cmd == null) return;
        if (this.optionPopup.rightCommand == null) return;
        if (!cmd.getLabel().equals(this.optionPopup.rightCommand.getLabel())) return;
        this.listener.invoke(this, this.optionPopup.rightKey);
    }

    /**
     * Repaints only when a progress popup exists.
     */
    public final void setPopupVisible(boolean visible) {
        if (this.popup != null) {
            this.popup.setVisible(visible);
            this.repaint();
        }
    }

    /**
     * Null is ignored, so callers can pass slots that were never filled, such as a help command
     * that was never created.
     */
    public synchronized void addCommand(Command command) {
        if (command != null && this.commandsEnabled) {
            super.addCommand(command);
        }
    }

    /**
     * Replaces both soft-key actions, and -1 leaves a slot empty. For example, with actions 3 and
     * 4, setCommandKeys(7, -1) saves 3 and 4; a second call setCommandKeys(8, 9) keeps 3 and 4
     * saved.
     */
    public final synchronized void setCommandKeys(int firstKey, int secondKey) {
        // Keep the original soft keys once so restoreCommands() can bring them back
        if (this.savedFirstKey == -1 && this.savedSecondKey == -1) {
            this.savedFirstKey = this.firstAction;
            this.savedSecondKey = this.secondAction;
        }
        this.firstAction = firstKey;
        this.secondAction = secondKey;
        // A key of -1 leaves its slot without a command, so nothing stale can fire or be added back.
        if (this.primaryCommand != null) {
            this.removeCommand(this.primaryCommand);
            this.primaryCommand = null;
        }
        // The context command is taken off the display but the reference is kept, so
        // restoreCommands adds it back.
        if (this.contextCommand != null) {
            this.removeCommand(this.contextCommand);
        }
        if (this.secondaryCommand != null) {
            this.removeCommand(this.secondaryCommand);
            this.secondaryCommand = null;
        }
        if (firstKey != -1) {
            this.primaryCommand = TextUtil.createLeftCommand(firstKey);
            this.addCommand(this.primaryCommand);
        }
        if (secondKey != -1) {
            this.secondaryCommand = TextUtil.createRightCommand(secondKey);
            this.addCommand(this.secondaryCommand);
        }
        // The menu's copies are updated so touch-mode soft keys use the new actions.
        if (this.touchMode) {
            this.menu.firstAction = this.firstAction;
            this.menu.secondAction = this.secondAction;
        }
    }

    /**
     * Returns early when nothing is saved. The saved markers are reset before the commands are
     * rebuilt, so a second call does nothing.
     */
    public final synchronized void restoreCommands() {
        if (this.savedFirstKey == -1 && this.savedSecondKey == -1) {
            return;
        }
        this.firstAction = this.savedFirstKey;
        this.secondAction = this.savedSecondKey;
        this.savedFirstKey = -1;
        this.savedSecondKey = -1;
        if (this.primaryCommand != null) {
            this.removeCommand(this.primaryCommand);
            this.primaryCommand = null;
        }
        if (this.secondaryCommand != null) {
            this.removeCommand(this.secondaryCommand);
            this.secondaryCommand = null;
        }
        if (this.firstAction != -1) {
            this.primaryCommand = TextUtil.createLeftCommand(this.firstAction);
            this.addCommand(this.primaryCommand);
        }
        // The context command is added back ahead of the secondary, which is added only when there
        // is no context command, matching setCurrentItem.
        if (this.contextCommand != null) {
            this.addCommand(this.contextCommand);
        }
        if (this.secondAction != -1) {
            this.secondaryCommand = TextUtil.createRightCommand(this.secondAction);
            if (this.contextCommand == null) {
                this.addCommand(this.secondaryCommand);
            }
        }
        if (this.touchMode) {
            this.menu.firstAction = this.firstAction;
            this.menu.secondAction = this.secondAction;
        }
        // The help command is added last, and only when there is a primary action and some
        // right-side command.
        if (TextUtil.resources.showHelpCommand && this.firstAction != -1 && (this.contextCommand != null || this.secondAction != -1)) {
            this.addCommand(this.helpCommand);
        }
    }

    /**
     * Resets the clip to the whole canvas first, so earlier narrowed clips do not cut the fill.
     * Anchor 20 is TOP|LEFT.
     */
    public final void drawBackground(Graphics g) {
        g.setClip(0, 0, ScreenCanvas.screenWidth, this.canvasHeight);
        if (this.customBackground || !TextUtil.resources.useBackgroundImage) {
            g.setColor(this.backgroundColor);
            g.fillRect(0, 0, TextUtil.resources.screenWidth, TextUtil.resources.screenHeight);
            return;
        }
        g.drawImage(ImageRegistry.loadImage(TextUtil.imageIds.backgroundImage), 0, 0, 20);
    }

    /**
     * Tiles the pattern only while a layer is visible. Each count adds 1 to cover the remainder: a
     * panelHeight of 260 with 32-pixel tiles gives 9 rows, or 288 pixels.
     */
    public final void drawTiledBackground(Graphics g) {
        if (this.focusWidget != null && this.focusWidget.visible || this.popup != null && this.popup.visible || this.primaryPopup != null && this.primaryPopup.visible || this.optionPopup != null && this.optionPopup.visible) {
            Image textured = ImageRegistry.loadImage(TextUtil.imageIds.contentPatternImage);
            int yRepeats = TextUtil.resources.panelHeight / textured.getHeight() + 1;
            int xRepeats = TextUtil.resources.screenWidth / textured.getWidth() + 1;
            // In touch mode the pattern is clipped one pixel short of panelHeight. Afterwards the
            // clip is set to the full panelHeight, not to the clip in effect before.
            if (this.touchMode) {
                g.setClip(0, 0, TextUtil.resources.screenWidth, TextUtil.resources.panelHeight - 1);
            }
            int yPosition = 0;
            while (yPosition < yRepeats) {
                int offset = 0;
                while (offset < xRepeats) {
                    g.drawImage(textured, offset * textured.getWidth(), yPosition * textured.getHeight(), 20);
                    ++offset;
                }
                ++yPosition;
            }
            if (this.touchMode) {
                g.setClip(0, 0, TextUtil.resources.screenWidth, TextUtil.resources.panelHeight);
            }
        }
    }

    /**
     * Checks visibility through isVisible(), whereas the other checks read the visible field.
     */
    public final boolean isMenuActive() {
        if (this.primaryPopup == null) return false;
        if (this.primaryPopup.isVisible()) {
            return true;
        }
        return false;
    }

    /**
     * Also turns on background redrawing, so the new color is painted on the next paint.
     */
    public final void setBackgroundColor(int color) {
        this.customBackground = true;
        this.redrawBackground = true;
        this.backgroundColor = color;
    }

    /**
     * Hides every visible layer except the overlay, but keeps the references.
     */
    public final void hideFocusWidgets() {
        if (this.primaryPopup != null && this.primaryPopup.visible) {
            this.primaryPopup.hide();
        }
        if (this.focusWidget != null && this.focusWidget.visible) {
            this.focusWidget.hide();
        }
        if (this.optionPopup != null && this.optionPopup.visible) {
            this.optionPopup.hide();
        }
        if (this.popup != null && this.popup.visible) {
            this.popup.hide();
        }
    }

    /**
     * Created once when configured, then reused, so later add and remove calls all refer to the
     * same instance.
     */
    public final void addHelpCommand() {
        if (TextUtil.resources.showHelpCommand) {
            if (this.helpCommand == null) {
                this.helpCommand = TextUtil.createActionCommand();
            }
            this.addCommand(this.helpCommand);
        }
    }


    // The styled message box, for callers that pass the style as an int.
    public final void showMessage(String message, int style) { this.showMessageStyled(message, (byte)style); }

    // What a screen is told as it is shown, covered, uncovered and released, and the progress index.
    public void onIdle(int index) { this.setPopupProgress(index); }
    /**
     * Showing or uncovering the screen resumes it: pending popups are dropped and input is
     * unlocked.
     */
    public void onShow() { this.resume(); }
    /**
     * Covering the screen only marks it paused.
     */
    public void onHide() { this.pause(); }
    public void onResume() { this.resume(); }
    /**
     * Leaving the screen hides and drops both popups.
     */
    public void onLeave() { this.destroy(); }
}
