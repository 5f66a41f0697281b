package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends PagedMenu {
	private RouteNode[] items;
	private ScrollLabel selectedItem;
	public String title;
	public int itemCount;
	private int highlightColor;
	private int scrollOffset;
	public static String sharedTitle;

	public ItemListScreen(final RouteNode[] array, final int n) {
		super(n);
		items = null;
		title = "";
		itemCount = 0;
		highlightColor = 282318;
		scrollOffset = 0;
		items = array;
	}

	public final void buildLayout2() {
		menuX = TextUtil.resources.headerHeight;
		rowHeight = TextUtil.resources.rowHeight;
		footerHeight = TextUtil.resources.footerHeight;
		scrollable = true;
		pageSelectable = new boolean[] { true, true, true };
		pageVisible = new boolean[] { true, true, true };
		rowHeights = TextUtil.resources.columnWidths;
		labels = new String[] { UiText.navLabels[0], UiText.navLabels[1], UiText.navLabels[2] };
		final ComponentContainer container;
		// The container is kept so that the "empty list" label can be added to the root instead of
		// a scroller.
		final int width = (container = ((ScreenCanvas)this).rootPanel).width;
		menuItems = new ScrollLabel[3];
		// Publishes the title through a static field, so the label of the final row follows
		// whichever screen built its layout last.
		sharedTitle = title;
		final ScrollLabel scrollLabel;
		(scrollLabel = new ScrollLabel(String.valueOf(UiText.navLabels[3]) + title)).alignment = 0;
		scrollLabel.setState(TextUtil.resources.labelState);
		scrollLabel.setBounds(0, 0, width, menuX / 2);
		scrollLabel.startScrolling();
		menuItems[0] = scrollLabel;
		String formatCount = "";
		if (items != null && items.length > 0) {
			formatCount = UnitFormat.formatDistance(items[0].countHint);
		}
		final ScrollLabel scrollLabel2;
		(scrollLabel2 = new ScrollLabel(String.valueOf(UiText.navLabels[4]) + formatCount)).alignment = 0;
		scrollLabel2.setState(TextUtil.resources.labelState);
		scrollLabel2.x = 0;
		scrollLabel2.y = scrollLabel.height;
		scrollLabel2.setHeight(menuX / 2);
		menuItems[1] = scrollLabel2;
		final ScrollLabel scrollLabel3;
		(scrollLabel3 = new ScrollLabel(String.valueOf(UiText.navLabels[5]) + UnitFormat.formatDuration(itemCount))).alignment = 1;
		scrollLabel3.setState(TextUtil.resources.labelState);
		scrollLabel3.setBounds(scrollLabel2.width, scrollLabel.height, width - scrollLabel2.width, menuX / 2);
		menuItems[2] = scrollLabel3;
		if (items == null || items.length == 0) {
			final ScrollLabel scrollLabel4;
			(scrollLabel4 = new ScrollLabel(UiText.navLabels[6])).setBounds(0, menuX + rowHeight, width, 60);
			scrollLabel4.alignment = 2;
			container.addChild(scrollLabel4);
		}
		else {
			scroller = new ComponentContainer();
			scroller.setBounds(0, menuX + rowHeight, width, TextUtil.resources.screenHeight - menuX - footerHeight - rowHeight);
			// One page per item plus a trailing row, so page index items.length is the final row;
			// openDetail depends on this.
			pages = new ScrollLabel[items.length + 1][];
			int value = 0;
			int iconId = 28;
			String label = items[0].label;
			int index;
			// Each row shows the value and icon of the previous item: the first row uses 0 and
			// icon 28, and row i uses the value and baseCost of items[i-1].
			for (index = 0; index < items.length; ++index) {
				final RouteNode routeNode;
				label = (routeNode = items[index]).label;
				final ScrollLabel[] row = createRowItems(index, value, label, iconId);
				value = routeNode.value;
				pages[index] = row;
				iconId = routeNode.baseCost;
				for (int i = 0; i < row.length; ++i) {
					scroller.addChild(row[i]);
				}
				// Tracks the bottom edge of the last row; it is clamped below so the grid lines
				// are never drawn past the scroller.
				scrollOffset = row[0].y + row[0].height;
			}
			// one more row after the last item, labelled with the shared title when one is set
			if (items.length > 0) {
				String lastLabel = label;
				if (sharedTitle != null && sharedTitle.length() > 0) {
					lastLabel = sharedTitle;
				}
				final ScrollLabel[] row = createRowItems(index, value, lastLabel, iconId);
				pages[index] = row;
				for (int i = 0; i < row.length; ++i) {
					scroller.addChild(row[i]);
				}
				scrollOffset = row[0].y + row[0].height;
			}
			scrollOffset = ((scrollOffset > scroller.height) ? scroller.height : scrollOffset);
		}
		super.buildLayout();
	}

	@Override
	public void paint(final Graphics graphics) {
		super.paint(graphics);
		graphics.setColor(-14921022);
		if (menuItems != null && menuX > 0) {
			graphics.drawLine(0, menuX, this.getWidth(), menuX);
		}
		if (scroller != null) {
			graphics.translate(0, scroller.y);
			int n = 0;
			for (int i = 0; i < rowHeights.length - 1; ++i) {
				n += rowHeights[i];
				if (pageVisible != null && pageVisible[i]) {
					graphics.drawLine(n, 0, n, scrollOffset);
				}
			}
			// Horizontal separators are drawn at every row boundary above the content's bottom
			// edge.
			for (int j = 0, n2 = scrollOffset - 1; j < n2; j += rowHeight) {
				graphics.drawLine(0, j, scroller.width, j);
			}
			if (scrollOffset < scroller.height) {
				graphics.drawLine(0, scrollOffset, scroller.width, scrollOffset);
			}
			graphics.translate(0, -scroller.y);
		}
		if (extraItems != null && footerHeight > 0) {
			final int n3 = TextUtil.resources.screenHeight - footerHeight;
			graphics.drawLine(0, n3, this.getWidth(), n3);
		}
		super.paintOverlays(graphics);
	}

	/**
	 * Builds three cells: the formatted value, an icon and the label, laid out left to right
	 * across rowHeights[0..2]. A negative value leaves the first cell blank.
	 */
	private ScrollLabel[] createRowItems(final int n, final int n2, final String s, int i) {
		String formatCount = "";
		final ScrollLabel[] array = new ScrollLabel[3];
		int n3 = 0;
		final int y = rowHeight * n;
		if (n2 >= 0) {
			formatCount = UnitFormat.formatDistance(n2);
		}
		final ScrollLabel scrollLabel;
		(scrollLabel = new ScrollLabel(new StringBuffer(" ").append(formatCount).toString())).setBounds(0, y, rowHeights[0], rowHeight);
		scrollLabel.alignment = 3;
		array[0] = scrollLabel;
		n3 = 0 + rowHeights[0];
		final ScrollLabel scrollLabel2;
		(scrollLabel2 = new ScrollLabel(ImageCache.getImage(i))).setBounds(n3, y, rowHeights[1], rowHeight);
		scrollLabel2.alignment = 2;
		array[1] = scrollLabel2;
		i = n3 + rowHeights[1];
		final ScrollLabel scrollLabel3;
		(scrollLabel3 = new ScrollLabel(new StringBuffer(" ").append(s).toString())).setBounds(i, y, rowHeights[2], rowHeight);
		scrollLabel3.alignment = 3;
		array[2] = scrollLabel3;
		// Highlights the row that matches the starting page.
		if (n == startPage) {
			array[0].focusedTextColor = highlightColor;
			array[2].focusedTextColor = highlightColor;
		}
		return array;
	}

	@Override
	public final void keyPressed(final int n) {
		super.keyPressed(n);
		try {
			// Digit keys 0 to 9 are skipped; only up and down game actions move the scrolling
			// label.
			if (n < 48 || n > 57) {
				if (this.getGameAction(n) == 1 || this.getGameAction(n) == 6) {
					final ScrollLabel scrollLabel;
					// Children are added three per row, so index page*3+2 is that row's label
					// cell.
					if ((scrollLabel = (ScrollLabel)scroller.getChild(currentPage * 3 + 2)) != selectedItem) {
						if (selectedItem != null) {
							selectedItem.stopScrolling();
						}
						(selectedItem = scrollLabel).startScrolling();
					}
				}
			}
		}
		catch (Exception ex) {}
	}

	public final void openDetail() {
		if (!((ScreenCanvas)this).inputLocked) {
			final NavigationScreen owner;
			(owner = new NavigationScreen()).canvas = this;
			int status = 2;
			// The status is 0 for the first row, 1 for the trailing row and 2 for every row in
			// between.
			if (currentPage == 0) {
				status = 0;
			}
			else if (currentPage == items.length) {
				status = 1;
			}
			owner.showNavigationStatus(status, ((ScrollLabel)scroller.getChild(currentPage * 3)).text, ((ScrollLabel)scroller.getChild(currentPage * 3 + 2)).text, ((ScrollLabel)scroller.getChild(currentPage * 3 + 1)).image);
			((ScreenCanvas)this).primaryPopup = owner;
			((ScreenCanvas)this).primaryPopup.show();
		}
	}

	public final void closeDetail() {
		if (selectedItem != null) {
			selectedItem.stopScrolling();
		}
		if (menuItems[0] != null) {
			menuItems[0].stopScrolling();
		}
		super.destroy();
	}

	@Override
	public final void onShow() {
		// An empty list has no scroller, so no lookup is attempted.
		if (items != null && items.length > 0) {
			selectedItem = (ScrollLabel)scroller.getChild(currentPage * 3 + 2);
			if (selectedItem != null) {
				selectedItem.startScrolling();
			}
		}
		super.onShow();
	}
}
