package unnamed;

public final class IntArrayUtil {
    /**
     * Stores value at index, growing the array to twice the index plus one when it does not fit,
     * and returns the array to use from now on.
     */
    public static int[] putAndGrow(int[] arr, int value, int index) {
        if (index >= arr.length) {
            int[] grown = new int[2 * index + 1];
            for (int j = 0; j < arr.length; j++) {
                grown[j] = arr[j];
            }
            arr = grown;
        }
        arr[index] = value;
        return arr;
    }

    // Packs the non-zero flags of the input into 32-bit words.
    private static int[] toBitSet(int[] values) {
        int[] bits = null;
        if (values != null && values.length > 0) {
            // One word per 32 entries, rounded up with a spare word; 40 values give 2 words.
            bits = new int[(values.length >> 5) + 1];
            for (int i = 0; i < values.length; i++) {
                if (values[i] != 0) {
                    bits[i >> 5] |= 1 << (i & 0x1f);
                }
            }
        }
        return bits;
    }

    public static String toBitsAndSum(int[] values) {
        // Null or empty input yields null bits; an empty array formats as the sum alone.
        int[] bits = toBitSet(values);
        long sum = 0L;
        for (int i = 0; i < values.length; i++) {
            sum += (long) values[i];
        }
        return formatWithSum(bits, sum);
    }

    /**
     * Prints each bit word followed by a comma, then the sum, e.g. "5,3"; null bits print the sum
     * alone.
     */
    private static String formatWithSum(int[] bits, long sum) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; bits != null && i < bits.length; i++) {
            buffer.append(bits[i]);
            buffer.append(",");
        }
        buffer.append(sum);
        return buffer.toString();
    }
}
