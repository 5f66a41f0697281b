package unnamed;

/**
 * Receives the command ids a screen raises: its soft keys' actions and its chosen items' commands.
 */
public abstract interface ScreenListener
{
  /**
   * Called with the screen that raised the command and the command's id.
   */
  public abstract void invoke(ScreenCanvas screen, int command);
}
