package unnamed;

/**
 * Callback raised by a display with a numeric type code.
 */
public abstract interface Callback2
{
  public abstract void invoke(Display2 display, int callbackType);
}
