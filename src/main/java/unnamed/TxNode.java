/*
 * Holds one node of a tree of signed 64-bit values, nullable strings, an optional byte array and
 * child nodes, and turns whole trees into bytes and back. encode and decode are the entry points,
 * and each walks the tree recursively through write and read. Both walks keep the same part order
 * (values, messages, binary, children), so a change to one side must be made on the other too.
 * decode passes its read position through every recursive call in a one-element array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * A protocol tree node: signed 64-bit values, messages (null allowed), one binary and children.
 * Byte form of a node: a flags byte (1 values, 2 messages, 4 binary, 8 children, 16 null node), then for each
 * part present: values as count + zig-zag varints; messages as count + (UTF-8 length + 1, 0 = null) + bytes;
 * binary as length + bytes; children as count + nodes. An empty node is the single byte 0.
 * Decoding reads one node and ignores any bytes after it.
 */
public class TxNode {
    public byte[] binary;
    /**
     * Grows by doubling in addValue; only the first valueCount slots hold values, so the array
     * length is not the count.
     */
    private long[] values = new long[4];
    private int valueCount;
    private Vector messages = new Vector();
    private Vector children = new Vector();

    public void addValue(long v) {
        if (valueCount == values.length) {
            // Doubles the capacity, 4 to 8 to 16; the starting length of 4 keeps valueCount * 2
            // above zero.
            long[] n = new long[valueCount * 2];
            System.arraycopy(values, 0, n, 0, valueCount);
            values = n;
        }
        values[valueCount++] = v;
    }

    /** Value i, or 0 past the end. */
    public long getValue(int i) {
        return i < valueCount ? values[i] : 0L;
    }

    public int getValue0() {
        // The cast keeps only the low 32 bits, so a value outside the int range comes back
        // wrapped.
        return (int) getValue(0);
    }

    public int getValue1() {
        return (int) getValue(1);
    }

    public int getValue2() {
        return (int) getValue(2);
    }

    public int getValueCount() {
        return valueCount;
    }

    public void addMessage(String s) {
        messages.addElement(s);
    }

    /** Message i, or null past the end. */
    public String getMessage(int i) {
        return i < messages.size() ? (String) messages.elementAt(i) : null;
    }

    public int getMessageCount() {
        return messages.size();
    }

    public void addChild(TxNode child) {
        children.addElement(child);
    }

    public TxNode getChild(int i) {
        // Unlike getValue and getMessage, an index past the end throws
        // ArrayIndexOutOfBoundsException from Vector instead of returning a default.
        return (TxNode) children.elementAt(i);
    }

    public int getChildCount() {
        return children.size();
    }

    public void removeChild(int i) {
        children.removeElementAt(i);
    }

    public static byte[] encode(TxNode node) {
        // A null root gives null bytes, not the one-byte null marker that write uses for null
        // children.
        if (node == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, node);
        return out.toByteArray();
    }

    /** Decodes the node at offset; null for a null array. */
    public static TxNode decode(byte[] buf, int offset) {
        if (buf == null) {
            return null;
        }
        // The one-element array lets nested read calls move a shared offset, so when a child
        // returns, its parent goes on at the next byte.
        int[] pos = new int[] { offset };
        return read(buf, pos);
    }

    private static void write(ByteArrayOutputStream out, TxNode node) {
        if (node == null) {
            // A null child keeps its slot: the marker decodes back to a null child, so child
            // indexes line up after a round trip.
            out.write(16);
            return;
        }
        int n;
        // A bit is set only for a part that will be written. Empty value or message lists are left
        // out, but a non-null binary of length 0 still sets 4 and writes a zero length, so it
        // decodes as an empty array and not as null.
        out.write((node.valueCount > 0 ? 1 : 0) | (node.messages.size() > 0 ? 2 : 0)
                | (node.binary != null ? 4 : 0) | (node.children.size() > 0 ? 8 : 0));
        if (node.valueCount > 0) {
            writeVarint(out, node.valueCount);
            for (int i = 0; i < node.valueCount; i++) {
                // Zig-zag maps signed values to unsigned ones so that small negatives stay short:
                // -3 gives -6 ^ -1 = 5 and 3 gives 6, each a single varint byte.
                writeVarint(out, (node.values[i] << 1) ^ (node.values[i] >> 63));
            }
        }
        if ((n = node.messages.size()) > 0) {
            writeVarint(out, n);
            for (int i = 0; i < n; i++) {
                String s = (String) node.messages.elementAt(i);
                if (s == null) {
                    out.write(0);
                } else {
                    byte[] b = utf8(s);
                    // The +1 frees 0 for null, so an empty string is written as 1 and read back as
                    // an empty string, not as null.
                    writeVarint(out, b.length + 1);
                    out.write(b, 0, b.length);
                }
            }
        }
        if (node.binary != null) {
            writeVarint(out, node.binary.length);
            out.write(node.binary, 0, node.binary.length);
        }
        if ((n = node.children.size()) > 0) {
            writeVarint(out, n);
            for (int i = 0; i < n; i++) {
                write(out, (TxNode) node.children.elementAt(i));
            }
        }
    }

    private static TxNode read(byte[] buf, int[] pos) {
        // The flags byte is read signed, but only bits 1 to 16 are tested, so any higher bits are
        // ignored.
        int flags = buf[pos[0]++];
        if ((flags & 16) != 0) {
            return null;
        }
        TxNode node = new TxNode();
        int n;
        if ((flags & 1) != 0) {
            n = (int) readVarint(buf, pos);
            for (int i = 0; i < n; i++) {
                long z = readVarint(buf, pos);
                // Undoes the zig-zag step: z = 5 gives 2 ^ -(1) = 2 ^ -1 = -3.
                node.addValue((z >>> 1) ^ -(z & 1));
            }
        }
        if ((flags & 2) != 0) {
            n = (int) readVarint(buf, pos);
            for (int i = 0; i < n; i++) {
                // A stored 0 becomes -1 here, which means the writer had a null message.
                int len = (int) readVarint(buf, pos) - 1;
                if (len < 0) {
                    node.addMessage(null);
                } else {
                    try {
                        node.addMessage(new String(buf, pos[0], len, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e.toString());
                    }
                    // Moves past the len UTF-8 bytes, not past the decoded characters, which can
                    // be fewer.
                    pos[0] += len;
                }
            }
        }
        if ((flags & 4) != 0) {
            n = (int) readVarint(buf, pos);
            node.binary = new byte[n];
            System.arraycopy(buf, pos[0], node.binary, 0, n);
            pos[0] += n;
        }
        if ((flags & 8) != 0) {
            n = (int) readVarint(buf, pos);
            for (int i = 0; i < n; i++) {
                node.addChild(read(buf, pos));
            }
        }
        return node;
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private static void writeVarint(ByteArrayOutputStream out, long v) {
        while ((v & ~0x7FL) != 0) {
            // Writes seven bits per byte, the low group first, with the high bit set while more
            // bytes follow, so 300 becomes 0xAC 0x02. A negative long takes ten bytes, because the
            // unsigned shift carries the sign bits down.
            out.write((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write((int) v);
    }

    private static long readVarint(byte[] buf, int[] pos) {
        long v = 0;
        int shift = 0;
        int b;
        do {
            b = buf[pos[0]++];
            // The byte is sign-extended into b, but the mask keeps seven bits, and the 0x80 test
            // still sees the continuation bit, since a negative byte has it set.
            v |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }
}
