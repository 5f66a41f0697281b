/*
 * Draws the registry's icon image with its top-left corner at the first inherited point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconPainter extends PathBase
{
	public IconPainter()
	{
		super();
	}

	public final void draw(Object target)
	{
		Graphics g = (Graphics) target;
		g.drawImage(ImageRegistry.loadImage(TextUtil.imageIds.iconId),
				this.points[0][0], this.points[0][1], g.TOP | g.LEFT);
	}
}
