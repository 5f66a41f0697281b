package unnamed;

/**
 * Screen offset of the map view, added to every projected point; both start at 0.
 */
public final class GlobalCounters
{
  public static int viewOffsetX = 0;
  public static int viewOffsetY = 0;
}
