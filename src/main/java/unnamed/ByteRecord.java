package unnamed;

/**
 * A link element: its label in value and its href in bytes.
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
   * Only the array is stored; the length argument is not used.
   */
  public final void setBytes(byte[] bs, int length)
  {
    this.bytes = bs;
  }
  
  public final void setLabel(byte[] bs, int length)
  {
    this.value = bs;
  }
}
