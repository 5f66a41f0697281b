package unnamed;

public final class ItemHandler implements Consumer
{
	private MapRenderer target;
	
	public int width = 10;
	public int height = 15;
	
	public ItemHandler(MapRenderer view, int w, int h)
	{
		target = view;
		width = w;
		height = h;
	}
	
	public final void consume(Object surface)
	{
		if (target != null) target.drawScaleBar(surface, this);
	}
}
