package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Decodes GB encoded bytes with a table loaded from /gbutf.dat.
 */
public final class ByteDecoder {

    /** Decoding table, null until loaded.*/
    private static String dictionary = null;

    /**
     * Loads the decoding table once.
     */
    private static void loadDictionary() {
        // Loaded at most once on success. After a failure it stays null and loading is retried on
        // every decode.
        if (dictionary == null) {
            try {
                InputStream is = ByteDecoder.class.getResourceAsStream("/gbutf.dat");
                DataInputStream dis = new DataInputStream(is);
                dictionary = dis.readUTF();
                dis.close();
                is.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Decodes GB encoded bytes; other bytes are taken as single characters.
     *
     * @param source : encoded array.
     *
     * @return decoded string.
     */
    public static String decode(byte[] source) {
        loadDictionary();

        if (dictionary == null) {
            // Without the table, bytes are decoded with the platform default charset.
            return new String(source);
        }

        StringBuffer result = new StringBuffer();

        int length = source.length;
        int c = 0;

        for (int i = 0; i < length;) {
            // A lead byte from 0xA1 to 0xF7 (c 0..86) followed by one from 0xA1 to 0xFE (0..93) is
            // one pair. Its index is row × 94 + column: bytes 0xB0 0xA1 give 15 × 94 + 0 = 1410.
            c = source[i] - (byte)0xa1;

            if (c < 0 || c > 86 || i + 1 == length) {
                result.append((char)source[i]);
                i++;

            } else {
                c = source[i + 1] - (byte)0xa1;

                if (c < 0 || c > 93) {
                    result.append((char)source[i]);
                    i++;
                } else {
                    result.append(dictionary.charAt((source[i] - (byte)0xa1) * 0x5e
                        + c));
                    i += 2;
                }
            }
        }

        return result.toString();
    }
}
