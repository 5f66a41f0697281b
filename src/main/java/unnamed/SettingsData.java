package unnamed;

import java.util.Vector;

/**
 * Plain field holder; the defaults are active, not hidden, quantity 1, with every flag except
 * active false.
 */
public final class SettingsData {
	public boolean active = true;
	public boolean hidden = false;
	public int quantity = 1;
	public int timeLeft;
	public int cost;
	public int price;
	public int speed;
	public int ticks;
	public int rank;
	public int score;
	public int offsetX;
	public int offsetY;
	public int maxLife;
	public int life;
	public int mode;
	public long expireTime;
	public int count;
	public int positionX;
	public int positionY;
	public int maxWidth;
	public SegmentProvider payload;
	public Vector items;
	public boolean ready = false;
	public boolean paused = false;
	public boolean loading = false;
	public boolean failed = false;
	public boolean closed = false;
	public int rowHeight;
	public int fontSize;
	public String title;
	public int step;
	public Contour contour;
	public String label;
	/**
	 * Static, so it is shared by all instances.
	 */
	public static boolean debugMode = false;
}
