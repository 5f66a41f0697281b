/*
 * Draws map shapes of types 10, 13, 14, 15 and 18 as filled polygons in RoadPalette's color for
 * the type, then restores the caller's color. Other types draw nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StyledWidget extends MapShape {
    public StyledWidget(byte type) {
        this.type = type;
    }

    public final void draw(Object target) {
        Graphics graphics;
        int savedColor = (graphics = (Graphics)target).getColor();
        if (this.type == 15 || this.type == 14 || this.type == 13 || this.type == 10 || this.type == 18) {
            int color = RoadPalette.colorFor(this.type);
            graphics.setColor(color);

            try {
                // Type 10 gets an extra fill with the color set to RoadPalette.lineColor and the
                // first flag true, before the ordinary fill.
                if (this.type == 10) {
                    graphics.setColor(RoadPalette.lineColor);
                    PolygonFiller.getInstance().fillPolygon(this, graphics, color, true, false);
                    graphics.setColor(color);
                }

                PolygonFiller.getInstance().fillPolygon(this, graphics, color, false, false);
            } catch (Exception e) {
                // Fill errors are dropped, so the saved color is still restored.
                ;
            }

            graphics.setColor(savedColor);
        }
    }
}
