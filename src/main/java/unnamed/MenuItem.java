/*
 * Draws one selectable menu row and passes its index to a parent FramePanel when it is chosen.
 * With sizeMode 0 the row spans the screen and shows an arrow. Otherwise the row fits its label,
 * and setState keeps that fit when the font changes. draw picks the background and text colour
 * from focus, enabled and the colour fields; -1 in focusColor or normalColor means a shared image
 * is tiled instead. handlePress, and handleKey on the select key, both call the parent's onChange
 * with itemIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem extends ComponentContainer {
    public String label;
    private int itemIndex;
    private int fontIndex;
    private static Image tileImage;
    private static Image bgImage;
    private int padding;
    private boolean showArrow;
    private int sizeMode;
    private int selectedColor;
    private boolean selected;
    public int focusColor;
    public int focusTextColor;
    public int normalColor;
    public int normalTextColor;

    public MenuItem(int labelId, int index) {
        // Looks the label up by id in UiLabels.softKeyLabels and uses sizeMode 0, so the row spans
        // the screen.
        this(UiLabels.softKeyLabels[labelId], index, 0);
    }

    public MenuItem(String label, int index, int sizeMode) {
        this.itemIndex = -1;
        this.fontIndex = TextUtil.resources.defaultFontId;
        this.padding = 4;
        this.showArrow = false;
        this.selectedColor = 0xf4ece;
        this.selected = false;
        this.focusColor = TextUtil.resources.focusColor;
        this.focusTextColor = TextUtil.resources.focusTextColor;
        this.normalColor = TextUtil.resources.normalColor;
        this.normalTextColor = TextUtil.resources.textColor;
        this.sizeMode = sizeMode;
        this.label = label;
        this.itemIndex = index;

        // Both images are static and are loaded together on the first construction only; a null
        // tileImage stands for both.
        if (tileImage == null) {
            tileImage = ImageRegistry.loadImage(TextUtil.imageIds.tileImageId);
            bgImage = ImageRegistry.loadImage(TextUtil.imageIds.bgImageId);
        }

        if (this.sizeMode == 0) {
            this.width = TextUtil.resources.screenWidth;
            this.height = TextUtil.resources.lineHeight;
            this.showArrow = true;
        } else {
            // Fits the label with padding on both sides; for example, a 40-pixel label with
            // padding 4 gives width 48.
            this.width = TextUtil.getFont(this.fontIndex).stringWidth(this.label) + this.padding * 2;
            this.height = TextUtil.resources.lineHeight;
            this.showArrow = false;
        }
    }

    public final int getPreferredWidth() {
        // Measures with the current font whatever the sizeMode, so a sizeMode 0 row still reports
        // its label width rather than the screen width.
        return TextUtil.getFont(this.fontIndex).stringWidth(this.label) + this.padding * 2;
    }

    public final void setState(int fontIndex) {
        this.fontIndex = fontIndex;
        // A sizeMode 0 row keeps the screen width; only fitted rows are resized to the new font.
        if (this.sizeMode != 0) {
            this.width = TextUtil.getFont(this.fontIndex).stringWidth(this.label) + this.padding * 2;
        }
    }

    public final void draw(Graphics g) {
        g.setFont(TextUtil.getFont(this.fontIndex));
        int i;
        if (super.enabled) {
            if (this.hasFocus()) {
                if (this.focusColor != -1) {
                    g.setColor(this.focusColor);
                    g.fillRect(0, 0, this.width, this.height);
                    g.setColor(this.focusTextColor);
                } else {
                    // Tiles the image from left to right until the row is covered, so the last
                    // tile may run past width. Anchor 20 is TOP|LEFT.
                    for (i = 0; i < this.width; i += tileImage.getWidth()) {
                        g.drawImage(tileImage, i, 0, 20);
                    }
                    g.setColor(0xffffff);
                }
                if (this.showArrow) {
                    // Anchor 24 (TOP|RIGHT) puts the arrow's right edge padding pixels before the
                    // row's end. The shift binds looser than the minus, so y is (height -
                    // fontHeight) / 2; for example, (20 - 14) >> 1 = 3.
                    g.drawString(">", this.width - this.padding, this.height - TextUtil.getFont(this.fontIndex).getHeight() >> 1, 24);
                }
            } else {
                // A value of -1 means no fill colour: the row is tiled with bgImage, and the text
                // is selectedColor when selected and black otherwise.
                if (this.normalColor == -1) {
                    for (i = 0; i < this.width; i += bgImage.getWidth()) {
                        g.drawImage(bgImage, i, 0, 20);
                    }
                    if (this.selected) {
                        g.setColor(this.selectedColor);
                    } else {
                        g.setColor(0);
                    }
                } else {
                    g.setColor(this.normalColor);
                    g.fillRect(0, 0, this.width, this.height);
                    g.setColor(this.normalTextColor);
                }
            }
        } else {
            // A disabled row gets a white fill; its text is white when focused and gray otherwise.
            g.setColor(0xffffff);
            g.fillRect(0, 0, this.width, this.height);
            if (this.hasFocus()) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0x808080);
            }
        }
        g.drawString(this.label, this.padding, this.height - TextUtil.getFont(this.fontIndex).getHeight() >> 1, 20);
    }

    public final boolean handlePress(int x, int y) {
        // Only a FramePanel parent receives the index; with any other parent the press is not
        // consumed.
        if (this.parent instanceof FramePanel) {
            ((FramePanel)this.parent).onChange(this.itemIndex);
            return true;
        } else
            return false;
    }

    public final boolean handleKey(int keyCode) {
        boolean isSelect = false;
        if (TextUtil.resources.useAltSelect) {
            isSelect = keyCode == TextUtil.resources.altSelectKey;
        } else {
            isSelect = keyCode == TextUtil.resources.selectKey;
        }

        // Only a select key on an enabled item inside a FramePanel is consumed; every other key
        // returns false.
        if (isSelect && super.enabled && (this.parent instanceof FramePanel)) {
            ((FramePanel)this.parent).onChange(this.itemIndex);
            return true;
        } else
            return false;
    }

    public final boolean isInteractive() {
        return super.selectable && super.visible && super.enabled;
    }

}
