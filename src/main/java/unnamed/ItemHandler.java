/*
 * Consumer that hands drawing to the renderer's scale bar, passing itself so its width and
 * distance values are read.
 */
package unnamed;

public final class ItemHandler implements Consumer
{
	private MapRenderer target;
	
	public int pixelWidth = 10;
	public int rawDistance = 15;
	
	public ItemHandler(MapRenderer view, int w, int h)
	{
		target = view;
		pixelWidth = w;
		rawDistance = h;
	}
	
	public final void draw(Object surface)
	{
		if (target != null) target.drawScaleBar(surface, this);
	}
}
