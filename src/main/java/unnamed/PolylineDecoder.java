/*
 * Decodes a byte buffer into one route node holding a single contour of absolute coordinate pairs,
 * and serves that node through the segment accessors, so an instance built by fromBytes reports
 * one segment.
 */
package unnamed;

public final class PolylineDecoder implements SegmentProvider {
  public RouteNode[] layers;

  /**
   * Decodes a start point (two 32-bit values), a 16-bit unit and a list of
   * signed byte deltas scaled by that unit.
   */
  public static PolylineDecoder fromBytes(byte[] data) {
    PolylineDecoder self = new PolylineDecoder();

    self.layers = new RouteNode[1];

    self.layers[0] = new RouteNode();
    self.layers[0].parts = new Contour[1];
    self.layers[0].parts[0] = new Contour();
    // After the 10-byte header each byte pair is one lat/lon delta, plus one point for the start:
    // 14 bytes give (14-10)/2+1 = 3 points, and an odd trailing byte is dropped.
    int count = ((data.length-8-2)/2)+1;
    self.layers[0].parts[0].coords = new int[ count * 2 ];
    int lat = FixedMath.readInt32(data, 0);
    int lon = FixedMath.readInt32(data, 4);
    int unit = FixedMath.readInt16(data, 8);
    for (int i = 0; i < count; i++) {
      self.layers[0].parts[0].coords[i*2  ] = lat;
      self.layers[0].parts[0].coords[i*2+1] = lon;
      // The last point has no delta after it, so skipping the step keeps the reads inside the
      // buffer.
      if ((i+1) != count) {
        lat += unit * ((int) data[(i*2+0) + (8+2)]);
        lon += unit * ((int) data[(i*2+1) + (8+2)]);
      }
    }
    return self;
  }

  public final RouteNode getSegment(int index) {
    return layers[index];
  }

  public final int getSegmentCount() {
    return layers.length;
  }
}
