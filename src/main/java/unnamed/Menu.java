package unnamed;

/**
 * A screen's pop-up command menu. Its items (label, command id) open as a list in the bottom-right
 * corner when the soft key carrying the menu's command is pressed; the other soft key sends its
 * action to the screen's listener, and a chosen item sends its command id.
 */
public final class Menu extends ComponentContainer {
    public LayoutPanel options;
    public int firstAction = -1;
    public int secondAction = -1;
    /**
     * The soft key action that opens the list instead of going to the listener.
     */
    public int command = -1;
    public boolean autoHide = true;
    /**
     * With this cleared, UP on the first item and DOWN on the last stay where they are.
     */
    public boolean wrapAround = true;

    public Menu() {
        this.clear();
    }

    public final void addItem(String label, int commandId) {
        this.options.addText(label, commandId);
    }

    public final void addCommand(String label, int commandId) {
        this.addItem(label, commandId);
    }

    public final void clear() {
        // A new panel replaces the old one, which drops all items and any focus. The new panel is
        // sized to the full screen.
        this.options = new LayoutPanel(LayoutPanel.MODE_REVERSED, TextUtil.resources.screenWidth, ScreenCanvas.screenHeight);
        this.options.setRightKey(36);
    }

    public final void reset() {
        this.clear();
    }

    /**
     * While the list is open it takes every key.
     */
    public final boolean handleKey(int keyCode) {
        // Returning false while the list is hidden lets the screen handle the key itself.
        if (!this.options.visible) {
            return false;
        }
        // Game actions 1 and 6 are the MIDP Canvas UP and DOWN.
        int dir = this.options.toGameAction(keyCode);
        if (!this.wrapAround && (dir == 1 && this.options.focusIndex == 0 || dir == 6 && this.options.focusIndex == this.options.getChildCount() - 1)) {
            // The key is consumed without moving the focus.
            return true;
        }
        return this.options.handleKey(keyCode);
    }

    public final boolean handleSoftKey(int keyCode) {
        int action;
        // The left soft key uses the canvas's first action and the back key uses its second.
        if (keyCode == TextUtil.resources.softKeyLeft) {
            action = this.canvas.firstAction;
        } else if (keyCode == TextUtil.resources.backKey) {
            action = this.canvas.secondAction;
        } else {
            return false;
        }
        // If the list has no items, the command action goes to the listener like any other action.
        if (action == this.command && this.options.getChildCount() > 0) {
            this.canvas.setFocusWidget(this.options);
            this.options.focusFirstFocusable();
            this.options.show();
        } else if (action != -1 && this.canvas.listener != null) {
            this.canvas.listener.invoke(this.canvas, action);
        }
        // Either soft key counts as handled, even when the action is -1 or there is no listener.
        return true;
    }

    public final boolean handleCommandKey(int keyCode) {
        return this.handleSoftKey(keyCode);
    }
}
