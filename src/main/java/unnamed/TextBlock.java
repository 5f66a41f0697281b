/*
 * Text kept as bytes and decoded with the platform's default charset; null content yields an empty
 * string.
 */
package unnamed;

public final class TextBlock
{
  public byte kind;
  public byte[] content;
  public int length;
  
  public final String toString()
  {
    StringBuffer text = new StringBuffer();
    if (this.content != null)
      text.append(new String(this.content));
    return text.toString();
  }
}
