/*
 * Carries the state of one compression run: input is read from a PixelWindow at position, output
 * goes into buffer at bufferPos, and a Deflater works between them. deflate must be called first,
 * because continueDeflate and finish return -2 until a codec exists, and finish drops the codec
 * again.
 */
package unnamed;

public final class StreamBuffer {
    public PixelWindow window;
    public int position;
    public int available;
    public long totalRead;
    public byte[] buffer;
    public int bufferPos;
    public int bufferRemaining;
    public long bytesCopied;
    public Deflater codec;
    public long checksum;
    public Adler32 checksumCalc = new Adler32();

    public final int deflate(int wbits) {
        return this.deflateWithLevel(wbits, 9);
    }

    private int deflateWithLevel(int wbits, int level) {
        return this.startDeflate(wbits, level, false);
    }

    private int startDeflate(int wbits, int level, boolean cleanup) {
        this.codec = new Deflater();
        // With cleanup false, the only way it is called here, the level is passed as given: 9 from
        // deflate.
        return this.codec.init(this, wbits, cleanup ? -level : level);
    }

    public final int continueDeflate(int flag) {
        if (this.codec == null) {
            return -2;
        }
        return this.codec.process(this, flag);
    }

    public final int finish() {
        if (this.codec == null) {
            return -2;
        }
        int result = this.codec.finish();
        this.codec = null;
        return result;
    }

    public final void flushOutput() {
        int count;
        // Copies the smaller of the codec's pending output and the room left. With 300 pending and
        // 128 free, 128 bytes move and 172 stay for the next call.
        if ((count = this.codec.avail) > this.bufferRemaining) {
            count = this.bufferRemaining;
        }
        if (count == 0) {
            return;
        }
        System.arraycopy(this.codec.outBuf, this.codec.outPos, this.buffer, this.bufferPos, count);
        this.bufferPos += count;
        this.codec.outPos += count;
        this.bytesCopied += (long)count;
        this.bufferRemaining -= count;
        this.codec.avail -= count;
        if (this.codec.avail == 0) {
            this.codec.outPos = 0;
        }
    }

    public final int readInto(byte[] dest, int offset, int length) {
        int count;
        if ((count = this.available) > length) {
            count = length;
        }
        if (count == 0) {
            return 0;
        }
        this.available -= count;
        // The Adler-32 checksum covers the bytes at the current position before they are copied,
        // and only while the codec's mode is 0.
        if (this.codec.mode == 0) {
            this.checksum = Adler32.adler32Update(this.checksum, this.window, this.position, count);
        }
        this.window.readBytes(this.position, dest, offset, count);
        this.position += count;
        this.totalRead += (long)count;
        return count;
    }
}
