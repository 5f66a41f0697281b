package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Composite container for other widgets.
 */
public class ComponentContainer extends Widget {

    /**
     * Children in insertion order; this order drives hit testing, painting and focus traversal.
     */
    public Vector children;
    /**
     * Index into children of the focused widget, or -1 when none has focus.
     */
    public int focusIndex;

    public int backgroundColor;
    /**
     * Vertical offset added to touch coordinates and subtracted when painting children; it takes
     * precedence over scrollY for touch input.
     */
    public int scrollOffset;
    /**
     * Vertical translation applied while drawing.
     */
    public int scrollY;
    public ScreenCanvas canvas;

    /**
     * Focus starts at -1, so the first interactive child added via addChild is offered focus.
     */
    public ComponentContainer() {
        children = new Vector();
        focusIndex = -1;
        backgroundColor = TextUtil.resources.transparentColor;
    }

    /**
     * Only asks the widget for focus while the container has none, so later children never steal
     * it.
     */
    private void tryFocus(Widget w) {
        if (focusIndex == -1 && w.isInteractive()) {
            w.requestFocus();
        }
    }

    public void addChild(Widget w) {
        children.addElement(w);
        // Parent is set after insertion, so the child's upward calls for repaint, root and key
        // translation reach this container.
        w.parent = this;
        tryFocus(w);
    }

    public final Widget getChild(int i) {
        if (i >= children.size() || i < 0) {
            return null;
        } else {
            return (Widget) children.elementAt(i);
        }
    }

    /**
     * Only one scroll value is applied: scrollOffset when non-zero, otherwise scrollY. The first
     * child that contains the point and consumes the event wins, in insertion order.
     */
    public final boolean handleRelease(int x, int y) {
        if (scrollOffset != 0) {
            y += scrollOffset;
        } else if (scrollY != 0) {
            y += scrollY;
        }
        int total = children.size();

        for (int i = 0; i < total; i++) {
            Widget w = (Widget) children.elementAt(i);
            // Child coordinates are made relative by subtracting the child's origin, e.g. a
            // release at (50,40) on a child at (10,30) arrives as (40,10).
            if (containsPoint(w, x, y) &&
                    w.handleRelease(x - w.x, y - w.y)) {
                return true;
            }
        }
        return false;
    }

    public final boolean handleDrag(int x, int y) {
        if (scrollOffset != 0) {
            y += scrollOffset;
        } else if (scrollY != 0) {
            y += scrollY;
        }
        int total = children.size();

        for (int i = 0; i < total; i++) {
            Widget w = (Widget) children.elementAt(i);
            if (containsPoint(w, x, y) &&
                    w.handleDrag(x - w.x, y - w.y)) {
                return true;
            }
        }
        return false;
    }

    public boolean handlePress(int x, int y) {
        if (scrollOffset != 0) {
            y += scrollOffset;
        } else if (scrollY != 0) {
            y += scrollY;
        }
        int total = children.size();

        for (int i = 0; i < total; i++) {
            Widget w = (Widget) children.elementAt(i);
            if (containsPoint(w, x, y) &&
                    w.handlePress(x - w.x, y - w.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The left column and top row are inside, the right and bottom edges outside; a 10-wide child
     * at x=0 accepts x 0 to 9.
     */
    public static boolean containsPoint(Widget w, int px, int py) {
        return w.x <= px && w.y <= py && w.x + w.width > px && w.y + w.height > py;
    }

    public final int getChildCount() {
        return children.size();
    }

    /**
     * Removing a child before the focused one moves focusIndex down with it; removing the focused
     * child leaves no child focused.
     */
    public final void removeChild(Widget w) {
        int index = children.indexOf(w);
        children.removeElement(w);
        if (index >= 0 && index < focusIndex) {
            focusIndex--;
        } else if (index >= 0 && index == focusIndex) {
            focusIndex = -1;
        }
    }

    public final void clearChildren() {
        children.removeAllElements();
        focusIndex = -1;
    }

    /**
     * getChild returns null for an out-of-range focusIndex, which would throw here.
     */
    public boolean handleKeyRelease(int code) {
        if (focusIndex >= 0) {
            Widget w = getChild(focusIndex);
            if (w.handleKeyRelease(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The focused child gets the key first; only unconsumed UP or DOWN game actions move focus,
     * and a move triggers a repaint.
     */
    public boolean handleKey(int code) {
        // 先让焦点控件处理按键
        if (focusIndex >= 0) {
            Widget w = getChild(focusIndex);
            if (w.handleKey(code)) {
                return true;
            }
        }
        // 容器层用上下方向键切换焦点
        int action = toGameAction(code);
        if (action == Canvas.UP) {
            if (focusPrevious()) {
                requestRepaint();
                return true;
            }
        } else if (action == Canvas.DOWN) {
            if (focusNext()) {
                requestRepaint();
                return true;
            }
        }
        return false;
    }

    /**
     * A nested container has focus only when every ancestor has focus and has it as its focused
     * child; a root has focus only while attached to a canvas.
     */
    public boolean hasFocus() {
        if (parent != null) {
            return parent.hasFocus() && parent.getFocusedChild() == this;
        } else {
            return canvas != null;
        }
    }

    /**
     * Walks up parents; only the root's canvas field is consulted.
     */
    public ScreenCanvas getRoot() {
        if (parent != null) {
            return parent.getRoot();
        }
        return canvas;
    }

    /**
     * Returns the key code of the given game action.
     * This traverses the UI hierarchy upwards until it reaches the root Canvas.
     * 
     * @param gameAction The game action.
     * @return The key code, the argument itself if there is no canvas, or -1 on error.
     */
    public final int translateKeyCode(int gameAction) {
        // Only the root converts, through its Canvas; without a canvas the game action is returned
        // unchanged, and a platform exception yields -1.
        if (parent != null) {
            return parent.translateKeyCode(gameAction);
        } else {
            if (canvas == null) {
                return gameAction;
            }
            int rs;
            try {
                rs = canvas.getKeyCode(gameAction);
            } catch (Exception ex) {
                rs = -1;
            }
            return rs;
        }
    }

    /**
     * Retrieves the standard game action (e.g., UP, DOWN, FIRE) for a given key
     * code.
     * Traverses the UI hierarchy upwards to the root Canvas.
     * 
     * @param keyCode The raw key code.
     * @return The game action, the argument itself if there is no canvas, or -1 on error.
     */
    public final int toGameAction(int keyCode) {
        // Mirrors translateKeyCode: without a canvas the raw code is returned, so handleKey
        // compares raw codes to Canvas.UP and DOWN.
        if (parent != null) {
            return parent.toGameAction(keyCode);
        } else {
            if (canvas == null) {
                return keyCode;
            }
            int rs;
            try {
                rs = canvas.getGameAction(keyCode);
            } catch (Exception ex) {
                rs = -1;
            }
            return rs;
        }
    }

    public final int translateKey(int keyCode) {
        return this.toGameAction(keyCode);
    }

    public void draw(Graphics g) {
        // The translation is undone after painting so that the caller's Graphics origin is
        // unchanged.
        g.translate(0, -scrollY);

        // The transparent sentinel skips the background fill entirely.
        if (backgroundColor != TextUtil.resources.transparentColor) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
        }
        paintChildren(g);
        g.translate(0, scrollY);
    }

    /**
     * Requests go up to the root; the canvas repaints only while shown.
     */
    public void requestRepaint() {
        if (parent != null) {
            parent.requestRepaint();
        } else {
            if (canvas != null && canvas.isShown()) {
                canvas.repaint();
            }
        }
    }

    /**
     * Clamps the rectangle to this container's bounds, e.g. x=-5,w=20 becomes x=0,w=15, then
     * converts it to parent coordinates by adding this container's origin.
     */
    public final void repaintRect(int x, int y, int w, int h) {
        if (x < 0) {
            w += x;
            x = 0;
        }
        if (y < 0) {
            h += y;
            y = 0;
        }
        if (x + w > width) {
            w = width - x;
        }
        if (y + h > height) {
            h = height - y;
        }

        if (parent != null) {
            parent.repaintRect(this.x + x, this.y + y, w, h);
        } else if (canvas != null) {
            canvas.repaint(this.x + x, this.y + y, w, h);
        }
    }

    /**
     * Culling compares child bounds with the clip shifted down by scrollOffset, while drawing
     * shifts children up by the same amount, so both use one coordinate space.
     */
    public final synchronized void paintChildren(Graphics g) {
        int total = children.size();
        if (total > 0) {
            int clipX = g.getClipX();
            int clipY = g.getClipY() + this.scrollOffset;
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            int clipRX = clipX + clipW;
            int clipRY = clipY + clipH;

            int baseTranslateX = g.getTranslateX();
            int baseTranslateY = g.getTranslateY();

            Widget item = null;

            for (int i = 0; i < total; i++) {
                item = getChild(i);
                int ix = item.x;
                int iy = item.y;
                int iw = item.width;
                int ih = item.height;

                // Check visibility
                if (item.visible
                        && ix < clipRX && (ix + iw) > clipX
                        && iy < clipRY && (iy + ih) > clipY) {
                    // Render with mapped offset
                    g.clipRect(ix, iy - scrollOffset, iw, ih);
                    // Each child draws with its own origin at (0,0), clipped to its bounds.
                    g.translate(ix, iy - scrollOffset);
                    // Style Safeguard: reset state
                    g.setColor(0);
                    // Resets colour, stroke and font so that one child's settings never leak into
                    // the next.
                    g.setStrokeStyle(Graphics.SOLID);
                    g.setFont(Font.getDefaultFont());
                    try {
                        // A failing child is skipped; the translation and clip are still restored
                        // afterwards.
                        item.draw(g);
                    } catch (Exception e) {
                        // Errors of a single child are ignored
                    }
                    // Restore exactly
                    g.translate(baseTranslateX - g.getTranslateX(), baseTranslateY - g.getTranslateY());
                    // Restores the clip that was in effect on entry; clipY already includes
                    // scrollOffset, so it is removed again.
                    g.setClip(clipX, clipY - scrollOffset, clipW, clipH);
                }
            }
        }
    }

    /**
     * Returns the child widget that currently has input focus.
     * 
     * @return The focused Widget, or null if no child is focused.
     */
    public final Widget getFocusedChild() {
        return focusIndex < 0 ? null : getChild(focusIndex);
    }

    /**
     * Without focus it tries to focus the first interactive child; otherwise it forwards to the
     * focused child.
     */
    public void onSizeChanged() {
        if (focusIndex == -1) {
            focusFirstFocusable();
        } else {
            getChild(focusIndex).onSizeChanged();
        }
    }

    /**
     * Scans through the children and focuses the first interactive widget found.
     */
    public final void focusFirstFocusable() {
        for (int i = 0; i < children.size(); i++) {
            Widget w = getChild(i);
            if (w.isInteractive()) {
                setFocusIndex(i);
                break;
            }
        }
    }

    /**
     * Scans through the children in reverse and focuses the last interactive widget
     * found.
     */
    public final void focusLastFocusable() {
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget w = getChild(i);
            if (w.isInteractive()) {
                setFocusIndex(i);
                break;
            }
        }
    }

    /**
     * Out-of-range indexes are ignored. Index 0 is reprocessed even when already focused. The old
     * child is notified before the new one is checked, so it gets onStateChanged even if the
     * target is not interactive and focus stays put.
     */
    public synchronized void setFocusIndex(int idx) {
        int count = children.size();
        if (idx < 0 || idx >= count) {
            return;
        }
        if (idx != this.focusIndex || idx == 0) {
            if (focusIndex >= 0) {
                if (getChild(focusIndex) != null) {
                    getChild(focusIndex).onStateChanged();
                }
            }
            Widget w = getChild(idx);
            if (w.isInteractive()) {
                this.focusIndex = idx;
                w.onSizeChanged();
            }
        }
    }

    /**
     * A widget not in children gives indexOf -1, which setFocusIndex ignores.
     */
    public final synchronized void focusChild(Widget w) {
        setFocusIndex(children.indexOf(w));
    }

    /**
     * Moves the focus to the previous interactive child if possible.
     * @return True if the focus index was changed.
     */
    public final boolean focusPrevious() {
        int idx = findPreviousFocusable();
        if (idx != -1) {
            setFocusIndex(idx);
            return true;
        }
        return false;
    }

    /**
     * Finds the index of the first focusable widget before the current index.
     * @return The index of the previous interactive widget, or -1.
     */
    public final int findPreviousFocusable() {
        // With no focus (-1) or focus at the first child there is nothing before it.
        if (focusIndex < 1) {
            return -1;
        }
        for (int i = focusIndex - 1; i >= 0; i--) {
            if (getChild(i).isInteractive()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the focus to the next interactive child if possible.
     * @return True if the focus index was changed.
     */
    public final boolean focusNext() {
        int idx = findNextFocusable();
        if (idx != -1) {
            setFocusIndex(idx);
            return true;
        }
        return false;
    }

    /**
     * Finds the index of the first focusable widget after the current index.
     * @return The index of the next interactive widget, or -1.
     */
    public final int findNextFocusable() {
        int total = children.size();
        // When focusIndex is -1 the scan starts at index 0.
        if (focusIndex >= total - 1) {
            return -1;
        }
        for (int i = focusIndex + 1; i < total; i++) {
            Widget w = getChild(i);
            if (w.isInteractive()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A container counts as interactive only if it is itself selectable, visible and enabled and
     * at least one child is interactive; an empty container never is.
     */
    public boolean isInteractive() {
        if (selectable && visible && enabled) {
            int total = getChildCount();
            for (int i = 0; i < total; i++) {
                if (getChild(i).isInteractive()) {
                    return true;
                }
            }
        }
        return false;
    }
}
