package unnamed;

/**
 * The compressor that StreamBuffer drives; the deflate work is handed on to JZlib. In mode 0 the
 * stream gets the zlib header and ends with the Adler-32 sum that StreamBuffer keeps over its
 * input; a negative wbits gives mode 1, a raw stream. Output waits in outBuf (avail bytes from
 * outPos) until StreamBuffer.flushOutput copies it out.
 */
public final class Deflater {
    public int avail;
    public int mode;
    public byte[] outBuf = new byte[4096];
    public int outPos;
    // Input is read 1024 bytes at a time, within the 2000 bytes PixelWindow keeps behind a refill.
    private byte[] inBuf = new byte[1024];
    private com.jcraft.jzlib.Deflater engine = new com.jcraft.jzlib.Deflater();
    private boolean done;

    public final int init(StreamBuffer strm, int wbits, int level) {
        this.mode = wbits < 0 ? 1 : 0;
        if (wbits < 0) {
            wbits = -wbits;
        }
        // nowrap is true, so JZlib writes neither header nor trailer; mode 0 adds both itself.
        int result = this.engine.init(level, wbits, true);
        if (result != 0 || this.mode != 0) {
            return result;
        }
        strm.checksum = Adler32.adler32Update(0L, null, 0, 0);
        // The first header byte packs method 8 with the window size: wbits 15 gives 8 + (7 << 4) =
        // 0x78.
        int header = (8 + ((wbits - 8) << 4)) << 8;
        // Level 6 gives 5 >> 1 = 2; level -1 gives 254 >> 1, capped to 3.
        int levelFlags = ((level - 1) & 0xff) >> 1;
        header |= (levelFlags > 3 ? 3 : levelFlags) << 6;
        // Rounds the header up to a multiple of 31: wbits 15 and level 6 give 0x7880 + 28 =
        // 0x789C.
        header += 31 - header % 31;
        this.outBuf[this.avail++] = (byte) (header >> 8);
        this.outBuf[this.avail++] = (byte) header;
        return 0;
    }

    public final int process(StreamBuffer strm, int flush) {
        strm.flushOutput();
        // Keeps deflating until some output is waiting or the stream has ended.
        while (this.avail == 0 && !this.done) {
            if (this.engine.avail_in == 0) {
                this.engine.next_in = this.inBuf;
                this.engine.next_in_index = 0;
                this.engine.avail_in = strm.readInto(this.inBuf, 0, this.inBuf.length);
            }
            this.engine.next_out = this.outBuf;
            this.engine.next_out_index = 0;
            // Leaves room for the 4-byte Adler-32 trailer.
            this.engine.avail_out = this.outBuf.length - 4;
            // The flush mode goes on only with the last of the input.
            int result = this.engine.deflate(strm.available == 0 ? flush : 0);
            this.avail = this.engine.next_out_index;
            // 1 marks the end of the stream; in mode 0 the Adler-32 sum then follows, high byte
            // first.
            if (result == 1) {
                this.done = true;
                if (this.mode == 0) {
                    for (int shift = 24; shift >= 0; shift -= 8) {
                        this.outBuf[this.avail++] = (byte) (strm.checksum >> shift);
                    }
                }
            } else if (result != 0) {
                return result;
            }
            strm.flushOutput();
        }
        // Reports 1 only once the end is reached and every byte has been flushed.
        return this.done && this.avail == 0 ? 1 : 0;
    }

    public final int finish() {
        return this.engine.end();
    }
}
