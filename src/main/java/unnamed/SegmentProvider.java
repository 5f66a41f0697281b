/*
 * Indexed access to route segments and their count; SegmentList implements it.
 */
package unnamed;

public abstract interface SegmentProvider
{
  public abstract RouteNode getSegment(int paramInt);
  
  public abstract int getSegmentCount();
}
