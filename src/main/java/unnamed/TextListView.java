/*
 * Drop-down list of ScrollLabel rows attached to an InputField editor. setItems rebuilds the rows
 * through reset and appendItem; once a sixth row is added, a SliderBar appears and the visible
 * height stays at five rows, and the list moves above the editor if it would reach the screen
 * bottom. handleKey moves focus with up and down, scrolls the view and copies the focused text
 * into the editor; select commits a row. onSizeChanged saves the editor text on opening, and
 * onStateChanged closes the list, restoring that text when nothing was chosen and commitOnClose is
 * set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextListView extends ComponentContainer {

    /**
     * Running layout position; after layout it holds the total content height plus one and is the
     * divisor for thumb size and position.
     */
    private int cursorY = 2;

    /**
     * Set when the fifth row is added so the next row builds the scroll bar.
     */
    private boolean scrollBarPending = false;

    public SliderBar scrollBar = null;

    public InputField editor;

    public String currentText;

    private boolean itemChosen = false;

    public boolean commitOnClose = false;

    private int itemStyle = TextUtil.resources.itemStyle;

    public boolean atBottom = true;

    public boolean widthExpandable = false;

    private int lastOffset = 0;

    public int highlightColor = 0xEBEAEA;

    public final boolean hasFocus() {
        return selectable;
    }

    /**
     * Every key is consumed while the list is shown and selectable; false is returned only when
     * hidden, or for down on an empty list.
     */
    public final boolean handleKey(int code) {
        if (visible && selectable) {
            // Select copies the focused row into the editor and closes through onStateChanged;
            // itemChosen keeps that call from restoring the saved text.
            if (code == TextUtil.resources.selectKey && focusIndex != -1) {
                itemChosen = true;
                ScrollLabel sel = (ScrollLabel) getFocusedChild();
                if (sel != null) {
                    String val = sel.text;
                    if (editor != null) {
                        editor.setText(val);
                        onStateChanged();
                        scrollY = 0;
                        editor.listShown = false;
                        editor.update(true, false, editor.getText());
                        if (canvas.listener != null) {
                            canvas.listener.invoke(canvas, -101);
                        }
                    }
                }
                return true;
            }
            if (code == TextUtil.resources.backKey) {
                if (editor != null && commitOnClose) {
                    onStateChanged();
                    selectable = false;
                    scrollY = 0;
                    requestRepaint();
                }
                return true;
            }
            // Digit key codes 0x30 to 0x39 never move the list, even when toGameAction maps them
            // to up or down.
            boolean isDigit = code >= 0x30 && code <= 0x39;
            int action = toGameAction(code);
            if (action == Canvas.UP && !isDigit) {
                ScrollLabel prev = (ScrollLabel) getFocusedChild();
                if (prev != null && focusIndex != 0) {
                    prev.stopScrolling();
                }
                if (focusPrevious()) {
                    ScrollLabel next = (ScrollLabel) getFocusedChild();
                    next.startScrolling();
                    if (next.y < scrollY) {
                        scrollY = next.y;
                        if (scrollBar != null) {
                            // Thumb position scales scrollY over the track, which is bar height
                            // minus both end widths: track 89, scrollY 40, cursorY 122 gives
                            // 89*40/122 = 29.
                            scrollBar.thumbPos = (scrollBar.height - (scrollBar.width << 1)) * scrollY / cursorY;
                        }
                    }
                    if (next != null && editor != null) {
                        editor.setText(next.text);
                    }
                } else {
                    // At the top row, up closes the list only when commitOnClose is set; otherwise
                    // the key is consumed with no repaint.
                    if (!commitOnClose) {
                        return true;
                    }
                    onStateChanged();
                    selectable = false;
                }
                requestRepaint();
                return true;
            }
            if (action == Canvas.DOWN && !isDigit) {
                ScrollLabel prevItem = (ScrollLabel) getFocusedChild();
                if (prevItem != null && focusIndex != children.size() - 1) {
                    prevItem.stopScrolling();
                }
                if (focusNext()) {
                    ScrollLabel nextItem = (ScrollLabel) getFocusedChild();
                    nextItem.startScrolling();
                    // Scrolls just far enough that the new row's bottom meets the visible bottom
                    // edge.
                    if (nextItem.y + nextItem.height > height + scrollY) {
                        scrollY = nextItem.y + nextItem.height - height;
                        if (scrollBar != null) {
                            scrollBar.thumbPos = 1 + (scrollBar.height - (scrollBar.width << 1)) * scrollY / cursorY;
                        }
                    }
                    if (nextItem != null && editor != null) {
                        editor.setText(nextItem.text);
                    }
                    requestRepaint();
                }
                if (children.size() == 0)
                    return false;
                return true;
            }
            return true;
        }
        return false;
    }

    public final boolean handleKeyRelease(int keyCode) {
        return true;
    }

    public final void draw(Graphics g) {
        // Children and scroll bar draw in local coordinates after the translate; the translate is
        // undone at the end.
        g.clipRect(x, y, width, height);
        g.translate(x, y);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        super.draw(g);
        if (scrollBar != null) {
            scrollBar.draw(g);
        }
        TextUtil.drawBorder(g, 0, 0, 0, width, height);
        g.translate(-x, -y);
    }

    public final void requestRepaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    private void reset() {
        // Follow the scroll offset of the screen content since the last layout.
        int lastScreenY = canvas.container.scrollY;
        // The whole current offset is subtracted whenever it differs from the recorded one;
        // onStateChanged zeroes the record, so the next rebuild after closing shifts again.
        if (lastOffset != lastScreenY) {
            y -= lastScreenY;
            lastOffset = lastScreenY;
        }
        cursorY = 2;
        height = 0;
        scrollY = 0;
        scrollBar = null;
        scrollBarPending = false;
        children.removeAllElements();
    }

    private void appendItem(String text) {
        // Each row starts one pixel up and the step back at the end cancels it, so rows sit
        // label.height apart with bounds two pixels taller, overlapping their borders.
        cursorY--;
        ScrollLabel label = new ScrollLabel(text, true);
        label.setState(itemStyle);
        label.focusFillColor = 0x66FF;
        label.focusLabelTextColor = highlightColor;
        // Widens leftward so the right edge stays put: the list becomes label width plus 4.
        if (label.width > width && widthExpandable) {
            x -= label.width - width;
            x -= 4;
            width = label.width + 4;
        }
        int count = getChildCount();
        label.setBounds(3, cursorY, width - 2, label.height + 2);
        // Only the first five rows set height: with 20-pixel labels height is 20*n+1, so 101 after
        // five. Later rows keep it and shrink the thumb: track 89, cursorY 121 gives 89*101/121+1
        // = 75.
        if (count > 4) {
            if (scrollBarPending) {
                createScrollBar();
            }
            // Relies on the scroll bar built when the fifth item is added; scrollBarPending is set
            // on the fifth and cleared once the bar exists.
            label.setBounds(1, cursorY, width - scrollBar.width - 2, label.height + 2);
            cursorY += label.height;
            scrollBar.thumbLength = (scrollBar.height - (scrollBar.width << 1)) * height / cursorY + 1;
        } else {
            if (count == 4) {
                scrollBarPending = true;
            }
            cursorY += label.height;
            height = cursorY;
        }
        cursorY++;
        addChild(label);
        // Rebuilding clears focus; the next up or down key starts the selection.
        focusIndex = -1;
        if (editor != null && editor.autoComplete) {
            editor.listShown = true;
        }
    }

    /**
     * Synchronized so a rebuild is not interleaved with another call that rebuilds the rows.
     */
    public final synchronized void setItems(Vector items) {
        reset();
        if (items == null || items.size() == 0) {
            visible = false;
            requestRepaint();
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            appendItem((String) items.elementAt(i));
        }
        if (editor != null && canvas != null) {
            // Open the list above the editor when it would run past the bottom of the screen.
            atBottom = y + height - (canvas.container.y + canvas.container.height) <= -4;
            if (!atBottom) {
                y -= height;
                y -= editor.height;
            }
        }
        visible = true;
        requestRepaint();
    }

    private void createScrollBar() {
        // Bar width is one thirty-second of list width, inside the 1-pixel border, spanning the
        // five-row height.
        scrollBar = new SliderBar(null, width >> 5);
        scrollBar.setBounds(width - scrollBar.width - 1, 1, scrollBar.width, height - 2);
        scrollBar.thumbPos = 0;
        // Rows already added are narrowed to leave room for the bar.
        for (int i = 0; i < getChildCount(); i++) {
            ScrollLabel sl = (ScrollLabel) children.elementAt(i);
            sl.width = width - scrollBar.width - 2;
        }
        scrollBarPending = false;
    }

    public final void onSizeChanged() {
        super.onSizeChanged();
        itemChosen = false;
        // Saves the editor text so a close without a choice can restore it.
        currentText = editor != null ? editor.getText() : "";
        ScrollLabel selected = (ScrollLabel) getFocusedChild();
        if (selected != null) {
            selected.startScrolling();
        }
        if (selected != null && editor != null) {
            editor.setText(selected.text);
        }
    }

    public final void onStateChanged() {
        ScrollLabel lastChild = (ScrollLabel) getFocusedChild();
        if (lastChild != null) {
            lastChild.stopScrolling();
        }
        focusIndex = -1;
        // The saved text is put back only when no row was chosen and commitOnClose is set;
        // otherwise the editor keeps the last focused text.
        if (!itemChosen && editor != null && commitOnClose) {
            editor.setText(currentText);
        }
        selectable = false;
        currentText = null;
        lastOffset = 0;
    }
}
