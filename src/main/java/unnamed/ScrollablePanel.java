/*
 * Menu screen with two lists stacked in one scrolling container. Before each paint it moves
 * container.scrollY so the selected item is fully visible and no gap shows below the content. Up
 * and down arrows are drawn only after onHidden has found the lists taller than the container.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollablePanel extends MenuScreen {

    private boolean moreBelow = false;
    private Image upArrowImage;
    private Image downArrowImage;

    public ScrollablePanel() {
        super(true, 2);
        upArrowImage = ImageRegistry.loadImage(TextUtil.imageIds.upArrowId);
        downArrowImage = ImageRegistry.loadImage(TextUtil.imageIds.downArrowId);
    }

    public final void paint(Graphics g) {
        // Content height is the primary list plus the visible part of the secondary list.
        int totalHeight = super.primaryList.height
                + super.secondaryList.getVisibleHeight();

        Widget selectedButton = getSelectedItem();
        if (selectedButton != null) {
            int absoluteY = selectedButton.y;
            // Item y is relative to its own list, so items in the secondary list are shifted down
            // by the primary list's height.
            if (super.secondaryList.hasFocus()) {
                absoluteY += super.primaryList.height;
            }
            // Scrolls up to an item above the view (scrollY 40, item at 20 gives 20) or down to
            // one below it (height 100, item at 130 with height 20 gives 150 - 100 = 50).
            if (absoluteY - container.scrollY < 0) {
                container.scrollY = absoluteY;
            } else if (absoluteY + selectedButton.height > container.height
                    + container.scrollY) {
                container.scrollY = absoluteY + selectedButton.height
                        - container.height;
            }
            
            // Pulls the view back so it ends at the content bottom: total 300, height 100, scrollY
            // 250 becomes 200.
            if (totalHeight > container.height
                    && totalHeight < container.scrollY + container.height) {
                container.scrollY = totalHeight - container.height;
            }
        }

        super.paint(g);

        if (moreBelow) {
            int arrowX;
            if (container.scrollY > 0) {
                arrowX = ScreenCanvas.screenWidth - upArrowImage.getWidth();
                g.drawImage(upArrowImage, arrowX, contentTop + 3,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (container.scrollY + container.height < totalHeight) {
                arrowX = ScreenCanvas.screenWidth - downArrowImage.getWidth();
                g.drawImage(downArrowImage, arrowX, contentTop
                        + container.height - 3, Graphics.BOTTOM
                        | Graphics.LEFT);
            }
        }
    }

    public final void onHidden() {
		// Once set, moreBelow stays true, so the size check and list resizing run at most once.
		if (moreBelow)
			return;
		if (container.height < super.primaryList.height + super.secondaryList.height) {
            moreBelow = true;
            upArrowImage.getWidth();
            super.primaryList.onSizeChanged();
            super.secondaryList.onSizeChanged();
        }
	}
}
