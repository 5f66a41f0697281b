/*
 * Draws a centered popup with a title row and a vertical list of MenuItem choices. Child 0 is the
 * title and children from index 1 are the items, so focusIndex is 1-based and maps to
 * options[focusIndex - 1]. The width starts at three quarters of the screen, and setWidth widens
 * the whole popup and re-centers it whenever the title or an item needs more room.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionPopup extends FramePanel {
	private String title;
	private int titleFontSize = TextUtil.resources.titleFontSize;
	private int itemWidth = TextUtil.resources.screenWidth * 3 / 4;
	public String[] options;
	private ScrollLabel titleItem;
	private boolean plainOptions = false;

	public OptionPopup(String label, ListRow panelBar) {
		title = label;
		titleItem = new ScrollLabel(label);
		titleItem.setState(titleFontSize);
		titleItem.alignment = 2;
		titleItem.labelTextColor = TextUtil.resources.selectedTextColor;
		titleItem.x = topLeftWidth;
		titleItem.y = topHeight;
		addChild(titleItem);
		setWidth(itemWidth);
		height = TextUtil.getFont(titleFontSize).getHeight() + topLeftHeight
				+ bottomLeftHeight;
		// Example: a screen height of 320 and a popup height of 100 give y = 110 - 10 = 100, ten
		// pixels above center.
		y = (TextUtil.resources.screenHeight - height) / 2 - 10;
		if (TextUtil.resources.swapSoftKeys) {
			setLeftKey(36);
			setRightKey(4);
			return;
		}
		setRightKey(36);
	}

	public final void draw(Graphics g) {
		if (visible && enabled) {
			g.translate(x, y);
			paint(g);
			super.draw(g);
			g.translate(-x, -y);
			return;
		}
	}

	/**
	 * ids must have at least labels.length entries. The bottom border is taken off the height so
	 * items stack under the title, then added back after the loop.
	 */
	public final void setOptionsWithIds(String[] labels, int[] ids) {
		options = labels;
		height -= bottomLeftHeight;
		int titleWidth;
		if ((titleWidth = TextUtil.getFont(titleFontSize).stringWidth(title)
				+ (topLeftWidth << 1)) > width) {
			setWidth(titleWidth);
		}
		for (int i = 0; i < labels.length; i++) {
			MenuItem item;
			(item = new MenuItem(labels[i], ids[i], 1)).x = leftWidth;
			item.y = height;
			height += item.height;
			int menuItemWidth;
			if ((menuItemWidth = item.width + (leftWidth + rightWidth)) > width) {
				setWidth(menuItemWidth);
			} else {
				// A narrower item is stretched to the current inner width.
				item.width = width - leftWidth - rightWidth;
			}
			addChild(item);
		}
		height += bottomLeftHeight;
		y = (TextUtil.resources.screenHeight - height) / 2 - 10;
	}

	public final void setOptions(String[] labels) {
		int[] ids = new int[labels.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
		}
		setOptionsWithIds(labels, ids);
		// Set after building, so onChange sends only -101 for lists built here, while lists from
		// setOptionsWithIds also send the chosen index.
		plainOptions = true;
	}

	private void setWidth(int width) {
		this.width = width;
		titleItem.width = this.width - (topLeftWidth << 1);
		// Starts at 1 to skip the title, which gets its own inset width above.
		for (int i = 1; i < children.size(); i++) {
			MenuItem menuItem;
			(menuItem = (MenuItem) children.elementAt(i)).width = this.width
					- leftWidth - rightWidth;
		}
		// Example: a screen width of 240 and a popup width of 180 give x = 30.
		x = (TextUtil.resources.screenWidth - this.width) / 2;
	}

	public final String getSelectedOption() {
		return options[focusIndex - 1];
	}

	public final void onChange(int index) {
		hide();
		if (canvas != null) {
			canvas.listener.invoke(canvas, -101);
			if (!plainOptions) {
				canvas.listener.invoke(canvas, index);
			}
		}
	}

	public final String nextOption() {
		focusIndex++;
		// Wraps from the last child back to the first item at index 1.
		if (focusIndex >= children.size()) {
			focusIndex = 1;
		}
		return getSelectedOption();
	}

	public final String previousOption() {
		focusIndex--;
		if (focusIndex < 1) {
			focusIndex = options.length;
		}
		return getSelectedOption();
	}
}
