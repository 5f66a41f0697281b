package unnamed;

/**
 * Stores related information about places like streets, cities and towns and
 * other POIs.
 */
public final class Address 
{
  public byte typeCode = 0;
  public byte subtypeCode = 0;

  public String street = "";
  public String city = "";
  public String province = "";
  public String postcode = "";
  public String name = "";
  /** Search scope ids; not carried in the record */
  public int cityId;
  public int areaId;

  public int posX;
  public int posY;

  /** Notes about POI */
  public String notes = "";

  public boolean favorite = false;
  /** Hash of the name, street and city/province or postcode */
  public int hash;

  /** 
   * This method is used to put the address information into a TxNode buffer.
   * @return TxNode containing the address information
   */
  public final TxNode toNode() 
  {
    final TxNode node = new TxNode();
    // 28 is the record tag checked by fromNode. The order of values and messages here must match
    // the indices read there.
    node.addValue(28L);
    node.addValue(this.posX);
    node.addValue(this.posY);
    node.addValue(this.typeCode);
    node.addValue(this.subtypeCode);
    node.addValue(this.favorite ? 1 : 0);
    node.addValue(this.hash);

    node.addMessage(this.name);
    node.addMessage(this.street);
    node.addMessage(this.city);
    node.addMessage(this.province);
    node.addMessage(this.notes);
    node.addMessage(this.postcode);
    return node;
  }
  
  /** Converts a TxNode to an Address 
  @param node A TxNode object containing address data
  @return Address object representation, or null if the node holds no address
    */
  public static Address fromNode(final TxNode node) 
  {
    if (node == null) 
    {
      return null;
    }

    if (node.getValue(0) != 28L) 
    {
      return null;
    }

    final Address address;
    (address = new Address()).posX = (int) node.getValue(1);
    address.posY = (int) node.getValue(2);
    address.typeCode = (byte) node.getValue(3);
    address.subtypeCode = (byte) node.getValue(4);
    address.favorite = (int) node.getValue(5) == 1;

    // Records with only six values load with hash 0.
    if (node.getValueCount() > 6)
    {
      address.hash = (int) node.getValue(6);
    }

    address.name = node.getMessage(0);
    address.street = node.getMessage(1);
    address.city = node.getMessage(2);
    address.province = node.getMessage(3);
    address.notes = node.getMessage(4);
    address.postcode = node.getMessage(5);
        
    return address;
  }

  /** Creates a hash code from the address information */
  public final void computeHash() 
  {
    final StringBuffer originStr = new StringBuffer();
    if (name != null) originStr.append(name);
    if (street != null) originStr.append(street);
    // City and province are used only when both are non-null; otherwise the postcode is used. Parts
    // are joined with no separator, so "AB" + "C" hashes the same as "A" + "BC".
    if ((city != null) && (province != null)) 
    {
    originStr.append(city).append(province);
    }
    else if (postcode != null) 
    {
    originStr.append(postcode);
    }
    this.hash = originStr.toString().hashCode();
  }
  
  /** @return true if two strings are equal, null counting as empty */
  private static boolean equalsIgnoreEmpty(final String a, final String b) 
  {
    if ((a == null) && (b == null)) return true;
    if ((a == null) && (b.length() == 0)) return true;
    if ((b == null) && (a.length() == 0)) return true;
    return a.equals(b);
  }
  
  /** Checks whether the addresses are the same */
  public final boolean isDuplicateOf(final Address other) 
  {
    if (other == null) 
    {
    return false;
    }
    // Case and surrounding spaces are ignored, name and notes are not compared, and positions may
    // differ by up to 5 on each axis. All compared fields must be non-null on both addresses.
    if (!equalsIgnoreEmpty(street.toLowerCase().trim(), other.street.toLowerCase().trim())) return false;
    if (!equalsIgnoreEmpty(city.toLowerCase().trim(), other.city.toLowerCase().trim())) return false;
    if (!equalsIgnoreEmpty(province.toLowerCase().trim(), other.province.toLowerCase().trim())) return false;
    if (!equalsIgnoreEmpty(postcode.toLowerCase().trim(), other.postcode.toLowerCase().trim())) return false;
    if (Math.abs(posX - other.posX) > 5) return false;
    if (Math.abs(posY - other.posY) > 5) return false;
    return true;
  }
    
  /** 
   * Searches for a given query in the name, street, city, province, and postcode of the addresses 
   * @param query String to search for
   * @return true if query parameters are found
  */
  public final boolean matchesQuery(final String query) 
  {
    return containsWord(name, query) || containsWord(street, query) || containsWord(city, query) || containsWord(province, query) || containsWord(postcode, query);
  }
    
  /** @return true if str contains part, and part is the beginning of a word in str */
  private static boolean containsWord(final String str, final String part) 
  {
    // check only words beginning at their 1st letter
    if ((str == null) || (str.length() == 0)) 
    {
    return false;
    }
    if ((part == null) || (part.length() == 0)) 
    {
    return false;
    }
    // Only str is uppercased, so part must already be uppercase to match. A match counts when it
    // starts the string or follows a space or comma. For "ROMAIN, MAIN" the hit after 'O' is
    // skipped and the search goes on past it.
    String s = str.toUpperCase();
    int from = 0;
    do 
    {
    final int pos = s.indexOf(part, from);
    if (pos < 0) 
    {
        return false;
    }
    if (pos == 0 || s.substring(pos - 1, pos).equals(" ") || s.substring(pos - 1, pos).equals(",")) 
    {
        return true;
    }
    from = pos + 1;
    } while (from < s.length());
    return false;
  }
}
