/*
 * Draws the overlay's path in the accent colour using a brush from the route template. With a
 * one-row brush, horizontal and vertical runs are drawn directly. Otherwise each brush row adds a
 * horizontal range to a RangeTracker, and after all segments are walked the collected ranges are
 * drawn row by row. Every draw first sets a fresh tracker and the clip limits to the PolygonFiller
 * size.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RouteLayer extends Overlay
{
	public RouteTemplate table = new RouteTemplate();
	public RangeTracker canvas;

	public int minY = 0;
	public int maxY = 320;
	public int minX = 0;
	public int maxX = 240;

	public RouteLayer(int skin)
	{
		super(skin);
		if (skin >= RoadPalette.defaultIndex)
		{
		}

		// Builds the brush rows that are read through segments, segmentCount, cursor and offset.
		this.table.rebuildSegments();
	}

	private void resize(int fillWidth, int fillHeight)
	{
		this.maxX = fillWidth;
		this.maxY = fillHeight;
		canvas = new RangeTracker(fillHeight);
	}

	public final void draw(Object target)
	{
		resize(PolygonFiller.getInstance().width, PolygonFiller.getInstance().height);
		if (target instanceof Graphics)
		{
			Graphics g = (Graphics) target;
			g.setColor(RoadPalette.accentColor);
			this.drawPolyline(this.paths, g);
		}
	}

	/**
	 * Stamps the brush at one point. Starting cursor rows below y, each brush row whose width
	 * tileY is positive adds the range from tileX+x to tileX+x+tileY-1 on its own row.
	 */
	private void drawDot(int x, int y)
	{
		y += this.table.cursor;
		for (int i = 0; i < this.table.segmentCount; ++i)
		{
			if (this.table.segments[i].tileY > 0)
			{
				int X = this.table.segments[i].tileX + x;
				int X1 = this.table.segments[i].tileY + X - 1;
				this.canvas.addRange(X, X1, y);
			}
			++y;
		}
	}

	private void drawHorizontalSpan(int x0, int x1, int y, Graphics g)
	{
		int screenOffset = this.table.segmentCount;
		// Rows more than the brush height outside the limits are skipped, because the brush could
		// not reach the visible area from there.
		if (y < this.minY - screenOffset) return;
		if (y > this.maxY + screenOffset) return;
		if (x0 > x1)
		{
			int t = x0;
			x0 = x1;
			x1 = t;
		}

		if (x0 < this.minX) x0 = this.minX;
		if (x1 > this.maxX) x1 = this.maxX;

		if (this.table.segmentCount > 1)
		{
			// Each brush row widens the span by its start offset and width, on consecutive rows
			// starting at y plus cursor.
			int c = y + this.table.cursor;
			for (int i = 0; i < this.table.segmentCount; ++i)
			{
				if (this.table.segments[i].tileY > 0)
				{
					int from = this.table.segments[i].tileX + x0;
					int to = this.table.segments[i].tileX + this.table.segments[i].tileY + x1 - 1;
					this.canvas.addRange(from, to, c);
				}

				++c;
			}

		} else
		{
			g.drawLine(x0, y, x1, y);
		}
	}

	private void drawVerticalSpan(int x, int y0, int y1, Graphics g)
	{
		int s = this.table.segmentCount;
		if (x < this.minX - s) return;
		if (x > this.maxX + s) return;

		int i;
		if (y0 > y1)
		{
			i = y0;
			y0 = y1;
			y1 = i;
		}

		if (y0 < this.minY) y0 = this.minY;
		if (y1 > this.maxY) y1 = this.maxY;

		if (this.table.segmentCount > 1)
		{
			// The vertical body covers columns x+offset through x+offset+segmentCount-1 on every
			// row. Brush stamps at both ends draw the caps.
			int i0 = x + this.table.offset;
			int i1 = i0 + this.table.segmentCount - 1;
			int c = y0;

			this.drawDot(x, y0);

			for (c = y0; c <= y1; ++c)
			{
				this.canvas.addRange(i0, i1, c);
			}

			this.drawDot(x, y1);

		} else
		{
			// Each pixel of the column is drawn as a one-pixel line.
			for (int c = y0; c <= y1; ++c)
			{
				g.drawLine(x, c, x, c);
			}

		}
	}

	/**
	 * Points are int arrays of x then y, joined in order. Fewer than two points draw no segments.
	 */
	private void drawPolyline(Vector pathPoints, Graphics g)
	{
		int i = 0;
		int prevX;
		int currentX;
		while (i < pathPoints.size() - 1)
		{
			int[] prev = (int[]) pathPoints.elementAt(i);
			int[] next = (int[]) pathPoints.elementAt(i + 1);
			prevX = prev[0];
			int prevY = prev[1];
			currentX = next[0];
			int currentY = next[1];
			this.drawSegment(prevX, prevY, currentX, currentY, g);
			++i;
		}
		i = 0;

		// Each tracker row holds start/end pairs, and the row index is used as y. A pair of two
		// zeros is treated as empty and skipped.
		for (i = 0; i < RangeTracker.ranges.length; ++i)
		{
			Bounds span = RangeTracker.ranges[i];
			int[] ranges = span.samples;
			for (prevX = 0; ranges != null
					&& prevX < ranges.length - 1; prevX += 2)
			{
				if (ranges[prevX] != 0 || ranges[prevX + 1] != 0) g.drawLine(
						ranges[prevX], i, ranges[prevX + 1], i);

			}
		}
	}

	/**
	 * Horizontal, vertical and single-point cases go to the span and dot helpers. Other lines use
	 * an integer error walk that visits dx+1 points along the major axis.
	 */
	private void drawSegment(int x0, int y0, int x1, int y1, Graphics g)
	{
		int i;
		if (y0 == y1)
		{
			if (x0 == x1)
			{
				this.drawDot(x0, y0);
			} else
			{
				this.drawHorizontalSpan(x0, x1, y0, g);
			}

		} else if (x0 == x1)
		{
			this.drawVerticalSpan(x0, y0, y1, g);
		} else
		{
			int deltaX;
			// Swapping the ends makes y rise, so signY is 1 after this.
			if (y0 > y1)
			{
				i = y0;
				y0 = y1;
				y1 = i;
				int i1 = x0;
				x0 = x1;
				x1 = i1;
			}

			int dx = x1 - x0;
			int dy = y1 - y0;
			int signX = dx < 0 ? -1 : 1;
			int signY = dy < 0 ? -1 : 1;
			if (dx < 0) dx = -dx;
			if (dy < 0) dy = -dy;
			int slow;
			int fast;
			// When y is the major axis, minor-only steps move y; otherwise they move x. Diagonal
			// steps move both.
			if (dy > dx)
			{
				i = dx;
				dx = dy;
				dy = i;
				slow = 0;
				fast = signY;
			} else
			{
				slow = signX;
				fast = 0;
			}

			int twoDy = dy << 1;
			int twoDx = dx << 1;
			deltaX = twoDy - twoDx;
			// For (0,0) to (4,2), the error starts at 0 and alternates with -4, giving dots
			// (0,0),(1,1),(2,1),(3,2),(4,2).
			int error = twoDy - dx;
			for (i = 0; i <= dx; ++i)
			{
				this.drawDot(x0, y0);
				if (error >= 0)
				{
					error += deltaX;
					x0 += signX;
					y0 += signY;
				} else
				{
					error += twoDy;
					x0 += slow;
					y0 += fast;
				}
			}
		}
	}
}
