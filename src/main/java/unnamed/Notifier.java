/*
 * A drawable item that hands itself to its MapRenderer. draw does nothing unless a renderer is set
 * and data holds at least two ints, so callers must fill data before the item is drawn.
 */
package unnamed;

public final class Notifier
  implements Consumer
{
  public int[] data;
  public int type = 3;
  public MapRenderer renderer;
  public int code = 0;
  public String label = "";
  public int flags = 0;
  
  public int left;
  public int right;
  
  public Notifier(MapRenderer renderMap, int code) {
    this.renderer = renderMap;
    this.code = code;
  }
  
  public Notifier(MapRenderer renderMap, int code, String label) {
    this.renderer = renderMap;
    this.code = code;
    this.label = label;
  }
  
  public final void draw(Object comp) {
    if ((this.renderer != null) && (this.data != null) && (this.data.length >= 2)) {
      this.renderer.drawItem(comp, this);
    }
  }
}
