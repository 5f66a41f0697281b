/*
 * Creates the concrete shape objects the render worker draws with: list shapes, polylines, tile
 * placeholders and route layers, each built from the given arguments.
 */
package unnamed;

public final class GeometryFactory
{
	public final VectorHolder createListShape() { return new ColoredItem(); }
	
	public final LineStroke createPolyline(int size, byte kind) { return new ThickPolyline(size, kind); }
	
	public final PathBase createTilePlaceholder() { return new IconPainter(); }
	
	public final Overlay createRouteLayer(int mapZoom) { return new RouteLayer(mapZoom); }
	
}
