/*
 * Round-trips a TxNode tree through encode and decode. The tree holds values from 0 through
 * Long.MIN_VALUE, including one above 32 bits; null, empty and non-ASCII messages; empty and
 * filled binary; and children with and without fields. Decoding runs on the exact bytes and on a
 * longer buffer, so decode must stop at the tree's end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TxNodeTest {

    @Test
    public void treeWithEveryKindOfFieldSurvivesEncodeAndDecode() {
        TxNode root = new TxNode();
        root.addValue(0);
        root.addValue(-123789L);
        root.addValue(1L << 34);
        root.addValue(Long.MIN_VALUE);
        root.addMessage("北京市 road");
        root.addMessage(null);
        root.addMessage("");
        root.binary = new byte[] { 0x2D, (byte) 0x9D, 0, -1 };
        TxNode child = new TxNode();
        child.addValue(28);
        child.binary = new byte[0];
        root.addChild(child);
        root.addChild(new TxNode());

        byte[] bytes = TxNode.encode(root);
        byte[] longer = new byte[bytes.length + 50];
        System.arraycopy(bytes, 0, longer, 0, bytes.length);
        // A nonzero byte right after the tree, so reading past the end would meet data, not zeros.
        longer[bytes.length] = 7;
        for (int k = 0; k < 2; k++) {
            TxNode back = TxNode.decode(k == 0 ? bytes : longer, 0);
            assertEquals(4, back.getValueCount());
            assertEquals(-123789L, back.getValue(1));
            assertEquals(1L << 34, back.getValue(2));
            assertEquals(Long.MIN_VALUE, back.getValue(3));
            assertEquals("北京市 road", back.getMessage(0));
            assertNull(back.getMessage(1));
            assertEquals("", back.getMessage(2));
            assertArrayEquals(root.binary, back.binary);
            assertEquals(2, back.getChildCount());
            assertEquals(28, back.getChild(0).getValue0());
            assertEquals(0, back.getChild(0).binary.length);
            // A child given no binary decodes with null, unlike the empty array of the first
            // child.
            assertNull(back.getChild(1).binary);
            assertEquals(0, back.getChild(1).getMessageCount());
        }
        // An empty node encodes to a single byte, and decoding null gives null.
        assertEquals(1, TxNode.encode(new TxNode()).length);
        assertNull(TxNode.decode(null, 0));
    }
}
