/*
 * Converts E5 latitude and longitude (degrees times 100000, per the range check) to integer world
 * coordinates on a 2^25 grid centred at 2^24. It also packs, unpacks and shifts those coordinates
 * between levels. Longitude maps linearly. Latitude is interpolated piecewise-linearly from three
 * static per-degree tables instead of floating-point math, and it throws past plus or minus
 * 85.05112 degrees. Northern latitudes give smaller y values than southern ones.
 */
package unnamed;

public final class MercatorProjection
{
    /**
     * Value at each whole degree's midpoint (n + 0.5 degrees), indexed by n.
     */
    private static final int[] midValues;
    /**
     * Slopes scaled by 2^13 for offsets above the midpoint; slopesBelow is used at or below it.
     */
    private static final int[] slopesAbove;
    private static final int[] slopesBelow;
    
    private MercatorProjection() {
    }
    
    public static int tileOffset(final int zoom, final int level) {
        // Odd multiple of 2^25 shifted right by 20 - level; e.g. zoom 1, level 0 gives 3 *
        // 33554432 >> 20 = 96.
        return (int)((2 * zoom + 1) * 33554432L >> 20 - level);
    }
    
    public static int scaleDown(final int value, final int level) {
        // e.g. value 16777216 at level 0 shifts by 6 to 262144.
        return value >> level + 6;
    }
    
    /**
     * Reads latitude from in[0] and longitude from in[1], and writes y to out[0] and x to out[1];
     * it returns true every time, but latToY can throw for high latitudes.
     */
    public static boolean projectPoint(final int[] in, final int[] out) {
        out[1] = lonToX(in[1]);
        out[0] = latToY(in[0]);
        return true;
    }
    
    public static int lonToX(final int longitudeE5) {
        // e.g. 0 maps to 16777216 and 18000000 (180 degrees) to 33554432; the long multiply keeps
        // the product from overflowing int.
        return (int)(longitudeE5 * 33554432L / 36000000L) + 16777216;
    }
    
    /**
     * Rejects absolute latitudes above 85.05112 degrees; per whole degree n the value is
     * interpolated from the midpoint midValues[n] with slope slopesAbove above and slopesBelow
     * below it, shifted right by 13.
     */
    public static int latToY(final int latitudeE5) {
        final int absLatitude = ((latitudeE5 >= 0) ? latitudeE5 : (-latitudeE5));
        if (absLatitude > 8505112) {
            throw new IllegalArgumentException(new StringBuffer().append("lat is out of 85.05112: ").append(absLatitude).toString());
        }
        final int n = absLatitude / 100000;
        // Signed offset from the degree's midpoint, from -50000 to 49999; e.g. 4550000 gives n 45
        // and offset 0, so y = 16777216 - midValues[45] = 12004173.
        final long n2 = absLatitude - n * 100000 - 50000;
        final long n3 = ((n2 <= 0L) ? MercatorProjection.slopesBelow[n] : MercatorProjection.slopesAbove[n]);
        final long n4 = MercatorProjection.midValues[n] + (n2 * n3 >> 13);
        // Southern latitudes add the magnitude instead of subtracting it, which mirrors them
        // around 16777216.
        return (int)(16777216L - ((latitudeE5 >= 0) ? (int)n4 : (-(int)n4)));
    }
    
    public static long packCoord(final int n, final int n2) {
        // Places n2 from bit 24 up and n in the low bits; e.g. packCoord(5, 3) = 3 * 16777216 + 5
        // = 50331653.
        return n | (long)n2 << 24;
    }
    
    private static int unpackX(final long n) {
        // Low 24 bits of the packed value.
        return (int)(n & 0xFFFFFFL);
    }
    
    private static int unpackY(final long n) {
        // Bits 24 to 47 of the packed value.
        return (int)(n >> 24 & 0xFFFFFFL);
    }
    
    public static void unpackToPixels(final long n, final int n2, final int[] array) {
        final int unpackX = unpackX(n);
        final int unpackY = unpackY(n);
        // Shifts left by 6 + n2, the reverse of the shift in scaleDown; e.g. x 3 at n2 0 becomes
        // 192.
        array[0] = unpackX << 6 + n2;
        array[1] = unpackY << 6 + n2;
    }
    
    static {
        midValues = new int[] { 46603, 139826, 233090, 326426, 419862, 513426, 607147, 701055, 795179, 889549, 984195, 1079147, 1174438, 1270098, 1366159, 1462655, 1559620, 1657087, 1755092, 1853670, 1952861, 2052700, 2153229, 2254486, 2356516, 2459360, 2563064, 2667674, 2773240, 2879810, 2987438, 3096179, 3206089, 3317228, 3429658, 3543445, 3658658, 3775369, 3893653, 4013591, 4135268, 4258772, 4384198, 4511647, 4641224, 4773043, 4907225, 5043898, 5183199, 5325277, 5470288, 5618402, 5769803, 5924688, 6083271, 6245782, 6412475, 6583622, 6759524, 6940510, 7126940, 7319213, 7517769, 7723097, 7935743, 8156317, 8385507, 8624088, 8872942, 9133077, 9405651, 9692006, 9993706, 10312592, 10650850, 11011106, 11396544, 11811089, 12259647, 12748464, 13285666, 13882097, 14552687, 15318797, 16212554, 17285563, 18628756, 20426451, 23154982, 29022232 };
        slopesAbove = new int[] { 7636, 7639, 7644, 7651, 7661, 7674, 7688, 7705, 7725, 7747, 7771, 7798, 7828, 7860, 7895, 7933, 7973, 8017, 8063, 8112, 8165, 8220, 8279, 8342, 8407, 8477, 8550, 8627, 8709, 8794, 8884, 8979, 9078, 9183, 9292, 9408, 9529, 9656, 9790, 9931, 10079, 10234, 10398, 10570, 10751, 10942, 11143, 11356, 11580, 11817, 12068, 12333, 12614, 12913, 13229, 13567, 13926, 14309, 14718, 15156, 15626, 16132, 16676, 17264, 17900, 18591, 19343, 20165, 21067, 22061, 23160, 24383, 25750, 27288, 29031, 31022, 33317, 35991, 39144, 42918, 47512, 53228, 60527, 70173, 83509, 103150, 134948, 195292, 354794, 27909010 };
        slopesBelow = new int[] { 7635, 7637, 7641, 7647, 7656, 7667, 7681, 7697, 7715, 7736, 7759, 7785, 7813, 7844, 7877, 7914, 7953, 7995, 8039, 8087, 8138, 8192, 8249, 8310, 8374, 8442, 8513, 8588, 8667, 8751, 8839, 8931, 9028, 9130, 9237, 9349, 9468, 9592, 9722, 9860, 10004, 10155, 10315, 10483, 10659, 10845, 11041, 11248, 11466, 11697, 11941, 12198, 12472, 12761, 13069, 13395, 13743, 14114, 14510, 14934, 15387, 15874, 16399, 16964, 17575, 18238, 18959, 19745, 20606, 21552, 22596, 23755, 25047, 26496, 28131, 29992, 32127, 34601, 37500, 40943, 45097, 50206, 56641, 64991, 76259, 92292, 116918, 159585, 251750, 606495 };
        final int[] table = { 0, 46603, 93211, 139826, 186451, 233090, 279748, 326426, 373130, 419862, 466626, 513426, 560265, 607147, 654076, 701055, 748088, 795179, 842331, 889549, 936835, 984195, 1031631, 1079147, 1126748, 1174438, 1222220, 1270098, 1318076, 1366159, 1414351, 1462655, 1511077, 1559620, 1608288, 1657087, 1706020, 1755092, 1804307, 1853670, 1903187, 1952861, 2002697, 2052700, 2102876, 2153229, 2203764, 2254486, 2305402, 2356516, 2407833, 2459360, 2511102, 2563064, 2615253, 2667674, 2720334, 2773240, 2826396, 2879810, 2933489, 2987438, 3041666, 3096179, 3150984, 3206089, 3261501, 3317228, 3373277, 3429658, 3486378, 3543445, 3600869, 3658658, 3716822, 3775369, 3834309, 3893653, 3953410, 4013591, 4074207, 4135268, 4196786, 4258772, 4321239, 4384198, 4447663, 4511647, 4576162, 4641224, 4706846, 4773043, 4839831, 4907225, 4975242, 5043898, 5113211, 5183199, 5253882, 5325277, 5397405, 5470288, 5543946, 5618402, 5693680, 5769803, 5846798, 5924688, 6003503, 6083271, 6164020, 6245782, 6328589, 6412475, 6497473, 6583622, 6670959, 6759524, 6849360, 6940510, 7033020, 7126940, 7222320, 7319213, 7417676, 7517769, 7619553, 7723097, 7828469, 7935743, 8044998, 8156317, 8269789, 8385507, 8503571, 8624088, 8747171, 8872942, 9001531, 9133077, 9267730, 9405651, 9547014, 9692006, 9840830, 9993706, 10150873, 10312592, 10479147, 10650850, 10828044, 11011106, 11200451, 11396544, 11599898, 11811089, 12030763, 12259647, 12498567, 12748464, 13010415, 13285666, 13575662, 13882097, 14206975, 14552687, 14922118, 15318797, 15747102, 16212554, 16722256, 17285563, 17915143, 18628756, 19452416, 20426451, 21618421, 23154982, 25320479, 29022232 };
    }
}
