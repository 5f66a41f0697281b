/*
 * A tile store of byte arrays keyed by Long tile ids, backed by a LongKeyCache; putObject and
 * getObject never keep or return anything. Selected indices 0 and 1 get a capacity chosen from
 * MultiRecordStore.capacity: 512 above 1024000, 300 above 102400, and 100 otherwise. Other indices
 * get 60. Exceptions inside the cache calls become false or null.
 */
package unnamed;

public final class TileCache
  implements ObjectStore
{
  private int capacity = 256;
  private int defaultCapacity = 60;
  public LongKeyCache store;
  
  /**
   * Keeps no objects, so this is always false.
   */
  public final boolean putObject(Object key, Object value)
  {
    return false;
  }
  
  /**
   * For example, a store capacity of 200000 with index 1 gives 300 entries, while index 2 gives
   * 60.
   */
  public TileCache(int selectedIndex)
  {
    chooseCapacity();
    
    int capacity = this.defaultCapacity;
    if ((selectedIndex == 0) || (selectedIndex == 1))
      capacity = this.capacity;
    this.store = new LongKeyCache(capacity);
  }
  
  public final boolean contains(Object tileId) {
    // The cast sits outside the try, so an id that is not a Long throws instead of returning
    // false.
    long tileKey = ((Long)tileId).longValue();
    try {
      return this.store.containsKey(tileKey); } catch (Exception e) {}
    return false;
  }
  
  public final boolean store(Object tileId, byte[] data)
  {
    long tileKey = ((Long)tileId).longValue();
    try {
      // An existing key is never overwritten; storing it again returns false and keeps the old
      // bytes.
      if (this.store.containsKey(tileKey)) {
        return false;
      }
      this.store.put(tileKey, data);
      return true;
    } catch (Exception e) {}
    return false;
  }
  
  public final byte[] loadBytes(Object tileId)
  {
    long tileKey = ((Long)tileId).longValue();
    try {
      return (byte[])this.store.touch(tileKey); } catch (Exception e) {}
    return null;
  }
  
  public final void clear() {
    // Clearing replaces the store with an empty cache of the same capacity.
    try { this.store = new LongKeyCache(this.store.recentKeys.length); return; } catch (Exception e) {}
  }
  

  public final Object getObject(Object obj)
  {
    return null;
  }
  
  private void chooseCapacity() {
    if (MultiRecordStore.capacity > 1024000)
    {
      this.capacity = 512;
    }
    else if (MultiRecordStore.capacity > 102400)
    {
      this.capacity = 300;
    }
    else
    {
      this.capacity = 100;
    }
  }
}
