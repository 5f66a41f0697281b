package unnamed;

/**
 * Provides methods to work with trigonometric sine and cosine values in fixed
 * point algebra, and little-endian byte conversions.
 */
public final class FixedMath {

  /**
   * Sine of 0 to 90 degrees in one-degree steps, 65536 = 1.0.
   */
  private static final int[] SINE_TABLE =
  {
    0           ,    1143,    2287,    3429,    4571,    5711,    6850,    7986,
    9120,   10252,   11380,   12504,   13625,   14742,   15854,   16961, //   15
    18064,   19160,   20251,   21336,   22414,   23486,   24550,   25606,
    26655,   27696,   28729,   29752,   30767,   31772,   32767,   33753, //   31
    34728,   35693,   36647,   37589,   38521,   39440,   40347,   41243,
    42125,   42995,   43852,   44695,   45525,   46340,   47142,   47929, //   47
    48702,   49460,   50203,   50931,   51643,   52339,   53019,   53683,
    54331,   54963,   55577,   56175,   56755,   57319,   57864,   58393, //   63
    58903,   59395,   59870,   60326,   60763,   61183,   61583,   61965,
    62328,   62672,   62997,   63302,   63589,   63856,   64103,   64331, //   79
    64540,   64729,   64898,   65047,   65176, 65286,  65376,   65446,
    65496,   65526,   65536
  };

  private static final int[] LOG_TABLE = {
    0,
    0,
    256,
    512,
    768,
    1024,
    1280,
    1536,
    1792,
    2048,
    2048,
    2304,
    2560,
    2816,
    3072,
    3328,
    3584,
    3584,
    3840,
    4096,
    4352,
    4608,
    4608,
    4864,
    5120,
    5376,
    5632,
    5632,
    5888,
    6144,
    6400,
    6400,
    6656,
    6912,
    6912,
    7168,
    7424,
    7680,
    7680,
    7936,
    8192,
    8192,
    8448,
    8448,
    8704,
    8960,
    8960,
    9216,
    9216,
    9472,
    9472,
    9728,
    9984,
    9984,
    10240,
    10240,
    10496,
    10496,
    10752,
    10752,
    11008,
    11008,
    11264,
    11264,
    11264
  };

  /** sqrt(1 + (i/64)^2) scaled by 2^30, the last entry repeated. */
  private static final int[] HYPOT_TABLE = {
    1073741824, 1073872888, 1074265984, 1074920825, 1075836932, 1077013639, 1078450093, 1080145258,
    1082097918, 1084306681, 1086769986, 1089486107, 1092453157, 1095669100, 1099131748, 1102838780,
    1106787739, 1110976045, 1115401003, 1120059807, 1124949552, 1130067241, 1135409791, 1140974043,
    1146756771, 1152754686, 1158964447, 1165382668, 1172005924, 1178830760, 1185853694, 1193071229,
    1200479854, 1208076055, 1215856315, 1223817123, 1231954981, 1240266402, 1248747921, 1257396097,
    1266207514, 1275178788, 1284306569, 1293587545, 1303018442, 1312596028, 1322317116, 1332178565,
    1342177280, 1352310217, 1362574382, 1372966831, 1383484673, 1394125071, 1404885240, 1415762448,
    1426754019, 1437857331, 1449069814, 1460388955, 1471812291, 1483337417, 1494961978, 1506683672,
    1518500250, 1518500250
  };

  /** Standard fixedpoint multiply with rounding. */
  private static int mulRound(int a, int b) {
    // Adding 32768, half of 1.0, rounds to nearest instead of truncating.
    return (int) (((long) a * b + 32768) >> 16);
  }

  /** Fixedpoint division, widened to long before the shift. */
  private static int divFixed(int num, int denom) {
    // Widening first keeps num << 16 from overflowing. A zero denom throws ArithmeticException.
    long n = (long) num << 16;
    long d = denom;
    return (int)(n/d);
  }

  /**
   * Approximates sqrt(ratio^2 + n1^2) by interpolating in HYPOT_TABLE.
   */
  public static final int hypot(int ratio, int n1) {
    ratio = Math.abs(ratio);
    n1 = Math.abs(n1);
    // The swap keeps the quotient within 0..65536, so idx stays within 0..64.
    if (ratio > n1) {
      int t = ratio;
      ratio = n1;
      n1 = t;
    }
    if (n1 == 0) {
      return 0;
    }
    ratio = divFixed(ratio, n1);
    // The upper bits select the table entry and the lower 10 bits, scaled to 65536, are the
    // interpolation weight. The repeated last entry keeps idx+1 in range when the quotient is
    // exactly 1.0.
    int idx = ratio >> 10;
    int l  = (ratio & 0x03FF) << 6;
    // Weights sum to 65536, so the blend keeps the 2^30 scale; >>14 brings it to 2^16. Example:
    // (3,4) gives quotient 49152, idx 48, entry 1.25*2^30, r 81920, result 5.
    int r = (mulRound(65536 - l, HYPOT_TABLE[idx + 0]) +
        mulRound(l        , HYPOT_TABLE[idx + 1])) >> 14;

    return mulRound(n1, r);
  }

  /**
   * Looks up the sine in the table without interpolation.<br>
   * @param angle signed angle in degrees times 256.
   * @return sine value in fixed number notation, 65536 = 1.0.
   */
  public static int sine(int angle) {
    boolean neg = false;
    if (angle < 0) {
      angle = -angle;
      neg = true;
    }

    // Thresholds are degrees times 256: 92160 is 360, 46080 is 180 and 23040 is 90.
    if (angle > 92160) {
      while (angle > 92160) {
        angle = angle - 92160;
      }
    }

    // Example: 200 degrees is 51200. It folds to 160 with the sign flipped, then to 20, so the
    // index is 20.
    if (angle > 46080) {
      angle = 92160 - angle;
      neg = !neg;
    }

    if (angle > 23040) {
      angle = 46080 - angle;
    }

    // After folding, angle is at most 23040, so the index stays within 0..90.
    int ret_val = SINE_TABLE[(angle >> 8)];

    return neg ? -ret_val : ret_val;
  }

  /**
   * Looks up the cosine in the table without interpolation.<br>
   * @param angle signed angle in degrees times 256.
   * @return cosine value in fixed number notation, 65536 = 1.0.
   */
  public static int cosine(int angle) {
    // Uses cos(a) = sin(90 - a).
    return sine( 23040-angle );
  }

  /**
   * Multiplies the value with the cosine of the angle, rounded.<br>
   * @param value scaling value.
   * @param angle angle in degrees.
   * @return value * cosine(angle)
   */
  public static long scaleByCosine(long value, int angle) {
    // The angle here is whole degrees; <<8 converts it to the sine input scale. Adding 0x7FFF
    // rounds before dropping 16 bits.
    long res = value * cosine(angle<<8);
    return ((res+0x07FFF) >> 16);
  }

  public static long scaleBySine(long value, int angle) {
    return scaleByCosine(value, angle + 270);
  }

  /**
   * Returns the approximate length of the vector (x, y).
   */
  public static int vectorLength(int x, int y) {
    return hypot(x, y);
  }

  public static int scaledDelta(int v1, int v2, int v11, int v22, int scale) {
    // The second delta is scaled by scale/8192 before the length is taken.
    int res = clampScale(v1 - v11, (int) ((scale * ((long) (v2 - v22))) >> 13));
    return res;
  }

  private static int clampScale(int dx, int dy) {
    int res = vectorLength(dx, dy);
    // A zero length becomes 1, so callers can divide by the result.
    return (res == 0) ? 1 : res;
  }

  /**
   * Puts the current thread to sleep for the given time in millis.
   *
   * @param millis The time to sleep in millis.
   *
   */
  public static void sleep(long millis) {
    try {
      // An interruption is swallowed and the call just returns early.
      Thread.sleep(millis);
    } catch (Exception e) {
    }
  }

  /** Stores the byte at index, doubling the array until it fits. */
  public static byte[] setByteAt(byte[] msg, byte msgByte, int index) {
    byte[] res = msg;
    // msg must be non-empty, since doubling a zero length never grows it.
    while(index >= res.length) {
      byte[] tmp = new byte[res.length * 2];
      for (int i = 0; i < res.length; i++) {
        tmp[i] = res[i];
      }
      res = tmp;
    }
    res[index] = msgByte;
    return res;
  }

  public static byte[] intsToBytes(int[] ids) {
    byte[] ret = null;

    // A null input gives null; each int becomes 4 little-endian bytes.
    if (ids == null) {
      return ret;
    } else {
      ret = new byte[ids.length << 2];
      for (int i = 0; i < ids.length; i++) {
        writeInt32(ret, ids[i], i << 2);
      }
    }

    return ret;
  }

  public static int[] bytesToInts(byte[] eids) {
    int[] ret = null;

    if (eids == null) {
      return ret;
    } else {
      // 1 to 3 trailing bytes that do not fill an int are ignored.
      ret = new int [eids.length >> 2];
      for (int i = 0; i < ret.length; i++) {
        ret[i] = readInt32(eids, i << 2);
      }
    }

    return ret;
  }

  public static int readSized(byte[] data, int index, int sizeofNumber) {
    int value = 0;
    if (sizeofNumber == 1) {
      value = (int)data[index];
    } else if (sizeofNumber == 2) {
      value = FixedMath.readInt16(data, index);
    } else if (sizeofNumber == 3) {
      // The top byte is not masked, so the 24-bit value is sign-extended.
      value = (0xFF & (int) data[index + 0]) +
              ((0xFF & (int) data[index + 1]) <<  8) +
              ((int) data[index + 2] << 16);
    } else if (sizeofNumber == 4) {
      value = FixedMath.readInt32(data, index);
    } else {
      throw new RuntimeException("unsupported number " + sizeofNumber);
    }
    return value;
  }


  public static int readInt32(byte[] data, int index) {
    // Little-endian; only the last byte keeps its sign.
    return (0xFF &   (int) data[index  ]) +
            ( (0xFF &   (int) data[index+1]) <<  8) +
            ( (0xFF &   (int) data[index+2]) << 16) +
            (      (int) data[index+3]  << 24);
  }

  public static void writeInt32(byte[] data, int num, int index) {
    data[index  ] = (byte) (  num         & 0xFF);
    data[index+1] = (byte) ( (num >> 8)   & 0xFF);
    data[index+2] = (byte) ( (num >> 16)  & 0xFF);
    data[index+3] = (byte) ( (num >> 24)  & 0xFF);
  }

  public static int readInt16(byte[] data, int index) {
    // The high byte is signed, so the result ranges from -32768 to 32767.
    return (0xFF & (int) data[index]) + (data[index + 1]  << 8);
  }

  public static void writeInt16(byte[] data, int num, int index) {
    data[index  ] = (byte) (  num         & 0xFF);
    data[index+1] = (byte) ( (num >> 8)   & 0xFF);
  }

  public static int angleScale(int angle) {
    angle = Math.abs(angle) * 21;
    int pos = angle >> 21;

    return (int) scaleByCosine(8 << 10, pos);
  }

  /**
   * Reads the first 8 bytes little-endian; toBytes64 writes the same layout.
   */
  public static long readLong64(byte[] data) {
    long val = 0x00;
    for (int i = 0; i < 8; i++) {
      val += (0xFFL & data[i]) << (8 * i);
    }
    return  val;
  }

  public static byte[] toBytes64(long val) {
    byte[] data = new byte[8];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) (val & 0x0FF);
      val = val >> 8;
    }
    return data;
  }

}
