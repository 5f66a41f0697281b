/*
 * Formats distances and durations into short display strings using only integer fixed-point
 * arithmetic. LookupTables.prefValues[1] selects index 0 or 1 in the parallel factor, offset,
 * scale and unit arrays. checkRateLimit keeps a shared timestamp that limits an action to once
 * every 5 seconds.
 */
package unnamed;

public final class UnitFormat {
    public static final int[] conversionFactors = {9119, 29919};
    public static final int[] conversionOffsets = {50, 264};
    public static final String[] distanceUnits = {"km", "英里"};
    public static final String[] shortDistanceUnits = {"m", "英尺"};
    public static final int[] conversionScales = {164, 31};
    private static long lastActionTime;

    static {
        int[] speedScales = {12976, 8064};
        String[] speedUnits = {"kph", "mph"};
    }

    public static String formatDistance(long distanceMeters) {
        StringBuffer result = new StringBuffer();
        int unitIdx = LookupTables.prefValues[1];
        // fixed-point conversion: >> 13 for the small unit, then >> 14 for the large unit; for
        // example 1000 m gives 1000 * 9119 >> 13 = 1113.
        long scaledDist = distanceMeters * conversionFactors[unitIdx] >> 13;
        long value = scaledDist;
        boolean isLarge = false;
        // Above 500 small units the value becomes tenths of the large unit. Continuing 1000 m:
        // (1113 + 50) * 164 >> 14 = 11, printed as "1.1km".
        if (scaledDist > 500L) {
            isLarge = true;
            value = scaledDist + conversionOffsets[unitIdx];
            value = (value * conversionScales[unitIdx]) >> 14;
        }
        if (!isLarge) {
            result.append(value);
            result.append(shortDistanceUnits[unitIdx]);
        } else {
            String valStr = "" + value;
            if (value > 9L) {
                // The last digit of the tenths value is the decimal, so every digit but the last
                // forms the whole part.
                result.append(valStr.substring(0, valStr.length() - 1));
            } else {
                // Values of 0 to 9 tenths have no whole-part digits, so "0" is written, as in
                // "0.7".
                result.append("0");
            }
            // From 200 tenths (20.0) up the decimal is dropped: 250 prints as "25km".
            if (value < 200L) {
                result.append(".");
                result.append(valStr.charAt(valStr.length() - 1));
            }
            result.append(distanceUnits[unitIdx]);
        }
        return result.toString();
    }

    public static String formatDuration(int seconds) {
        int totalMinutes = 0;
        // Any positive time under a minute shows as one minute; 0 or negative shows "00h 00m".
        if (seconds > 0) {
            totalMinutes = 1;
        }
        int hours = 0;
        if (seconds >= 60) {
            // x * 137 >> 13 approximates x / 60
            totalMinutes = seconds * 137 >> 13;
            if (totalMinutes >= 60) {
                // For 3700 s: minutes = 3700 * 137 >> 13 = 61, hours = 61 * 137 >> 13 = 1, leaving
                // 1 minute, which prints "01h 01m".
                hours = totalMinutes * 137 >> 13;
                totalMinutes = Math.max(0, totalMinutes - hours * 60);
            }
            // Beyond 24 hours only the hour count is shown, e.g. "25 h".
            if (hours > 24) {
                return hours + " h";
            }
        }
        return "" + (hours < 10 ? "0" : "") + hours + "h "
                + (totalMinutes < 10 ? "0" : "") + totalMinutes + "m";
    }

    /**
     * Returns false within 5000 ms of the last true result; a true result restarts the 5-second
     * window.
     */
    public static boolean checkRateLimit() {
        long now = System.currentTimeMillis();
        if (now - lastActionTime < 5000L) {
            return false;
        }
        lastActionTime = System.currentTimeMillis();
        return true;
    }
}
