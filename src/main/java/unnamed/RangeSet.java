/*
 * Describes a block of tile rows, each covering an inclusive span of columns, and expands it into
 * packed tile keys.
 */
package unnamed;

import java.util.Vector;

public final class RangeSet
{
  public int[][] ranges;
  public int firstIndex;
  public int count;
  public int step;
  private int mode;
  public boolean useMercator = false;
  
  /**
   * Each list entry is {row, firstColumn, lastColumn}. Only the first entry's row is kept, and row
   * i is taken as firstIndex+i, so entries must be consecutive rows in order. For example, {5,2,4}
   * and {6,3,3} give firstIndex 5 and count 4.
   */
  public RangeSet(Vector list, int gridStep, int tileZoom)
  {
    this.mode = tileZoom;
    this.step = gridStep;
    this.count = 0;
    this.firstIndex = 0;
    this.ranges = new int[list.size()][2];
    for (int i = 0; i < list.size(); i++)
    {
      int[] range;
      if (i == 0) {
        this.firstIndex = (range = (int[])list.elementAt(i))[0];
      }
      else {
        range = (int[])list.elementAt(i);
      }
      this.ranges[i][0] = range[1];
      this.ranges[i][1] = range[2];
      this.count += range[2] - range[1] + 1;
    }
  }
  
  public final long[] ids()
  {
    long[] keys = new long[this.count];
    int count = 0;
    for (int i = 0; i < this.ranges.length; i++) {
      for (int j = this.ranges[i][0]; j <= this.ranges[i][1]; j++)
      {
        int y = this.firstIndex + i;
        int x = j;
        
        // useMercator selects which packing builds the key, and MapData's packing also takes the
        // zoom passed to the constructor.
        if (this.useMercator) {
          keys[(count++)] = MercatorProjection.packCoord(x, y);
        } else {
          keys[(count++)] = MapData.packTile(x, y, this.mode);
        }
      }
    }
    return keys;
  }
}
