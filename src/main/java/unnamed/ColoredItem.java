/*
 * Fills this polygon through the shared PolygonFiller: draw uses a colour picked from the dirty
 * flag or kind, and drawUnder uses the palette line colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 与地图标识相关的多边形类
public final class ColoredItem extends VectorHolder {
    public final void draw(Object graphics) {
        Graphics g = (Graphics) graphics;
        int kind = this.kind;
        //--- kind为风格限定码
        if (this.dirty) {
            //--- 设置填充颜色
            kind = RoadPalette.accentColor;
        } else { //--- 设置普通颜色
            // Kinds above 5 share the colour of kind 5, so kind 8 is drawn like kind 5.
            if (kind > 5) {
                kind = 5;
            }
            kind = RoadPalette.roadColorFor((byte) kind);
        }
        g.setColor(kind);

        // An exception thrown by the fill is swallowed, so only this shape is skipped.
        try {
            // 填充多边形内部区域
            PolygonFiller.getInstance().fillShape(this, g, false);
        } catch (Exception ignored) {
        }
        return;
    }

    public final void drawUnder(Object o) {
        Graphics g = (Graphics) o;
        g.setColor(RoadPalette.lineColor);
        PolygonFiller.getInstance().fillShape(this, g, true);
    }
}
