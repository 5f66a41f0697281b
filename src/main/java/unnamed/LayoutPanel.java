package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A panel that automatically arranges child MenuItem components vertically,
 * expanding its width as children are added. Its bottom edge stays at the
 * given y. Supports two modes:
 *   - NORMAL: the given x is the left edge, the panel grows rightward
 *   - REVERSED: the given x is the right edge, the panel grows leftward
 */
public final class LayoutPanel extends FramePanel {

    public static byte MODE_NORMAL   = 0;
    public static byte MODE_REVERSED = 1;

    private byte mode;
    private int lastHeight = -1;

    public LayoutPanel(byte mode, int x, int y) {
        super();
        new Vector();
        this.mode = mode;
        // At this point width is still its default value, so the reversed-mode offset subtracts
        // whatever the superclass set.
        this.x = (mode == MODE_REVERSED) ? x - width : x;
        this.y = y;
        this.width = 0;
        this.height = topHeight + bottomHeight;
        // The bottom edge stays at the given y, so the top is moved up by the frame height.
        this.y -= height;
    }

    /**
     * Dynamically measures and repositions children.
     * In REVERSED mode, shifts x right by width before measuring.
     */
    private void measureChildren() {
        // In reversed mode x is moved back to the right edge while width changes, then recomputed
        // at the end so that right edge stays fixed.
        if (mode == MODE_REVERSED) x += width;

        // Phase 1: find max content width
        for (int i = 0; i < getChildCount(); i++) {
            Widget item = getChild(i);
            if (item instanceof MenuItem) {
                MenuItem mi = (MenuItem) item;
                int required = mi.getPreferredWidth() + leftWidth + rightWidth;
                // The width only ever grows here; it never shrinks when items get narrower.
                if (required > width) width = required;
            }
        }

        // Phase 2: apply uniform width
        for (int i = 0; i < getChildCount(); i++) {
            Widget item = getChild(i);
            if (item instanceof MenuItem) {
                MenuItem mi = (MenuItem) item;
                mi.width = width - leftWidth - rightWidth;
            }
        }

        if (mode == MODE_REVERSED) x -= width;
    }

    public final void draw(Graphics g) {
        // Hidden or disabled panels skip measuring as well as painting.
        if (!visible || !enabled) return;

        measureChildren();

        // Children are drawn relative to the panel origin; the translate is undone so the caller's
        // origin is restored.
        g.translate(x, y);
        paint(g);
        super.draw(g);
        g.translate(-x, -y);
    }

    public final void onChange(int param) {
        hide();
        // Hides itself before notifying the owner.
        if (canvas != null) canvas.listener.invoke(canvas, param);
    }

    // ---- Item management ----

    /**
     * Adds a text item. If the item is wider than the current panel width,
     * expands the panel and widens all previous items.
     */
    public final void addText(String text, int id) {
        if (mode == MODE_REVERSED) x += width;
        // The bottom border is removed while the item is placed, then added back, so items stack
        // directly above the previous one.
        height -= bottomHeight;

        MenuItem item = new MenuItem(text, id, 1);
        item.x = leftWidth;
        item.y = height;
        lastHeight = item.height;
        // Growth goes upward: y rises by the item height to keep the bottom edge fixed.
        y -= item.height;
        height += item.height;

        int contentWidth = item.width + leftWidth + rightWidth;
        if (contentWidth > width) {
            width = contentWidth;
            for (int i = 0; i < children.size(); i++) {
                // The cast assumes every existing child is a MenuItem.
                MenuItem prev = (MenuItem) getChild(i);
                prev.width = width - leftWidth - rightWidth;
            }
        } else {
            item.width = width - leftWidth - rightWidth;
        }

        addChild(item);
        if (mode == MODE_REVERSED) x -= width;
        height += bottomHeight;
    }

    // ---- Selection ----

    public final void setOption(int index, boolean enabled) {
        if (index < 0 || index >= getChildCount()) return;

        Widget item = getChild(index);
        if (item instanceof MenuItem) {
            // Nothing is redone when the state would not change.
            if (enabled == item.enabled) return;
            ((MenuItem) item).setEnabled(enabled);
        }
        relayout();
    }

    // ---- Layout ----

    private void relayout() {
        // Restores the bottom edge into y, so after heights are rebuilt the top can be moved back
        // up.
        y += height;
        height = topHeight + bottomHeight;

        for (int i = 0; i < getChildCount(); i++) {
            Widget item = getChild(i);
            if (item instanceof MenuItem) {
                MenuItem mi = (MenuItem) item;
                if (mi.enabled) {
                    height -= bottomHeight;
                    mi.y = height;
                    // Every shown item is given the height of the item added last, so items are
                    // assumed to share one height.
                    mi.height = lastHeight;
                    mi.setVisible(true);
                    mi.selectable = true;
                    height += mi.height;
                    height += bottomHeight;
                } else {
                    // Hidden items take no space and cannot be selected.
                    mi.height = 0;
                    mi.setVisible(false);
                    mi.selectable = false;
                }
            }
        }

        onSizeChanged();
        y -= height;
        requestRepaint();
    }
}
