/*
 * Vertical scroll bar widget: a square up button at the top, a square down button at the bottom
 * (both width pixels tall), and a thumb starting width + thumbPos pixels down. A press records its
 * y. Later drags and releases compare their y with that point, or with the thumb centre, and send
 * the parent a DOWN or UP key code.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SliderBar extends Widget {

    public int trackWidth;
    public int thumbLength;
    public int thumbPos;
    /**
     * y of the recorded press, or -1 when none. Values of 0 or below count as no press.
     */
    private int relPos = -1;

    public SliderBar(ComponentContainer owner, int size) {
        width = size;
        parent = owner;
        selectable = false;
    }

    /**
     * Does not assign parent. While parent is null, draw translates to x, y itself.
     */
    public SliderBar(Widget owner, int size, int trackWidth) {
        width = size;
        selectable = false;
        this.trackWidth = trackWidth;
    }

    public boolean handlePress(int px, int py) {
        relPos = py;
        return false;
    }

    public boolean handleRelease(int px, int py) {
        if (relPos > 0) {
            // A release where the press was goes by the side of the thumb centre, as in handleDrag.
            if (py > relPos || py == relPos && py > width + thumbPos + (thumbLength / 2)) {
                parent.handleKey(parent.getRoot()
                        .getKeyCode(Canvas.DOWN));
                return true;
            }
            parent.handleKey(parent.getRoot()
                    .getKeyCode(Canvas.UP));
            return true;
        }
        // With no press recorded, the release y becomes the reference point.
        relPos = py;
        return false;
    }

    public boolean handleDrag(int px, int py) {
        if (relPos > 0) {
            if (py > relPos) {
                parent.handleKey(parent.getRoot()
                        .getKeyCode(Canvas.DOWN));
                return true;
            }
            if (py < relPos) {
                parent.handleKey(parent.getRoot()
                        .getKeyCode(Canvas.UP));
                return true;
            }
            // These thumb-centre checks are reached only when py == relPos, which is the one
            // case the two checks above let through.
            if (py > width + thumbPos + (thumbLength / 2)) {
                parent.handleKey(parent.getRoot()
                        .getKeyCode(Canvas.DOWN));
                return true;
            }
            if (py < width + thumbPos + (thumbLength / 2)) {
                parent.handleKey(parent.getRoot()
                        .getKeyCode(Canvas.UP));
                return true;
            }
        }
        // Reached with no press recorded, or when py equals both the press y and the thumb centre.
        relPos = -1;
        return false;
    }

    public void draw(Graphics g) {
        int bgColor = 0xe1 << 16 | 0xe1 << 8 | 0xe4;
        if (parent == null) {
            g.translate(x, y);
        }
        g.setColor(bgColor);
        g.fillRect(0, 0, width, height);

        int center = width >> 1;
        // Arrow unit is one eighth of the width and at least 1. Width 16 gives 2, so each arrow
        // spans 8 pixels centred on the button.
        int arrowWidth = width >> 3;
        if (arrowWidth <= 0) {
            arrowWidth = 1;
        }
        drawBeveledBox(g, 0, 0, width, width); // up button
        drawHatch(g, center - arrowWidth * 2, center + arrowWidth, arrowWidth * 4,
        		true);
        // thumb height, clipped so it stays above the down button
        int th = thumbLength + 1;
        // Clipped so the thumb ends where the down button starts. With height 100, width 10,
        // thumbPos 60 and thumbLength 40, th is first 41, then becomes 100 - 60 - 20 = 20.
        if (th + thumbPos + width + width > height) {
            th = height - thumbPos - width - width;
        }
        drawBeveledBox(g, 0, width + thumbPos, width, th); // track "thumb"
        int bottomY = height - width;
        drawBeveledBox(g, 0, bottomY, width, width); // down button
        drawHatch(g, center - arrowWidth * 2, bottomY + center - arrowWidth,
                arrowWidth * 4, false);
        if (parent == null) {
            g.translate(-x, -y);
        }
    }

    /**
     * Fills the box, draws a dark edge on the bottom and right, then one pixel in draws a white
     * top and left and a grey bottom and right.
     */
    private void drawBeveledBox(Graphics g, int x, int y, int w, int h) {
        final int bgColor = 0xd4 << 16 | 0xd0 << 8 | 0xc8;
        final int bgColorDarkBorder = 0x40 << 16 | 0x40 << 8 | 0x40;
        final int bgColorLightBorder = 0x80 << 16 | 0x80 << 8 | 0x80;
        final int bgColorLight = 0xff << 16 | 0xff << 8 | 0xff;

        int ox = x;
        int oy = y;
        int ex = ox + w - 1;
        int ey = oy + h - 1;

        g.setColor(bgColor);
        g.fillRect(x, y, w, h);
        g.setColor(bgColorDarkBorder);
        g.drawLine(ox, ey, ex, ey);
        g.drawLine(ex, oy, ex, ey);
        ++ox;
        ++oy;
        --ex;
        --ey;
        g.setColor(bgColorLight);
        g.drawLine(ox, oy, ex, oy);
        g.drawLine(ox, oy, ox, ey);
        g.setColor(bgColorLightBorder);
        g.drawLine(ex, oy, ex, ey);
        g.drawLine(ox, ey, ex, ey);

        // Overwritten on every call, so after draw it holds the down button's height, which is
        // width.
        trackWidth = h;
    }

    private static void drawHatch(Graphics g, int x, int y, int width,
            boolean up) {
        int slope = up ? -1 : 1;
        if (up) {
            y -= 1;
        }
        g.setColor(0);
        // Lines shrink by 2 and shift 1 right each step, stepping y up or down. Width 8 draws
        // lines of 7, 5, 3 and 1 pixels, forming a triangle.
        for (int i = width - 1; i > 0; i -= 2) {
            g.drawLine(x, y, x + i, y);
            ++x;
            y += slope;
        }
    }
}
