/*
 * Keeps one shared panel, reached through getInstance, that paints a filled, outlined box with a
 * text label at a fixed rectangle, 120 by 15 at the origin unless changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A small panel that draws a text label.
 */
public final class LabelPanel {
  private boolean visible;
  private int left;
  private int top;
  private int width;
  private int height;
  private int fillColor;
  private int borderColor;
  private String text;
  private static LabelPanel instance
      = null;
  public LabelPanel() {
    visible = true;
    left = 0;
    top = 0;
    width = 120;
    height = 15;
    fillColor = 0x8CA6FF;
    borderColor = 0x000000;
    text = "";
  }
  public static LabelPanel getInstance() {
    if (instance == null) {
      instance
          = new LabelPanel();
    }

    return instance;
  }
  // Returns false if the panel is visible and the clip rectangle differs
  // from the panel's rectangle.
  public final boolean isClipValid(Graphics g) {

    // A hidden panel accepts any clip, so only a visible panel can report the clip as invalid.
    if (!visible)
      return true;

    return !((g.getClipX() != left) || (g.getClipY() != top)
        || (g.getClipWidth() != width) || (g.getClipHeight() != height));

  }

  public final void drawLabel(Graphics g) {

    // The panel becomes visible even when the text is empty and nothing gets painted.
    visible = true;

    if ((text == null) || (text.length() <= 0))
      return;

    g.setColor(fillColor);
    g.fillRect(left, top, width, height);

    g.setColor(borderColor);
    // drawRect covers one pixel more than fillRect in each direction, so the border extends one
    // pixel right of and below the filled area.
    g.drawRect(left, top, width, height);

    TextUtil.drawText(g, text, left + 4, top - 2,
        6,
        false);
  }
}
