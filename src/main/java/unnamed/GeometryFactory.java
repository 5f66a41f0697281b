package unnamed;

/**
 * Each call returns a new concrete instance, and nothing is cached or shared.
 */
public final class GeometryFactory
{
	public final VectorHolder createListShape() { return new ColoredItem(); }
	
	public final LineStroke createSurface(int size, byte kind) { return new ThickPolyline(size, kind); }
	
	public final PathBase createMatrix() { return new IconPainter(); }
	
	public final Overlay createPath(int bitfield) { return new RouteLayer(bitfield); }
	
}
