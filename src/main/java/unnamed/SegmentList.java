/*
 * A route made of RouteNode segments, read from a TxNode whose first value must be 2. It serves
 * segments by index. After each segment resolves against a cache, it sets each segment's countHint
 * to the sum of its own value and all later values.
 */
package unnamed;

public final class SegmentList implements SegmentProvider
{
  public RouteNode[] segments;
  public int startIndex;
  
  public final RouteNode getSegment(int index)
  {
    if (this.segments == null) {
      return null;
    }
    return this.segments[index];
  }
  
  public final int getSegmentCount()
  {
    if (this.segments == null) {
      return 0;
    }
    return this.segments.length;
  }
  
  /**
   * segments must already be set, for example by read, because this loop does not check for null.
   */
  public final void layoutSegments(ResourceCache cache)
  {
    for (int i = 0; i < this.segments.length; i++) {
      this.segments[i].resolve(cache);
    }
    
    int runningTotal = 0;
    // Summing from the end makes countHint a suffix total. For example, values 3, 5 and 2 give
    // hints 10, 7 and 2.
    for (int i = this.segments.length - 1; i >= 0; i--)
    {

      runningTotal += this.segments[i].value;
      this.segments[i].countHint = runningTotal;
    }
  }
  
  /**
   * Returns the index just before the first segment, from offset onward, that is not done. Done
   * flags true, true, false from 0 give 1. If segment 0 is not done the result is -1, and if all
   * are done it is the last index.
   */
  public final int findVisibleIndex(int offset)
  {
    if (this.segments == null) {
      return -1;
    }
    
    for (int i = offset; i < this.segments.length; i++)
    {

      if (this.segments[i].done) {
        continue;
      }
      
      return i - 1;
    }
    
    return this.segments.length - 1;
  }
  
  public static SegmentList read(TxNode node)
  {
    if ((null == node) || (2 != (int)node.getValue(0))) {
      return null;
    }
    SegmentList list = new SegmentList();
    list.startIndex = (int)node.getValue(1);
    node.getValue(2);
    node.getValue(3);
    node.getValue(4);
    
    int count = node.getChildCount();
    list.segments = new RouteNode[count];
    for (int i = 0; i < count; i++) {
      list.segments[i] = RouteNode.read(node.getChild(i));
    }
    return list;
  }
}
