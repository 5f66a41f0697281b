package unnamed;

/**
 * Process-wide counters starting at 0.
 */
public final class GlobalCounters
{
  public static int counterA = 0;
  public static int counterB = 0;
}
