/*
 * Holds the map's position, heading and view parameters, plus fixed-point trigonometry in which
 * 8192 stands for 1.0 (cosDeg(0) is 8192 and cosDeg(60) is 4096). setPosition stores the latitude
 * and longitude and then either fills the Mercator coordinates or only recomputes cosLat.
 * setHeading derives rotation as 270 minus the heading and marks the state dirty.
 */
package unnamed;

public final class PositionState
{
  public long latitude = 0L;
  public long longitude = 0L;
  public int mercatorY = 0;
  public int mercatorX = 0;
  private int heading = 0;
  public int zoom = 50;
  public int scale;
  public int rotation = 270;
  public int tilt = 60;
  
  public long cameraX;
  public long cameraY;
  public long cosLat = 0L;
  private boolean validFix = true;
  private boolean dirtyFlag = true;
  public int[][] matrix = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
  
  /**
   * Samples taken every 4 degrees across 0..92, read by cosDeg below.
   */
  private static int[] cosTable = {
    8192, 8172, 8112, 8012, 7874, 7697, 7483, 7233, 6947, 6627, 6275, 5892, 5481, 
    5043, 4580, 4096, 
    3591, 
    3068, 
    2531, 
    1981, 
    1422, 
    856, 
    285, 
  -285 };
  
  public static int cosDeg(int angleDeg)
  {
    // Folds any angle into 0..90 by symmetry and then interpolates linearly between the two
    // samples around it. For example, 62 degrees gives index 15 and offset 2, so (2*4096 + 2*3591)
    // >> 2 = 3843.
    angleDeg = Math.abs(angleDeg) % 360;
    if (angleDeg > 270)
      return cosDeg(360 - angleDeg);
    if (angleDeg > 180)
      return -cosDeg(angleDeg - 180);
    if (angleDeg > 90) {
      return -cosDeg(180 - angleDeg);
    }
    // At 90 degrees the index is 22 and the offset is 2, which reads the final -285 sample, so
    // (2*285 + 2*-285) >> 2 gives exactly 0.
    int index = angleDeg / 4;
    int offset = angleDeg % 4;
    
    int value = (4 - offset) * cosTable[index] + offset * cosTable[(index + 1)];
    
    return value >> 2;
  }
  
  public static int sinDeg(int angleDeg) {
    // Adding 270 is the same as subtracting 90 modulo 360, and cosDeg's abs is harmless because
    // cosine is even.
    return cosDeg(angleDeg + 270);
  }
  
  public final void setPosition(long lat, long lon, boolean assumeValid)
  {
    this.latitude = lat;
    this.longitude = lon;
    
    // With assumeValid, cosLat is fixed at 8192 and Mercator X and Y are recomputed. Otherwise
    // only cosLat changes, from latitude divided by 100000 passed to cosDeg as an angle.
    if (assumeValid) {
      this.cosLat = cosDeg(0);
      this.mercatorX = MercatorProjection.lonToX((int)this.longitude);
      this.mercatorY = MercatorProjection.latToY((int)this.latitude);
    } else {
      int angle = (int)(this.latitude / 100000L);
      this.cosLat = cosDeg(angle);
    }
  }
  
  public final void setHeading(int newHeading) {
    this.heading = newHeading;
    this.rotation = (270 - this.heading);
    this.dirtyFlag = true;
  }
  

  /**
   * Divides by 8192, rounding toward zero for both signs. For example, -12288 gives -1, where a
   * plain shift would give -2.
   */
  public static long toUnits(long value)
  {
    if (value < 0L) {
      return -(-value >> 13);
    }
    return value >> 13;
  }
}
