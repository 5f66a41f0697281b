/*
 * Carries map and route settings as public mutable fields with no behavior; other classes fill
 * them in and read them.
 */
package unnamed;

import java.util.Vector;

/**
 * Plain field holder; the defaults are active, not wholeRoute, quantity 1, with every flag except
 * active false.
 */
public final class SettingsData {
	public boolean active = true;
	public boolean wholeRoute = false;
	public int quantity = 1;
	public int centerLat;
	public int centerLon;
	public int gpsLat;
	public int gpsLon;
	public int cursorLat;
	public int cursorLon;
	public int startLat;
	public int startLon;
	public int endLat;
	public int endLon;
	public int circleRadius;
	public int circleColor;
	public long requestTime;
	public int heading;
	public int distanceStep;
	public int mapZoom;
	public int maxWidth;
	public SegmentProvider payload;
	public Vector items;
	public boolean ready = false;
	public boolean showGps = false;
	public boolean showCursor = false;
	public boolean showCircle = false;
	public boolean showPlace = false;
	public int placeLat;
	public int placeLon;
	public String placeName;
	public int step;
	public Contour contour;
	public String label;
	/**
	 * Static, so one value is shared by every instance and read without creating one.
	 */
	public static boolean mercatorTiles = false;
}
