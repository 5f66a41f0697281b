/*
 * Static pools of preallocated int pairs, int triples and VectorHolder line sets, handed out in
 * order by per-pool counters so that callers avoid allocation. init must run first, because
 * initPools builds line sets through the stored GeometryFactory. Pairs and triples are given back
 * one at a time by lowering a counter, while line sets are recycled only by reset. Once a pool is
 * used up, callers get freshly built objects instead.
 */
package unnamed;

import java.util.Vector;

public final class ObjectPools
{
  private static int[][] pairPool;
  private static int[][] triplePool;
  private static TreeNode[] smallNodePool;
  private static TreeNode[] largeNodePool;
  private static VectorHolder[] smallListPool;
  private static VectorHolder[] largeListPool;
  private static GeometryFactory factory;
  private static int pairsUsed = 0;
  private static int triplesUsed = 0;
  
  private static int smallNodeIndex = 0;
  private static int largeNodeIndex = 0;
  
  private static int smallListIndex = 0;
  private static int largeListIndex = 0;
  
  private static void initPools()
  {
    pairPool = new int[200][2];
    triplePool = new int[200][3];
    smallNodePool = new TreeNode[50];
    
    for (int i = 0; i < 50; i++) {
      smallNodePool[i] = new TreeNode();
      smallNodePool[i].children = new Vector(10);
    }
    

    largeNodePool = new TreeNode[5];
    for (int i = 0; i < 5; i++) {
      largeNodePool[i] = new TreeNode();
      largeNodePool[i].children = new Vector(100);
    }
    

    smallListPool = new VectorHolder[50];
    for (int i = 0; i < 50; i++) {
      smallListPool[i] = factory.createListShape();
      smallListPool[i].centerLine = new Vector(10);
      smallListPool[i].leftLine = new Vector(10);
      smallListPool[i].rightLine = new Vector(10);
    }
    

    largeListPool = new VectorHolder[5];
    for (int i = 0; i < 5; i++) {
      largeListPool[i] = factory.createListShape();
      largeListPool[i].centerLine = new Vector(80);
      largeListPool[i].leftLine = new Vector(80);
      largeListPool[i].rightLine = new Vector(80);
    }
  }
  
  public static void init(GeometryFactory gf)
  {
    factory = gf;
    initPools();
  }
  
  /**
   * Reset builds new pools rather than clearing the old ones, so anything handed out earlier is no
   * longer pooled and simply stays with its holder.
   */
  public static void reset() {
    initPools();
    pairsUsed = 0;
    triplesUsed = 0;
    smallNodeIndex = (largeNodeIndex = smallListIndex = largeListIndex = 0);
  }
  
  /**
   * Only the counter is lowered, so the next obtain hands out again the slot given out most
   * recently, and it comes back with its old contents.
   */
  public static void releaseIntArray2()
  {
    if (pairsUsed > 0) {
      pairsUsed--;
    }
  }
  
  public static void releaseIntArray3()
  {
    if (triplesUsed > 0) {
      triplesUsed--;
    }
  }
  
  public static VectorHolder obtainList(int length)
  {
    VectorHolder list;
    // Requests for more than 10 take a set built with capacity 80, others a set built with
    // capacity 10. Their vectors are emptied before reuse. The indices go back to 0 only in reset,
    // so after 5 large or 50 small sets every further call builds a new set from the factory.
    if (length > 10)
    {
      if (largeListIndex < 5) {
        (list = largeListPool[(largeListIndex++)]).centerLine.removeAllElements();
        list.leftLine.removeAllElements();
        list.rightLine.removeAllElements();
        return list;
      }
    }
    else {
      if (smallListIndex < 50) {
        (list = smallListPool[(smallListIndex++)]).centerLine.removeAllElements();
        list.leftLine.removeAllElements();
        list.rightLine.removeAllElements();
        return list;
      }
    }
    
    (list = factory.createListShape()).centerLine = new Vector();
    list.leftLine = new Vector();
    list.rightLine = new Vector();
    return list;
  }
  
  public static int[] obtainIntArray2()
  {
    // The counter grows even past 200. After 201 obtains the last array is a fresh one, and a
    // single release then brings the counter to 200, so the next obtain allocates again.
    pairsUsed++;
    if (pairsUsed <= 200) {
      return pairPool[(pairsUsed - 1)];
    }
    
    return new int[2];
  }
  
  public static int[] obtainIntArray3()
  {
    triplesUsed++;
    if (triplesUsed <= 200) {
      return triplePool[(triplesUsed - 1)];
    }
    
    return new int[3];
  }
}
