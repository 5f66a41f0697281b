package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TreeRow extends Widget {
	/**
	 * These are read once when the class initialises, so TextUtil.resources must be set before
	 * TreeRow is first used, and later theme changes are not seen.
	 */
	public static final int selectedColor = TextUtil.resources.iconBgColor;
	public static final int borderColor = TextUtil.resources.selectedBorderColor;
	public static final int normalColor = TextUtil.resources.whiteColor;
	public boolean highlighted = false;
	private int iconState = 0;
	public String label = null;

	/**
	 * The font index is stored as the state; the row height is fixed at 18.
	 */
	public TreeRow(String title, int fontIndex) {
		label = title;
		state = fontIndex;
		setHeight(18);
		width = TextUtil.resources.screenWidth;
	}

	public final void setIconState(int state) {
		iconState = state;
		// width is re-read from the current screen width each time the icon state changes.
		width = TextUtil.resources.screenWidth;
	}

	public final void draw(Graphics g) {
		if (iconState == 1) {
			Image icon = null;
			if ((icon = ImageRegistry
					.loadImage(highlighted ? TextUtil.imageIds.RESOURCE_FAVORITES_ICON
							: TextUtil.imageIds.RESOURCE_UNFAVORITES_ICON)) != null) {
				// Anchor 6 is VCENTER|LEFT, so the icon is centred vertically at x 0.
				g.drawImage(icon, 0, height / 2, 6);
			}
		}
		// Text and highlight start after the icon column, even when no icon is drawn.
		int x = 10 + TextUtil.resources.iconWidth;
		g.setFont(TextUtil.getFont(state));
		if (hasFocus()) {
			g.setColor(selectedColor);
			Widget item = this;
			// sum of the parents' x offsets
			int offset = 0;
			// The ">" marker is placed relative to the screen edge, so the summed x of all
			// ancestors is subtracted to keep it on screen inside nested containers.
			for (; item.parent != null; item = item.parent) {
				offset += item.parent.x;
			}
			g.fillRect(x, 0, TextUtil.resources.screenWidth, height);
			g.setColor(borderColor);
			g.drawLine(x, 0, TextUtil.resources.screenWidth, 0);
			g.drawLine(x, height - 1, TextUtil.resources.screenWidth, height - 1);
			// Anchor 24 is TOP|RIGHT, so the marker's right edge sits 11 pixels in from the
			// visible right edge.
			g.drawString(">", TextUtil.resources.screenWidth - 11 - offset, (height - TextUtil
					.getFont(state).getHeight()) / 2, 24);
		} else {
			g.setColor(normalColor);
		}
		// Text is centred vertically; with height 18 and a font 14 high it is drawn at y 2.
		g.drawString(label, x, (height - TextUtil.getFont(state).getHeight()) / 2,
				Graphics.LEFT | Graphics.TOP);
	}

	public final void onSizeChanged() {
		// The row repaints itself only when it is already in view; scrolling repaints the whole
		// list. The parent must be a FocusArea or the cast fails.
		if (!scrollIntoView(y, height)) {
			requestRepaint();
		}
	}

	private boolean scrollIntoView(int offset, int amount) {
		return ((FocusArea) parent).scrollIntoView(offset, amount);
	}
}
