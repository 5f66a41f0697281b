package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.jcraft.jzlib.CRC32;

/**
 * Encodes an Image as a PNG, 8-bit RGBA: the rows PixelWindow serves are compressed through
 * StreamBuffer into one IDAT chunk.
 */
public final class ImageEncoder {
    public static byte[] encode(Image image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Every PNG file must begin with this fixed eight-byte signature.
        out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(chunk);
        // DataOutputStream writes big-endian, the byte order PNG requires for these 4-byte fields.
        header.writeInt(image.getWidth());
        header.writeInt(image.getHeight());
        // 8 bits a sample, colour type 6 (RGBA), deflate, filter method 0, no interlace
        header.write(new byte[] {8, 6, 0, 0, 0});
        writeChunk(out, "IHDR", chunk);

        StreamBuffer strm = new StreamBuffer();
        strm.window = new PixelWindow(image);
        strm.available = strm.window.streamLength;
        strm.buffer = new byte[4096];
        int result = strm.deflate(15);
        // Each pass refills the 4096-byte buffer from its start and appends what it produced. The
        // loop runs while the call returns 0 and stops on any other code.
        while (result == 0) {
            strm.bufferPos = 0;
            strm.bufferRemaining = strm.buffer.length;
            result = strm.continueDeflate(4);
            chunk.write(strm.buffer, 0, strm.bufferPos);
        }
        strm.finish();
        // Only 1 counts as a finished stream; any other final code is reported as an error.
        if (result != 1) {
            throw new IOException("deflate failed: " + result);
        }
        writeChunk(out, "IDAT", chunk);
        // The IDAT write emptied the chunk, so IEND goes out with no data, as PNG requires.
        writeChunk(out, "IEND", chunk);
        return bytes.toByteArray();
    }

    // Writes the chunk and empties it for the next one.
    private static void writeChunk(DataOutputStream out, String type, ByteArrayOutputStream chunk) throws IOException {
        // Chunk type names are plain ASCII, so the platform default encoding gives the four type
        // bytes.
        byte[] name = type.getBytes();
        byte[] data = chunk.toByteArray();
        chunk.reset();
        CRC32 crc = new CRC32();
        // The CRC covers the type and the data but not the length field.
        crc.update(name, 0, name.length);
        crc.update(data, 0, data.length);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
