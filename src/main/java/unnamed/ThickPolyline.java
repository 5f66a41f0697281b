/*
 * Draws a polyline held as a list of int[] {x, y} points by stroking each consecutive pair as a
 * band of strokeWidth one-pixel lines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ThickPolyline extends LineStroke {

  public ThickPolyline(int inputType, byte w) {
    super(inputType, w);
  }

  public final void draw(Object ctx) {
    Graphics g = (Graphics) ctx;

    for (int i = 0; i < this.points.size() - 1; i++)
      drawSegment(g, (int[]) this.points.elementAt(i), (int[]) this.points.elementAt(i + 1), this.strokeWidth);

  }

  /** Draws a segment w pixels wide as parallel one-pixel lines. */
  private static void drawSegment(Graphics g, int[] s, int[] e, int w) {
    // Steep segments are thickened by shifting x, flatter ones by shifting y; w/2 centres the
    // band, so w = 3 gives offsets -1, 0 and +1.
    if (Math.abs(e[1] - s[1]) > Math.abs(e[0] - s[0])) {
      int x1 = s[0] - (w / 2);
      int x2 = e[0] - (w / 2);
      for (int i = 0; i < w; i++) {
        g.drawLine(x1 + i, s[1], x2 + i, e[1]);
      }
    } else {
      int y1 = s[1] - (w / 2);
      int y2 = e[1] - (w / 2);
      for (int i = 0; i < w; i++) {
        g.drawLine(s[0], y1 + i, e[0], y2 + i);
      }
    }
  }

}
