package unnamed;

/**
 * One position fix with derived tile coordinates.
 */
public final class FixRecord
{
  public long latitude = 0L;
  public long timestamp = 0L;
  public int speed = 0;
  public int heading = 0;
  public int xTile;
  public int yTile;
  public int zoom = 0;
  public int level = 0;
  public byte source = -1;
  
  public int index = -1;
  public int flags = -1;
  public boolean valid = false;
  public byte kind = 0;
  public boolean copied = false;
  








  public FixRecord()
  {
    // Timestamp is local wall-clock time at creation.
    this.timestamp = System.currentTimeMillis();
  }
  
  /**
   * Copy keeps the source timestamp but not kind, and marks itself copied.
   */
  public FixRecord(FixRecord copy)
  {
    this.timestamp = copy.timestamp;
    this.latitude = copy.latitude;
    this.speed = copy.speed;
    this.heading = copy.heading;
    this.zoom = copy.zoom;
    this.level = copy.level;
    this.index = copy.index;
    this.flags = copy.flags;
    this.valid = copy.valid;
    this.xTile = copy.xTile;
    this.yTile = copy.yTile;
    this.source = copy.source;
    this.copied = true;
  }
  
  /**
   * The first argument is stored as latitude, not timestamp; timestamp is set to now.
   */
  public FixRecord(long timestamp, int satId, int heading, int yTile, int xTile, int zoom2, int discriminator, boolean hasDependent)
  {
    this.timestamp = System.currentTimeMillis();
    setFields(timestamp, satId, heading, yTile, xTile, zoom2, discriminator);
    this.copied = hasDependent;
  }
  
  private void setFields(long timestamp, int satId, int heading, int yTile, int xTile, int zoom2, int discriminator)
  {
    this.timestamp = System.currentTimeMillis();
    this.latitude = timestamp;
    this.speed = satId;
    this.heading = heading;
    // zoom and level get the yTile and xTile arguments, in that order.
    this.zoom = yTile;
    this.level = xTile;
    this.index = zoom2;
    // Non-positive index is normalised to -1.
    if (this.index <= 0) {
      this.index = -1;
    }
    this.flags = discriminator;
    // Tiles derive from zoom and level, so those must be set first.
    computeTiles();
    this.valid = true;
  }
  
  private void computeTiles() {
    this.xTile = (int)FixedMath.scaleByCosine((long)this.zoom, this.level);
    this.yTile = (int)FixedMath.scaleBySine((long)this.zoom, this.level);
  }
  
  /**
   * Values go out in a fixed order that readers must match: latitude, speed, heading, zoom, level,
   * kind, flags.
   */
  public static TxNode toMessage(FixRecord record)
  {
    TxNode msg;
    (msg = new TxNode()).addValue(record.latitude);
    msg.addValue((long)record.speed);
    msg.addValue((long)record.heading);
    msg.addValue((long)record.zoom);
    msg.addValue((long)record.level);
    msg.addValue((long)record.kind);
    msg.addValue((long)record.flags);
    return msg;
  }
}
