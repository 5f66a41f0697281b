/*
 * Holds children in a fixed-height area and scrolls them vertically with the up and down keys.
 * Each addChild records the new child's bottom edge as the content height. The first time that
 * height exceeds the area, a SliderBar is created at the owner's right edge and added to the
 * owner; later additions only resize its thumb. Key scrolling moves scrollOffset 15 pixels at a
 * time while the parent has focus, and updateScrollbar keeps the thumb position in step.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ItemContainer extends ComponentContainer {

    public static int SCROLLBAR_WIDTH = 15;
    public static int SCROLLBAR_HEIGHT = 15;
    public ComponentContainer owner;
    public SliderBar scrollbar;
    private int scrollStep = 15; //--- 每次按键滚动的像素
    public boolean scrollActive; //---是否激活y轴滚动条
    public boolean showBorder = false; //---聚焦时，显示边框
    /**
     * Set once in the constructor and used as the scrollbar's track length.
     */
    public int maxHeight; //---面板初始高度
    public int contentHeight; //---内部控件总高度

    public int contentBottom;//---实际内部控件最大尺寸

    public ItemContainer(ComponentContainer owner, int x, int y, int width, int height) {
        this.selectable = true;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scrollActive = false;
        this.owner = owner;
        this.maxHeight = height;
    }

    public final void addChild(Widget child) {
        // Content height comes from the child just added, not from the lowest child, so children
        // should be added top to bottom.
        contentBottom = child.y + child.height;
        this.contentHeight = contentBottom;
        super.addChild(child);

        // 判断是否需要滚动窗口
        if (contentBottom > this.height) {
            //--- 动态加入滚动条组件到父组件
            if (!scrollActive) {
                this.scrollActive = true;
                this.scrollbar = new SliderBar(this, SCROLLBAR_WIDTH, SCROLLBAR_HEIGHT); //--- 滚动条建立
                this.scrollbar.setVisible(true);
                this.scrollbar.setBounds(
                        owner.width - SCROLLBAR_WIDTH,
                        this.y,
                        SCROLLBAR_WIDTH,
                        this.maxHeight);
                this.scrollbar.thumbPos = 0;
                // Thumb length is the track minus its two end pieces, scaled by visible height
                // over content height: maxHeight 100, trackWidth 15, height 100 and content 200
                // give 70 * 100 / 200 = 35.
                this.scrollbar.thumbLength =
                        ((this.maxHeight - (this.scrollbar.trackWidth * 2)) * this.height) / this.contentHeight;
                this.owner.addChild(this.scrollbar);
            } else {
                scrollbar.thumbLength = (((maxHeight - (scrollbar.trackWidth * 2)) * height) / contentHeight);
            }
        }
    }

    public final boolean handleKey(int keyCode) {
        //--- 上下键滚动面板内容
        if (this.scrollActive) {
            int translatedKey = -1;
            // Only negative key codes are translated. Any other code, or a failed translation,
            // leaves -1 and is not handled.
            if (keyCode < 0) {
                try {
                    translatedKey = translateKey(keyCode);
                } catch (Exception ignored) {
                }
            }
            if (translatedKey == Canvas.UP || translatedKey == Canvas.DOWN) {
                int scrollOffset = this.scrollOffset;
                // Scrolling needs parent focus and room to move. The offset is clamped to 0 going
                // up and to contentHeight - height going down: with content 200, height 100 and
                // offset 90, a down step gives 100 rather than 105.
                if (parent.hasFocus()
                        && translatedKey == Canvas.UP
                        && scrollOffset > 0) {
                    scrollOffset -= this.scrollStep;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    this.scrollOffset = scrollOffset;
                    updateScrollbar();
                    requestRepaint();
                    return true;
                }
                if (parent.hasFocus()
                        && translatedKey == Canvas.DOWN
                        && scrollOffset < this.contentHeight - this.height) {
                    scrollOffset += this.scrollStep;
                    if (scrollOffset > this.contentHeight - this.height) {
                        scrollOffset = this.contentHeight - this.height;
                    }
                    this.scrollOffset = scrollOffset;
                    updateScrollbar();
                    requestRepaint();
                    return true;
                }
            }
        }
        // Unhandled keys return false so the caller can process them.
        return false;
    }

    public final void draw(Graphics g) {
        super.draw(g);
        // A 1-pixel blue border marks the container while its parent is focused and showBorder is
        // set.
        if (parent.hasFocus() && showBorder) {
            g.setColor(0xFF);
            g.drawLine(0, 0, width, 0);
            g.drawLine(width - 1, 0, width - 1, height);
            g.drawLine(0, height - 1, width - 1, height - 1);
            g.drawLine(0, 0, 0, height - 1);
        }
    }

    // 重新调整滚动条thumbPosition
    private void updateScrollbar() {
        if (!this.scrollActive) {
            return;
        }
        // Maps the offset onto the same track: a 70-pixel track with content 200 and offset 50
        // puts the thumb at 17.
        this.scrollbar.thumbPos = ((this.maxHeight - (this.scrollbar.trackWidth * 2)) * this.scrollOffset) / this.contentHeight;
    }

    //--- 根据子面板个数，控件逻辑处理
    public final boolean isInteractive() {
        // Returns false only when the container itself is not selectable, visible or enabled; in
        // every other case the result is true.
        if (!this.selectable || !super.visible || !this.enabled) {
            return false;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChild(i).isInteractive()) {
                return true;
            }
        }
        return true;
    }
}
