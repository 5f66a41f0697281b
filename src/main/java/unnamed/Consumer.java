/*
 * Declares one draw callback taking an untyped target; Notifier implements it.
 */
package unnamed;

public abstract interface Consumer
{
  public abstract void draw(Object paramObject);
}
