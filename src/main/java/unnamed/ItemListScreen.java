/*
 * Shows route items as a scrollable grid of value, icon and label rows under a header of title,
 * the first item's formatted countHint and a duration from itemCount. Callers set title and
 * itemCount before buildOverviewLayout, which fills menuItems with the header labels and pages
 * with one row per item plus a closing row. Cells join the scroller three per row in order, so row
 * r, column c is child r * 3 + c, the index that keyPressed, openDetail and onShow use to find the
 * current row's cells.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends PagedMenu {
	private RouteNode[] items;
	private ScrollLabel selectedItem;
	public String title;
	public int itemCount;
	/**
	 * Text colour given to the value and label cells of the row whose index equals startPage.
	 */
	private int highlightColor;
	/**
	 * Y of the bottom edge of the last grid row in scroller coordinates, clamped to the scroller
	 * height; paint draws grid lines down to it.
	 */
	private int gridBottom;
	public static String sharedTitle;

	public ItemListScreen(final RouteNode[] segments, final int startPage) {
		super(startPage);
		items = null;
		title = "";
		itemCount = 0;
		highlightColor = 282318;
		gridBottom = 0;
		items = segments;
	}

	public final void buildOverviewLayout() {
		headerY = TextUtil.resources.headerHeight;
		rowHeight = TextUtil.resources.rowHeight;
		footerHeight = TextUtil.resources.footerHeight;
		scrollable = true;
		pageSelectable = new boolean[] { true, true, true };
		pageVisible = new boolean[] { true, true, true };
		cellWidths = TextUtil.resources.columnWidths;
		labels = new String[] { UiText.navLabels[0], UiText.navLabels[1], UiText.navLabels[2] };
		final ComponentContainer container;
		final int width = (container = this.rootPanel).width;
		menuItems = new ScrollLabel[3];
		sharedTitle = title;
		final ScrollLabel targetLabel;
		(targetLabel = new ScrollLabel(String.valueOf(UiText.navLabels[3]) + title)).alignment = 0;
		targetLabel.setState(TextUtil.resources.labelState);
		targetLabel.setBounds(0, 0, width, headerY / 2);
		targetLabel.startScrolling();
		menuItems[0] = targetLabel;
		String formatCount = "";
		if (items != null && items.length > 0) {
			formatCount = UnitFormat.formatDistance(items[0].countHint);
		}
		final ScrollLabel totalDistanceLabel;
		(totalDistanceLabel = new ScrollLabel(String.valueOf(UiText.navLabels[4]) + formatCount)).alignment = 0;
		totalDistanceLabel.setState(TextUtil.resources.labelState);
		totalDistanceLabel.x = 0;
		totalDistanceLabel.y = targetLabel.height;
		totalDistanceLabel.setHeight(headerY / 2);
		menuItems[1] = totalDistanceLabel;
		final ScrollLabel durationLabel;
		(durationLabel = new ScrollLabel(String.valueOf(UiText.navLabels[5]) + UnitFormat.formatDuration(itemCount))).alignment = 1;
		durationLabel.setState(TextUtil.resources.labelState);
		durationLabel.setBounds(totalDistanceLabel.width, targetLabel.height, width - totalDistanceLabel.width, headerY / 2);
		menuItems[2] = durationLabel;
		// With no items no grid or scroller is built; one centred 60-pixel-high message sits below
		// the header and column row instead.
		if (items == null || items.length == 0) {
			final ScrollLabel emptyLabel;
			(emptyLabel = new ScrollLabel(UiText.navLabels[6])).setBounds(0, headerY + rowHeight, width, 60);
			emptyLabel.alignment = 2;
			container.addChild(emptyLabel);
		}
		else {
			scroller = new ComponentContainer();
			scroller.setBounds(0, headerY + rowHeight, width, TextUtil.resources.screenHeight - headerY - footerHeight - rowHeight);
			pages = new ScrollLabel[items.length + 1][];
			// Each row shows the value and baseCost of the item before it, so the first row starts
			// at 0 and icon 28. With items A (value 5, baseCost 7) and B (value 9, baseCost 3),
			// rows read 0/28/A, 5/7/B, then 9/3 with the shared title or B.
			int value = 0;
			int iconId = 28;
			String label = items[0].label;
			int index;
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
				gridBottom = row[0].y + row[0].height;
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
				gridBottom = row[0].y + row[0].height;
			}
			gridBottom = ((gridBottom > scroller.height) ? scroller.height : gridBottom);
		}
		super.buildLayout();
	}

	@Override
	public void paint(final Graphics graphics) {
		super.paint(graphics);
		graphics.setColor(-14921022);
		if (menuItems != null && headerY > 0) {
			graphics.drawLine(0, headerY, this.getWidth(), headerY);
		}
		if (scroller != null) {
			// Rows are drawn in scroller coordinates starting at y 0; the shift is undone so the
			// footer line and overlays use screen coordinates.
			graphics.translate(0, scroller.y);
			int columnX = 0;
			// Vertical lines go at each boundary between columns, the running sum of widths,
			// skipping the last column's right edge and any index whose pageVisible flag is false.
			for (int i = 0; i < cellWidths.length - 1; ++i) {
				columnX += cellWidths[i];
				if (pageVisible != null && pageVisible[i]) {
					graphics.drawLine(columnX, 0, columnX, gridBottom);
				}
			}
			// Horizontal lines every rowHeight from the top; stopping before gridBottom - 1 leaves
			// the bottom edge to the separate line below.
			for (int j = 0, lastLineY = gridBottom - 1; j < lastLineY; j += rowHeight) {
				graphics.drawLine(0, j, scroller.width, j);
			}
			if (gridBottom < scroller.height) {
				graphics.drawLine(0, gridBottom, scroller.width, gridBottom);
			}
			graphics.translate(0, -scroller.y);
		}
		if (extraItems != null && footerHeight > 0) {
			final int footerY = TextUtil.resources.screenHeight - footerHeight;
			graphics.drawLine(0, footerY, this.getWidth(), footerY);
		}
		super.paintOverlays(graphics);
	}

	/**
	 * Builds three cells: the formatted value, an icon and the label, laid out left to right
	 * across cellWidths[0..2]. A negative value leaves the first cell blank.
	 */
	private ScrollLabel[] createRowItems(final int row, final int distance, final String label, int iconId) {
		String formatCount = "";
		final ScrollLabel[] cells = new ScrollLabel[3];
		int cellX = 0;
		final int y = rowHeight * row;
		if (distance >= 0) {
			formatCount = UnitFormat.formatDistance(distance);
		}
		final ScrollLabel distanceCell;
		(distanceCell = new ScrollLabel(new StringBuffer(" ").append(formatCount).toString())).setBounds(0, y, cellWidths[0], rowHeight);
		distanceCell.alignment = 3;
		cells[0] = distanceCell;
		cellX = 0 + cellWidths[0];
		final ScrollLabel iconCell;
		(iconCell = new ScrollLabel(ImageCache.getImage(iconId))).setBounds(cellX, y, cellWidths[1], rowHeight);
		iconCell.alignment = 2;
		cells[1] = iconCell;
		cellX = cellX + cellWidths[1];
		final ScrollLabel labelCell;
		(labelCell = new ScrollLabel(new StringBuffer(" ").append(label).toString())).setBounds(cellX, y, cellWidths[2], rowHeight);
		labelCell.alignment = 3;
		cells[2] = labelCell;
		// Row indices count from 0, matching startPage, so the row opened on gets coloured value
		// and label text.
		if (row == startPage) {
			cells[0].labelTextColor = highlightColor;
			cells[2].labelTextColor = highlightColor;
		}
		return cells;
	}

	@Override
	public final void keyPressed(final int keyCode) {
		super.keyPressed(keyCode);
		try {
			// Digit keys never move the scrolling label; keys mapped to UP or DOWN move it to the
			// current row's label cell after super.keyPressed has run.
			if (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) {
				if (this.getGameAction(keyCode) == Canvas.UP || this.getGameAction(keyCode) == Canvas.DOWN) {
					final ScrollLabel scrollLabel;
					// Only one label scrolls at a time: the previous one stops before the new one
					// starts; any exception from the lookup or cast is ignored.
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
		if (!this.inputLocked) {
			final NavigationScreen owner;
			(owner = new NavigationScreen()).canvas = this;
			// Status tells the popup where the row lies: 0 for the first row, 1 for the closing
			// row at index items.length, 2 for any row between.
			int status = 2;
			if (currentPage == 0) {
				status = 0;
			}
			else if (currentPage == items.length) {
				status = 1;
			}
			// Passes the current row's value text, label text and icon image, read back by the r *
			// 3 + c index.
			owner.showNavigationStatus(status, ((ScrollLabel)scroller.getChild(currentPage * 3)).text, ((ScrollLabel)scroller.getChild(currentPage * 3 + 2)).text, ((ScrollLabel)scroller.getChild(currentPage * 3 + 1)).image);
			this.primaryPopup = owner;
			this.primaryPopup.show();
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
		// buildOverviewLayout builds no scroller for an empty list, so the current row's label is
		// only looked up when items exist.
		if (items != null && items.length > 0) {
			selectedItem = (ScrollLabel)scroller.getChild(currentPage * 3 + 2);
			if (selectedItem != null) {
				selectedItem.startScrolling();
			}
		}
		super.onShow();
	}
}
