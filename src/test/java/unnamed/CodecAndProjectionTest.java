/*
 * Checks GB2312 byte decoding, the little-endian integer writers and readers, and the Mercator
 * projection together with its tile packing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodecAndProjectionTest {

    @Test
    public void gb2312PairsAndAsciiDecodeTogether() throws Exception {
        byte[] text = "A北京B 市".getBytes("GB2312");
        assertEquals("A北京B 市", ByteDecoder.decode(text));
        // a string cut after the lead byte of its last pair keeps that byte as it is
        byte[] cut = new byte[] { 'A', (byte) 0xB1 };
        // The lone lead byte becomes (char)(byte)0xB1, that is -79 cast to char, 0xFFB1.
        assertEquals("A" + (char) (byte) 0xB1, ByteDecoder.decode(cut));
    }

    @Test
    public void littleEndianReadersKeepOnlyTheTopByteSigned() {
        byte[] data = new byte[8];
        FixedMath.writeInt32(data, -123456789, 0);
        assertEquals(-123456789, FixedMath.readInt32(data, 0));
        FixedMath.writeInt16(data, -2, 4);
        assertEquals(-2, FixedMath.readInt16(data, 4));
        byte[] three = { (byte) 0x01, (byte) 0x02, (byte) 0xFF };
        // Bytes 01 02 FF read as 1 + 0x200 + (-1 << 16) = 513 - 65536 = -65023; only the last byte
        // counts as signed.
        assertEquals(0x01 + (0x02 << 8) - (1 << 16), FixedMath.readSized(three, 0, 3));
        assertEquals(0x0102030405060708L, FixedMath.readLong64(FixedMath.toBytes64(0x0102030405060708L)));
    }

    @Test
    public void mercatorPointPacksToItsTileAndBack() {
        int[] world = new int[2];
        MercatorProjection.projectPoint(new int[] { 3990000, 11640000 }, world);
        // Longitude 0 lies at x = 2^24, so east longitudes give larger x and northern latitudes a
        // smaller y.
        assertEquals(16777216, MercatorProjection.lonToX(0));
        assertTrue(world[0] < 16777216 && world[1] > 16777216);
        int level = 4;
        long packed = MercatorProjection.packCoord(MercatorProjection.scaleDown(world[1], level),
                MercatorProjection.scaleDown(world[0], level));
        int[] back = new int[2];
        MercatorProjection.unpackToPixels(packed, level, back);
        // At level 4 a tile is 64 pixels of 2^4 units each, 1024 units, so unpacking gives the
        // tile's corner: the world value with its low ten bits cleared.
        assertEquals(world[1] >> 10 << 10, back[0]);
        assertEquals(world[0] >> 10 << 10, back[1]);
    }
}
