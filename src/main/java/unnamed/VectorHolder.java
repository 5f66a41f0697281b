/*
 * An abstract drawable tile holding three vectors, a centre line and its left and right sides;
 * ObjectPools reuses instances.
 */
package unnamed;

import java.util.Vector;

public abstract class VectorHolder
  implements Tile
{
  public Vector centerLine = new Vector();
  public Vector leftLine = new Vector();
  public Vector rightLine = new Vector();
  

  public boolean dirty = false;
  public byte kind;
  public abstract void draw(Object paramObject);
}
