package unnamed;

import java.util.Vector;

/**
 * Static pools of reusable arrays, tree nodes and list holders to cut allocation.
 */
public final class ObjectPools
{
  private static int[][] intPoolA;
  private static int[][] intPoolB;
  private static TreeNode[] fpPoolA;
  private static TreeNode[] fpPoolB;
  private static VectorHolder[] listPoolA;
  private static VectorHolder[] listPoolB;
  private static GeometryFactory factory;
  private static int usedA = 0;
  private static int usedB = 0;
  
  private static int fpIndexA = 0;
  private static int fpIndexB = 0;
  
  private static int listIndexA = 0;
  private static int listIndexB = 0;
  
  /**
   * Small pools hold 50 items sized 10, large pools 5 items sized 80 or 100.
   */
  private static void initPools()
  {
    intPoolA = new int[200][2];
    intPoolB = new int[200][3];
    fpPoolA = new TreeNode[50];
    
    for (int i = 0; i < 50; i++) {
      fpPoolA[i] = new TreeNode();
      fpPoolA[i].children = new Vector(10);
    }
    

    fpPoolB = new TreeNode[5];
    for (int i = 0; i < 5; i++) {
      fpPoolB[i] = new TreeNode();
      fpPoolB[i].children = new Vector(100);
    }
    

    listPoolA = new VectorHolder[50];
    for (int i = 0; i < 50; i++) {
      listPoolA[i] = factory.createListShape();
      listPoolA[i].centerLine = new Vector(10);
      listPoolA[i].leftLine = new Vector(10);
      listPoolA[i].rightLine = new Vector(10);
    }
    

    listPoolB = new VectorHolder[5];
    for (int i = 0; i < 5; i++) {
      listPoolB[i] = factory.createListShape();
      listPoolB[i].centerLine = new Vector(80);
      listPoolB[i].leftLine = new Vector(80);
      listPoolB[i].rightLine = new Vector(80);
    }
  }
  
  /**
   * Must run before obtainList, because pools are built through the factory.
   */
  public static void init(GeometryFactory gf)
  {
    factory = gf;
    initPools();
  }
  
  public static void reset() {
    // Reset rebuilds every pool, so objects handed out earlier are no longer pooled.
    initPools();
    usedA = 0;
    usedB = 0;
    fpIndexA = (fpIndexB = listIndexA = listIndexB = 0);
  }
  
  public static void releaseA()
  {
    if (usedA > 0) {
      usedA--;
    }
  }
  
  public static void releaseB()
  {
    if (usedB > 0) {
      usedB--;
    }
  }
  
  /**
   * Requests over 10 use the large pool. Pooled holders come back with all three lists emptied;
   * once a pool is used up, fresh holders are made.
   */
  public static VectorHolder obtainList(int length)
  {
    VectorHolder list;
    if (length > 10)
    {
      if (listIndexB < 5) {
        (list = listPoolB[(listIndexB++)]).centerLine.removeAllElements();
        list.leftLine.removeAllElements();
        list.rightLine.removeAllElements();
        return list;
      }
    }
    else {
      if (listIndexA < 50) {
        (list = listPoolA[(listIndexA++)]).centerLine.removeAllElements();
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
    // The counter rises even past 200, so each release must pair with an obtain to bring it back
    // into the pool range.
    usedA++;
    if (usedA <= 200) {
      return intPoolA[(usedA - 1)];
    }
    
    return new int[2];
  }
  
  public static int[] obtainIntArray3()
  {
    usedB++;
    if (usedB <= 200) {
      return intPoolB[(usedB - 1)];
    }
    
    return new int[3];
  }
}
