package unnamed;

/**
 * Config record holding a raw byte array.
 */
public final class ByteRecord
  extends BaseConfig
{
  public byte[] bytes;
  
  private void reset()
  {
    this.value = defaultValue;
    this.owner = null;
    this.bytes = null;
    this.type = TYPE_LINK;
  }
  
  public ByteRecord()
  {
    reset();
  }
  
  /**
   * Only the array is stored; the value argument is not used.
   */
  public final void setBytes(byte[] bs, int value)
  {
    this.bytes = bs;
  }
  
  public final void setLabel(byte[] bs, int length)
  {
    this.value = bs;
  }
}
