/*
 * Holds a single static fix source, chosen by a type code, and forwards every query and setting to
 * it. setSource must succeed before any other call, because the forwarding methods use the static
 * source without a null check. Type 12 is the only one that builds a source, an EntryBuffer. Any
 * other type leaves source null, resets the type to -1 and throws.
 */
package unnamed;

import java.util.Vector;

public final class GpsManager
{
  private static GpsManager instance = new GpsManager();
  private static OffsetItemSource source;
  private static int sourceType = -1;
  
  private GpsManager() {}
  
  public static GpsManager getInstance()
  {
    return instance;
  }
  
  public static void setSource(int type)
    throws Exception
  {
    // The whole test is true exactly when the requested type differs from the current one or no
    // type is set, so repeating the current type keeps the existing source and its state.
    if (((sourceType != -1) && (sourceType != type)) || 
      (sourceType == -1) || 
      (sourceType != type))
    {
      sourceType = type;
      source = null;
      
      switch (sourceType) {
      case 12: 
        source = new EntryBuffer();
        break;
      }
      if (source == null)
      {
        sourceType = -1;
        
        throw new Exception("invalid gps source");
      }
    }
  }
  
  public final Vector getRecentFixes(int length)
  {
    return source.getRecent(length);
  }
  
  public final int getSourceIndex()
  {
    return source.selectedIndex;
  }
  
  public static int getSourceType()
  {
    return sourceType;
  }
  
  public static void setFixPosition(int index, int offset)
  {
    source.onOffsetChanged(index, offset);
  }
  
  public static void setFixSpeed(int length)
  {
    source.onIndexChanged(length);
  }
  
  public static Vector getShiftedFixes(int index)
  {
    return source.loadItems(index);
  }
  
  public static void setSourceOffset(int track, int gradient)
  {
    source.setOffset(track, gradient);
  }
}
