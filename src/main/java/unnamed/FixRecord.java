package unnamed;

/**
 * One position fix with its derived velocity components.
 */
public final class FixRecord
{
  public long fixTime = 0L;
  public long timestamp = 0L;
  public int lat = 0;
  public int lon = 0;
  public int velocityX;
  public int velocityY;
  public int speed = 0;
  public int heading = 0;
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
    this.fixTime = copy.fixTime;
    this.lat = copy.lat;
    this.lon = copy.lon;
    this.speed = copy.speed;
    this.heading = copy.heading;
    this.index = copy.index;
    this.flags = copy.flags;
    this.valid = copy.valid;
    this.velocityX = copy.velocityX;
    this.velocityY = copy.velocityY;
    this.source = copy.source;
    this.copied = true;
  }
  
  /**
   * timestamp is set to now, whatever fixTime says.
   */
  public FixRecord(long fixTime, int lat, int lon, int speed, int heading, int index, int flags, boolean copied)
  {
    this.timestamp = System.currentTimeMillis();
    setFields(fixTime, lat, lon, speed, heading, index, flags);
    this.copied = copied;
  }
  
  private void setFields(long fixTime, int lat, int lon, int speed, int heading, int index, int flags)
  {
    this.timestamp = System.currentTimeMillis();
    this.fixTime = fixTime;
    this.lat = lat;
    this.lon = lon;
    this.speed = speed;
    this.heading = heading;
    this.index = index;
    // Non-positive index is normalised to -1.
    if (this.index <= 0) {
      this.index = -1;
    }
    this.flags = flags;
    // The velocity derives from speed and heading, so those must be set first.
    computeVelocity();
    this.valid = true;
  }
  
  private void computeVelocity() {
    this.velocityX = (int)FixedMath.scaleByCosine((long)this.speed, this.heading);
    this.velocityY = (int)FixedMath.scaleBySine((long)this.speed, this.heading);
  }
  
  /**
   * Values go out in a fixed order that readers must match: fixTime, lat, lon, speed, heading,
   * kind, flags.
   */
  public static TxNode toMessage(FixRecord record)
  {
    TxNode msg;
    (msg = new TxNode()).addValue(record.fixTime);
    msg.addValue((long)record.lat);
    msg.addValue((long)record.lon);
    msg.addValue((long)record.speed);
    msg.addValue((long)record.heading);
    msg.addValue((long)record.kind);
    msg.addValue((long)record.flags);
    return msg;
  }
}
