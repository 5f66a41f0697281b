/*
 * Loads a classpath resource fully into memory and decodes length-prefixed arrays of 16-bit values
 * from it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ResourceReader {

    public byte[] bytes;

    private ResourceReader(byte[] data) {
        bytes = data;
    }

    public static ResourceReader open(String name) {
        InputStream stream = ResourceReader.class.getResourceAsStream(name);
        if (stream == null) {
            return null;
        }
        byte[] value = readAll(stream);
        if (value == null) {
            return null;
        }
        return new ResourceReader(value);
    }

    /**
     * Reads byte by byte until end of stream; any exception gives null, which open passes on.
     */
    private static byte[] readAll(InputStream inputStream) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int value;
            while ((value = inputStream.read()) != -1) {
                output.write(value);
            }
            return output.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public final short[] readShortArray(int offset) {
        short length = (short) FixedMath.readInt16(bytes, offset);
        if (length < 0) {
            return null;
        }
        // The count takes 2 bytes and each value 2 more, so offset 0 with count 3 needs 8 bytes;
        // shorter data or a negative count gives null.
        if (offset + length * 2 + 2 > bytes.length) {
            return null;
        }
        short[] values = new short[length];
        for (int index = 0; index < length; index++) {
            // Advancing before each read skips the count, so values start at offset + 2.
            offset += 2;
            values[index] = (short) FixedMath.readInt16(bytes, offset);
        }
        return values;
    }
}
