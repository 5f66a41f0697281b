package unnamed;

/**
 * Callback raised by a display with a numeric type code.
 */
public abstract interface ScreenListener
{
  public abstract void invoke(ScreenCanvas display, int callbackType);
}
