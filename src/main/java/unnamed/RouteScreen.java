/*
 * Shows a route as a table whose rows hold a number, a distance, a turn and the next road name.
 * The rows come from route.segments into RouteItem objects, and each item's four labels are
 * positioned and added to the screen's container. Up and down keys move focus; when focus reaches
 * the top row or the lower edge, every label is removed and the rows are rebuilt with a shifted
 * firstIndex. paint reads the focused label's text as a 1-based row number to redraw the
 * neighbouring rows and the selected row, then draws the column lines and the scroll arrows.
 * Everything assumes that items and route are set and that the focused child is a numbered
 * ScrollLabel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RouteScreen extends ScreenCanvas {
	private ScrollLabel indexLabel;
	private ScrollLabel distanceLabel;
	private ScrollLabel turnLabel;
	private ScrollLabel roadLabel;
	private Image upArrow;
	private Image downArrow;
	private int baseY;
	private int rowY;
	private int firstIndex;
	private int lastIndex;
	private Widget lastSelected;
	private int scrollPos;
	private int pageSize;
	private int visibleCount;
	public RouteItem[] items;
	public SegmentList route;
	public static String overrideName;
	private int currentNumber;

	static {
		String[] columnTitles = { "#", "距离", "转弯", "下一道路" };
	}

	public RouteScreen() {
		super(false, true);
	}

	private void buildItems(int start, int end) {
		int distM = 0;
		String name = "";

		// start and end serve only this check and firstIndex; every row from 0 is rebuilt below,
		// starting again at baseY.
		if (null == items || start < 0 || end > items.length) { // 不完整的数据不展示

			return;
		}
		// 生成路径信息数据
		rowY = baseY;
		firstIndex = start;
		String dir = route.segments[0].label;
		int i = 0;
		// Stops at length-1 so segments[i + 1] stays in range. With 5 items, rows 0..3 come from
		// this loop and row 4 from the block below.
		for (; i < items.length - 1; i++) {
			RouteNode entry = route.segments[i];

			distM = entry.value;
			dir = entry.label;
			// A row's road column names the following segment, so row i pairs segment i's label
			// and value with segment i+1's label.
			name = route.segments[i + 1].label;
			int preCost = entry.baseCost;

			items[i] = new RouteItem(i + 1, distM, preCost, name, dir, i);
			items[i].canvas = this;
			layoutItem(items[i]);
		}

		// The last row has no following segment, so dir (or overrideName when it is non-empty) and
		// name go to the constructor in the opposite order to the loop's rows. With one item the
		// loop is skipped and dir is segment 0's label while name is "".
		if (items.length > 0) {
			int preCost = route.segments[i].baseCost;
			distM = route.segments[i].value;
			if (overrideName != null && overrideName.length() > 0)
				dir = overrideName;
			items[i] = new RouteItem(i + 1, distM, preCost, dir, name, i);
			items[i].canvas = this;
			layoutItem(items[i]);
		}
	}

	// 删除具体索引开始的所有节点信序  数据模型
	private void clearFrom(int start) {
		ComponentContainer children = container;
		if (null == items || start < 0) { // 不完整的数据不展示
			return;
		}
		// Only the labels leave the container. The items array keeps its RouteItem objects until
		// buildItems replaces them.
		for (int i = start; i < items.length; i++) {
			if (items[i] != null) {
				children.removeChild(items[i].indexLabel);
				children.removeChild(items[i].valueLabel);
				children.removeChild(items[i].iconLabel);
				children.removeChild(items[i].nameLabel);
			}
		}
	}
	//按行绘制数据 平面制图
	private void layoutItem(RouteItem item) {
		ComponentContainer cont = container;
		// The row numbered currentNumber + 1 is red and the others black, so with currentNumber 2
		// row "3" is red.
		if (item.indexLabel.text.equals("" + (currentNumber + 1))) {
			item.indexLabel.labelTextColor=0xff0000;
		}else {
			item.indexLabel.labelTextColor=0x000000;
		}
		// Columns run from 0 to leftX for the number, leftX+2 to rightX for the distance,
		// rightX+gap to turnX for the road name, and turnX to the screen's right edge for the turn
		// icon.
		item.indexLabel.setBounds(0, rowY, RouteItem.leftX, distanceLabel.height); // numberLabel
		item.valueLabel.setBounds(RouteItem.leftX + 2, rowY, RouteItem.rightX - RouteItem.leftX,
				turnLabel.height); // distanceLabel
		item.nameLabel.setBounds(RouteItem.rightX + RouteItem.gap, rowY,
				RouteItem.turnX - RouteItem.rightX - RouteItem.gap, roadLabel.height); // roadLabel
		item.iconLabel.setBounds(RouteItem.turnX, rowY,
				TextUtil.resources.screenWidth - RouteItem.turnX, RouteItem.rowHeight); // turnLabel
		cont.addChild(item.indexLabel);
		cont.addChild(item.valueLabel);
		cont.addChild(item.nameLabel);
		cont.addChild(item.iconLabel);
		// Rows are 17 pixels apart, so row k sits at baseY + 17k.
		rowY += 17;

	}
	// 绘制界面
	public final void paint(Graphics g) {
		try {
			g.setColor(TextUtil.resources.backgroundColor); //背景颜色
			Widget focused = container.getFocusedChild();
			// Row redrawing happens only when focus has moved to another ScrollLabel. lastSelected
			// stops repeated paints from drawing the rows again.
			if (focused instanceof ScrollLabel && !focused.equals(lastSelected)) {
				lastSelected = focused;
				// Label text is the 1-based row number, so "4" gives n = 3.
				int n = Integer.parseInt(((ScrollLabel) focused).text) - 1;
				if (null != items && items.length > 0 && items[n] != null) {
					// 一般情况下第一个滚动过程中不需要画出来  后面部分需要进行刷新处理
					if (n - 1 >= 0 && items[n - 1] != null) {
						items[0].drawItem(g);
						items[n - 1].drawItem(g);
					}

					if (n + 1 < items.length && items[n + 1] != null) {
						items[n + 1].drawItem(g);
					}
					// 按照序列进行设置
					items[n].drawSelected(g);
				}
			}
			super.paint(g);
			g.setColor(TextUtil.resources.lineColor); //子线条颜色
			Widget cont = container;
			int bottom = cont.height;
			// A separator under the header at y 36, and column dividers from y 54 to the
			// container's bottom.
			g.drawLine(0, 36, cont.width, 36);
			g.drawLine(RouteItem.leftX, 54, RouteItem.leftX, bottom);
			g.drawLine(RouteItem.turnX, 54, RouteItem.turnX, bottom);
			g.drawLine(RouteItem.rightX, 54, RouteItem.rightX, bottom);
			// Up arrow when rows above the first shown row exist. Down arrow when firstIndex +
			// visibleCount is still short of the segment count.
			if (firstIndex > 0) {
				g.drawImage(upArrow, ScreenCanvas.screenWidth - upArrow.getWidth(),
						37, Graphics.TOP | Graphics.LEFT);
			}
			if (firstIndex + visibleCount < route.getSegmentCount()) {
				g.drawImage(downArrow, ScreenCanvas.screenWidth - downArrow.getWidth(),
						bottom - 1, Graphics.BOTTOM | Graphics.LEFT);
			}
			super.paintOverlays(g);
		} catch (Throwable ex) {
			Logger.ErrorLog.log(ex);
		}
	}
	//屏幕显示
	public final void onShow() {
		super.onShow();
		// Any scrolling name labels stop before the layout refresh, whether the screen is shown or
		// hidden.
		refreshItems();
		RouteItem.refreshLayout();
	}
	//隐藏界面
	public final void onHide() {
		super.onHide();
		refreshItems();
		RouteItem.refreshLayout();
	}
	//回首页
	public final void pause() {
		super.pause();
		if (listener!=null) {
			// Reports code 38 to the listener when one is set.
			listener.invoke(this, 38);
		}
	}
	
	
	//刷新节点
	private void refreshItems() {
		indexLabel.stopScrolling();
		if (null != items) {
			for (int i = 0; i < items.length; i++) {
				if (null != items[i] && items[i].nameLabel != null) {
					items[i].nameLabel.stopScrolling();
				}
			}
		}
	}

	public final void keyRepeated(int keyCode) {
		// Soft-left, back and select do not auto-repeat. Any other held key acts as a fresh press.
		if (keyCode == TextUtil.resources.softKeyLeft
				|| keyCode == TextUtil.resources.backKey
				|| keyCode == TextUtil.resources.selectKey) {
			return;
		}
		keyPressed(keyCode);
	}
	//按键值 上下左右
	public final void keyPressed(int keyCode) {
		int gameAction = -1;
		// Soft-left and back end here. commandAction sends them straight to the superclass
		// instead.
		if (keyCode == TextUtil.resources.softKeyLeft
				|| keyCode == TextUtil.resources.backKey) 
		{
			return;
		}
		if(keyCode==TextUtil.resources.backKey){
			listener.invoke(this, -116);
			return;
		}

		//转化按键 值
		if (keyCode < 0) {
			try {
				gameAction = getGameAction(keyCode);
			} catch (Exception justCheck) {
			}
		}

		//每行滚动变化
		ComponentContainer cont = container;
		Widget focused = cont.getFocusedChild();
		// The focused child must be a ScrollLabel whose text is a row number, or the parse and the
		// cast throw.
		int n = Integer.parseInt(((ScrollLabel) focused).text) - 1;
		items[n].nameLabel.startScrolling();

		// A visible popup gets the key first, then the focused row for the select key, and only
		// after that the superclass.
		if (primaryPopup != null && ((Widget) primaryPopup).visible && primaryPopup.handleKey(keyCode)) {
			return;
		}
		if (keyCode == TextUtil.resources.selectKey && items[n].handleKey(keyCode)) {
			return;
		}
		super.keyPressed(keyCode);
		if (gameAction == Canvas.UP) {
			// scrollPos is kept within 0 to segment count - 1.
			scrollPos--;
			if (scrollPos < 0) {
				scrollPos = 0;
			}
			// This compares the widget focused before super.keyPressed ran. After the rebuild,
			// firstIndex is the old value minus one, and focus goes to that row: firstIndex 3
			// rebuilds from 2 and focuses items[2].
			if (focused.y <= baseY) {
				if (focused instanceof ScrollLabel && null != items && firstIndex - 1 >= 0) {
					clearFrom(0);
					// end is the smaller of firstIndex + pageSize and items.length.
					int end = firstIndex + pageSize > items.length ? items.length: firstIndex + pageSize;
					buildItems(firstIndex - 1, end);
					cont.focusChild(items[firstIndex].indexLabel);
					lastIndex--;
				}
				cont.requestRepaint();
			}
		} else if (gameAction == Canvas.DOWN) {
			scrollPos++;
			if (scrollPos >= route.getSegmentCount()) {
				scrollPos = route.getSegmentCount() - 1;
			}
			// This triggers once the focused row lies below screenHeight - 70.
			if (focused.y > TextUtil.resources.screenHeight - 70) {
				if (focused instanceof ScrollLabel && null != items && items.length > firstIndex + 1) {
					clearFrom(0);
					int end = firstIndex + pageSize > items.length ? items.length: firstIndex + pageSize;
					buildItems(firstIndex + 1, end);
					// The 1-based number of the focused row is the 0-based index of the row after
					// it. It drops by one near the end: with 10 items, "9" becomes 8.
					int number = Integer.parseInt(((ScrollLabel) focused).text);
					if (number >= items.length - 1) {
						number--;
					}
					cont.focusChild(items[number].indexLabel);
					lastIndex++;
				}
				cont.requestRepaint();
			}

		}
	}

	public final void commandAction(Command c, Displayable d) {

		// Both soft commands go to the superclass's keyPressed, because this class's keyPressed
		// ignores those key codes.
		if (c == super.primaryCommand) {

			super.keyPressed(TextUtil.resources.softKeyLeft);
			return;

		}
		if (c == super.secondaryCommand) {

			super.keyPressed(TextUtil.resources.backKey);
			return;

		}

		super.commandAction(c, d);

	}



	public final void onEnter() {
		
	}

	public final void onTick(int tick) {
		

	}

	public final void onLeave() {
		
		super.onLeave();
	}

	public final void onIdle(int nidle) {
		
	}
}
