/*
 * Shows a modal, framed panel over a ScreenCanvas and routes keys while it is open. The frame is
 * either a plain filled rectangle with a one-pixel outline, or eight images: four corners, plus
 * four edges tiled between them. show() and hide() flip visibility, lock or unlock the root's
 * input, and move the canvas soft keys to leftKey/rightKey or back. Every key press and release is
 * consumed, so nothing beneath the panel reacts while it has focus. requestRepaint redraws the
 * whole canvas once after a visibility change, and afterwards only the panel's own bounds.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FramePanel extends ComponentContainer {
    /**
     * Decides whether the panel's soft keys are installed on the canvas; when false the canvas
     * gets -1 for both keys.
     */
    public boolean inputEnabled = true;
    /**
     * A key code of -1 means no soft key; the code is handed to canvas.setCommandKeys on show and
     * when input is re-enabled.
     */
    public int leftKey;
    public int rightKey;
    public Command leftCommand;
    public Command rightCommand;
    public Command defaultLeftCommand = TextUtil.createLeftCommand(3);
    /**
     * Set by show() and hide() so the next requestRepaint redraws the full canvas instead of just
     * the panel rectangle, then cleared there.
     */
    public boolean needsRepaint = true;
    public Image topLeftImage;
    public Image topRightImage;
    public Image bottomLeftImage;
    public Image bottomRightImage;
    public Image topImage;
    public Image leftImage;
    public Image bottomImage;
    public Image rightImage;
    /**
     * Frame sizes are image dimensions cast to byte, so they only hold true values up to 127
     * pixels.
     */
    public byte topLeftWidth;
    public byte topLeftHeight;
    public byte topRightWidth;
    public byte topRightHeight;
    public byte bottomLeftWidth;
    public byte bottomLeftHeight;
    public byte bottomRightHeight;
    public byte topHeight;
    public byte leftWidth;
    public byte bottomWidth;
    public byte bottomHeight;
    public byte rightWidth;
    public byte rightHeight;
    public int frameFillColor;

    /**
     * Starts hidden with no soft keys; show() must be called before it draws or takes keys.
     */
    public FramePanel() {
        this.visible = false;
        this.leftKey = -1;
        this.rightKey = -1;
        // The plain frame treats every edge and corner as one pixel wide, and fills with the
        // theme's frame colour.
        if (TextUtil.resources.simpleFrame) {
            this.topLeftWidth = 1;
            this.topLeftHeight = 1;
            this.topRightWidth = 1;
            this.topRightHeight = 1;
            this.bottomLeftWidth = 1;
            this.bottomLeftHeight = 1;
            this.bottomRightHeight = 1;
            this.topHeight = 1;
            this.leftWidth = 1;
            this.bottomWidth = 1;
            this.bottomHeight = 1;
            this.rightWidth = 1;
            this.rightHeight = 1;
            this.frameFillColor = TextUtil.resources.frameColor;
        } else {
            // The images must all load, because their widths and heights are read right after with
            // no null check.
            this.topLeftImage = ImageRegistry.loadImage(TextUtil.imageIds.frameTopLeft);
            this.topRightImage = ImageRegistry.loadImage(TextUtil.imageIds.frameTopRight);
            this.bottomLeftImage = ImageRegistry.loadImage(TextUtil.imageIds.frameBottomLeft);
            this.bottomRightImage = ImageRegistry.loadImage(TextUtil.imageIds.frameBottomRight);
            this.topImage = ImageRegistry.loadImage(TextUtil.imageIds.frameTop);
            this.leftImage = ImageRegistry.loadImage(TextUtil.imageIds.frameLeft);
            this.bottomImage = ImageRegistry.loadImage(TextUtil.imageIds.frameBottom);
            this.rightImage = ImageRegistry.loadImage(TextUtil.imageIds.frameRight);
            Math.max(this.topLeftImage.getWidth(), this.topLeftImage.getHeight());
            this.topLeftWidth = (byte) this.topLeftImage.getWidth();
            this.topLeftHeight = (byte) this.topLeftImage.getHeight();
            this.topRightWidth = (byte) this.topRightImage.getWidth();
            this.topRightHeight = (byte) this.topRightImage.getHeight();
            this.bottomLeftWidth = (byte) this.bottomLeftImage.getWidth();
            this.bottomLeftHeight = (byte) this.bottomLeftImage.getHeight();
            this.bottomRightImage.getWidth();
            this.bottomRightHeight = (byte) this.bottomRightImage.getHeight();
            this.topImage.getWidth();
            this.topHeight = (byte) this.topImage.getHeight();
            this.leftWidth = (byte) this.leftImage.getWidth();
            this.leftImage.getHeight();
            this.bottomWidth = (byte) this.bottomImage.getWidth();
            this.bottomHeight = (byte) this.bottomImage.getHeight();
            this.rightWidth = (byte) this.rightImage.getWidth();
            this.rightHeight = (byte) this.rightImage.getHeight();
            // The image frame fills its interior with white (0xFFFFFF).
            this.frameFillColor = 16777215;
        }
    }

    /**
     * Stores the key and builds its command; a key of -1 gives a null command. The canvas only
     * sees the key on the next show() or setInputEnabled(true).
     */
    public final void setLeftKey(int keyCode) {
        this.leftKey = keyCode;
        this.leftCommand = TextUtil.createLeftCommand(keyCode);
    }

    public final void setRightKey(int keyCode) {
        this.rightKey = keyCode;
        this.rightCommand = TextUtil.createRightCommand(keyCode);
    }

    /**
     * The early return stops repeated calls from reinstalling or clearing the canvas soft keys
     * again.
     */
    public final void setInputEnabled(boolean inputEnabled) {
        if (this.inputEnabled == inputEnabled) {
            return;
        }
        this.inputEnabled = inputEnabled;
        if (this.canvas != null) {
            if (this.inputEnabled) {
                this.canvas.setCommandKeys(this.leftKey, this.rightKey);
            } else {
                this.canvas.setCommandKeys(-1, -1);
            }
        }
    }

    public final boolean hasFocus() {
        return true;
    }

    /**
     * Key 36 on either side acts as a close key: pressing the matching left soft key or back key
     * hides the panel.
     */
    public boolean handleKey(int keyCode) {
        if (keyCode == TextUtil.resources.softKeyLeft && this.leftKey == 36) {
            this.hide();
            return true;
        }
        if (keyCode == TextUtil.resources.backKey && this.rightKey == 36) {
            this.hide();
            return true;
        }
        // Focus wrapping only runs when no child consumed the key. The method returns true even
        // then, so the key never reaches the screen below.
        if (!super.handleKey(keyCode)) {
            // wrap focus around at the first and last child
            int dir = this.toGameAction(keyCode);
            // UP at the first child jumps to the last, and DOWN at the last child
            // jumps to the first.
            if (dir == Canvas.UP && super.focusIndex == 0) {
                this.setFocusIndex(super.children.size() - 1);
                this.requestRepaint();
            } else if (dir == Canvas.DOWN && super.focusIndex == super.children.size() - 1) {
                this.setFocusIndex(0);
                this.requestRepaint();
            }
        }
        return true;
    }

    /**
     * Releases are passed to the children but are always reported as handled.
     */
    public final boolean handleKeyRelease(int keyCode) {
        super.handleKeyRelease(keyCode);
        return true;
    }

    /**
     * Does nothing when already hidden. Otherwise it unlocks the root's input, restores the
     * canvas's own commands and forces a full repaint, so the area the panel covered is redrawn.
     */
    public void hide() {
        if (!super.visible) {
            return;
        }
        ScreenCanvas root = this.getRoot();
        if (root != null) {
            root.inputLocked = false;
        }
        this.needsRepaint = true;
        super.visible = false;
        if (this.canvas != null) {
            this.canvas.restoreCommands();
        }
        this.requestRepaint();
    }

    /**
     * Mirror of hide(): it locks the root's input so only this panel receives keys, and installs
     * its soft keys.
     */
    public void show() {
        if (super.visible) {
            return;
        }
        ScreenCanvas root = this.getRoot();
        if (root != null) {
            root.inputLocked = true;
        }
        this.needsRepaint = true;
        super.visible = true;
        if (this.canvas != null) {
            this.canvas.setCommandKeys(this.leftKey, this.rightKey);
        }
        this.requestRepaint();
    }

    public final void toggle() {
        if (super.visible) {
            this.hide();
        } else {
            this.show();
        }
    }

    public final boolean isVisible() {
        return super.visible;
    }

    public final ScreenCanvas getRoot() {
        return this.canvas;
    }

    /**
     * With no canvas attached nothing is repainted. After show/hide the whole screen is repainted
     * once; later calls repaint only x, y, width, height.
     */
    public final void requestRepaint() {
        if (this.canvas == null) {
            return;
        }
        if (this.needsRepaint) {
            this.canvas.repaint();
            this.needsRepaint = false;
            return;
        }
        this.canvas.repaint(super.x, super.y, super.width, super.height);
    }

    public void onChange(int reason) {
    }

    /**
     * Draws in local coordinates with the frame's top-left at (0, 0).
     */
    public final void paint(Graphics g) {
        if (TextUtil.resources.simpleFrame) {
            g.setColor(this.frameFillColor);
            g.fillRect(0, 0, super.width, super.height);
            g.setColor(TextUtil.resources.frameColor);
            g.drawRect(0, 0, super.width, super.height);
        } else {
            g.setColor(this.frameFillColor);
            int contentTop = this.topLeftHeight;
            // The fill starts one row above the bottom of the top corner and is two rows taller
            // than the gap, so it overlaps each edge by a pixel. With height 100 and 10-pixel
            // corners it covers rows 9 to 90.
            g.fillRect(0, contentTop - 1, super.width, super.height - contentTop - this.bottomLeftHeight + 2);
            // The tiling loops narrow the clip on every pass, so the caller's clip is saved and
            // restored before the corners are drawn.
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipW = g.getClipWidth();
            int oldClipH = g.getClipHeight();
            int innerWidth = super.width - this.topLeftWidth - this.topRightWidth;
            int innerHeight = super.height - this.topLeftHeight - this.bottomLeftHeight;
            // tile the top and bottom edges
            int i = this.bottomLeftWidth;
            // Tiles step by bottomWidth; top tiles share the same x values. The clip keeps tiles
            // out of the corners, and anchor 36 (BOTTOM|LEFT) hangs the bottom tile up from the
            // bottom edge.
            while (i < super.width - this.bottomLeftWidth) {
                g.setClip(this.topLeftWidth, 0, innerWidth, this.topHeight);
                g.drawImage(this.topImage, i, 0, 20);
                g.setClip(this.bottomLeftWidth, super.height - this.bottomHeight, innerWidth, this.bottomHeight);
                g.drawImage(this.bottomImage, i, super.height, 36);
                i += this.bottomWidth;
            }
            // tile the left and right edges
            i = this.topRightHeight;
            // Vertical tiles step by rightHeight; anchor 24 (TOP|RIGHT) pins each right tile to
            // the right edge.
            while (i < super.height - this.bottomRightHeight) {
                g.setClip(0, this.topLeftHeight, this.topLeftWidth, innerHeight);
                g.drawImage(this.leftImage, 0, i, 20);
                g.setClip(super.width - this.topRightWidth, this.topRightHeight, this.topRightWidth, innerHeight);
                g.drawImage(this.rightImage, super.width, i, 24);
                i += this.rightHeight;
            }
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
            // Corners are drawn last, with the full clip, so they cover the ends of the edge
            // tiles. Each anchor pins a corner to its own corner of the panel.
            g.drawImage(this.topLeftImage, 0, 0, 20);
            g.drawImage(this.topRightImage, super.width, 0, 24);
            g.drawImage(this.bottomLeftImage, 0, super.height, 36);
            g.drawImage(this.bottomRightImage, super.width, super.height, 40);
        }
    }
}
