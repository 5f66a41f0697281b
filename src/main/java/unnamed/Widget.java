package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {

    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible    = true;
    public boolean enabled    = true;
    public boolean selectable = true;
    public ComponentContainer parent;
    /**
     * New widgets start in state 4.
     */
    public int state = 4;

    /** Shared display reference */
    public static Display display = null;

    public static void setDisplay(Display d) { display = d; }

    public void setState(int state) { this.state = state; }

    // ==== Core accessors ====

    public ScreenCanvas getRoot() {
        if (parent == null) return null;
        return parent.getRoot();
    }

    // ==== Input handling (override in subclasses) ====

    /** Touch/pointer press. @return true if handled. */
    public boolean handlePress(int x, int y) { return false; }

    /** Touch/pointer release. @return true if handled. */
    public boolean handleRelease(int x, int y) { return false; }

    /** Touch/pointer drag. @return true if handled. */
    public boolean handleDrag(int x, int y) { return false; }

    /** Key press. */
    public boolean handleKey(int key) { return false; }

    /** Key release. Optional override. */
    public boolean handleKeyRelease(int key) { return false; }

    // ==== Layout ====

    public void setHeight(int h) { height = h; }

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        // Only the new rectangle is repainted; the area left by the old bounds is not.
        if (parent != null) parent.repaintRect(x, y, w, h);
    }

    // ==== Change notification ====

    public final void setEnabled(boolean val) {
        if (enabled != val) {
            enabled = val;
            // A repaint is asked for only when the value really changes.
            requestRepaint();
        }
    }

    public final void setVisible(boolean val) {
        if (visible != val) {
            // A widget being hidden asks for its repaint while it still counts as visible.
            if (!val) requestRepaint();
            visible = val;
            if (val) requestRepaint();
        }
    }

    // ==== Focus management ====

    /** Mark this widget for repaint. */
    public void requestRepaint() {
        // Invisible widgets never ask for a repaint, so setVisible(false) asks before it clears
        // visible.
        if (parent != null && visible) parent.repaintRect(x, y, width, height);
    }

    /** Focus this widget within its parents. */
    public final void requestFocus() {
        // Only selectable, visible and enabled widgets can take focus.
        if (parent != null && isInteractive()) {
            parent.focusChild(this);
            if (!parent.hasFocus()) {
                // Focus climbs the parent chain until an ancestor already holds it.
                parent.requestFocus();
            }
        }
    }

    /** Called when dimensions change. Repaints by default. */
    public void onSizeChanged() { requestRepaint(); }

    /** Called when state changes. Repaints by default. */
    public void onStateChanged() { requestRepaint(); }

    // ==== Query ====

    public boolean isInteractive() {
        return selectable && visible && enabled;
    }

    public boolean hasFocus() {
        // A widget has focus only if every ancestor has focus and each one names the next as its
        // focused child.
        return parent != null
            && parent.hasFocus()
            && this == parent.getFocusedChild();
    }

    // ==== Lookup ====

    /** Delegates to the parent; -1 without a parent. */
    public int toGameAction(int key) {
        return parent == null ? -1 : parent.toGameAction(key);
    }

    // ==== Rendering (must override) ====

    public abstract void draw(Graphics g);
}
