/*
 * Computes an Adler-32 checksum over a run of bytes that it reads one at a time from a PixelWindow
 * through byteAt. It carries on from the checksum passed in, so a long run can be fed in over
 * several calls. Each call returns the new combined value.
 */
package unnamed;

public final class Adler32 {
    public static long adler32Update(long adler, PixelWindow window, int offset, int length) {
        // With no window the result is 1, the Adler-32 starting value, and whatever checksum was
        // passed in is dropped.
        if (window == null) {
            return 1L;
        } else {
            // The incoming checksum splits into the byte sum in bits 0-15 and the sum of sums in
            // bits 16-31.
            long low = adler & 65535L;
            long high = adler >> 16 & 65535L;

            while(length > 0) {
                // 5552 is the largest block that cannot overflow before the modulo
                int block = length < 5552 ? length : 5552;
                length -= block;

                // This loop takes 16 bytes per pass. The offset only moves in this local copy, so
                // the caller's offset stays where it was.
                for(; block >= 16; block -= 16) {
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                    low += (long)(window.byteAt(offset++) & 255);
                    high += low;
                }

                // The last 1 to 15 bytes of the block are added one at a time.
                if (block != 0) {
                    do {
                        low += (long)(window.byteAt(offset++) & 255);
                        high += low;
                    } while(--block != 0);
                }

                // Both sums are reduced modulo 65521 once per block rather than once per byte.
                low %= 65521L;
                high %= 65521L;
            }

            // For example, starting from 1 and adding the single byte 97 gives low 98 and high 98,
            // so the result is 98 << 16 | 98. A length of 0 or less returns the incoming value
            // with only its two 16-bit sums kept.
            return high << 16 | low;
        }
    }
}
