package unnamed;

import java.util.Vector;

/**
 * Base consumer that carries three item lists, reused through ObjectPools.
 */
public abstract class VectorHolder
  implements Tile
{
  public Vector itemsA = new Vector();
  public Vector itemsB = new Vector();
  public Vector itemsC = new Vector();
  

  /**
   * dirty starts false; kind is left at 0.
   */
  public boolean dirty = false;
  public byte kind;
  public abstract void draw(Object paramObject);
}
