package unnamed;

/**
 * Base consumer holding four coordinate pairs.
 */
public abstract class PathBase implements Consumer {

  public int[][] points;

  public PathBase() {
    // Four points, each an {x, y} pair.
    points = new int[4][2];
  }

  public abstract void draw(Object obj);
}
