/*
 * Holds one decoded polyline: interleaved x,y coordinates with their bounds, per-segment lengths
 * and total length, plus a route id and optional start and end values. decode parses a packed
 * record into this object. accumulateDeltas then turns the stored deltas into absolute points and
 * computes the bounds. computeSegmentLengths runs last because it needs absolute points.
 */
package unnamed;

public final class Contour
{
	/**
	 * Pairs are interleaved: point i has x at index 2i and y at index 2i+1, so pointCount is the
	 * array length divided by 2.
	 */
	public int[] coords;
	public Integer routeId;
	public Integer endValue;
	public Integer startValue;
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;
	public int[] segmentLengths;
	public int totalLength;

	public Contour()
	{
	}

	public final int getX(int i)
	{
		return this.coords[(i << 1) + 0];
	}

	public final int getY(int i)
	{
		return this.coords[(i << 1) + 1];
	}

	public final int pointCount()
	{
		return this.coords == null ? 0 : this.coords.length >> 1;
	}

	/**
	 * The name argument is ignored; only the key is stored.
	 */
	public final void setStartValue(Integer valueKey, String valueName)
	{
		this.startValue = valueKey;
	}

	public final void setEndValue(Integer valueKey, String valueName)
	{
		this.endValue = valueKey;
	}

	/**
	 * The length of segment i-1 is stored at index i-1, and the last slot is set to zero. When
	 * scaledDelta gives 0, the Manhattan distance is used instead, so (0,0) to (3,4) gives 7. At
	 * least one point is needed.
	 */
	private void computeSegmentLengths()
	{
		int scale = FixedMath.angleScale(this.coords[0]);
		int n = this.pointCount();
		this.segmentLengths = new int[n];
		int totalLength = 0;
		for (int i = 1; i < n; ++i)
		{
			int x1 = this.coords[(i << 1) + 0];
			int y1 = this.coords[(i << 1) + 1];
			int x0 = this.coords[(i - 1 << 1) + 0];
			int y0 = this.coords[(i - 1 << 1) + 1];

			this.segmentLengths[i - 1] = FixedMath.scaledDelta(x1, y1, x0, y0, scale);
			if (this.segmentLengths[i - 1] == 0)
			{
				this.segmentLengths[i - 1] = Math.abs(x0 - x1) + Math.abs(y0 - y1);
			}
			totalLength += this.segmentLengths[i - 1];
		}

		this.segmentLengths[this.pointCount() - 1] = 0;
		this.totalLength = totalLength;
	}

	public final int decode(byte[] data, int readPos)
	{
		int startPos = readPos;
		// The flag byte holds four 2-bit size codes, each meaning 1 to 4 bytes. Bits 7-6 size the
		// route id, bits 5-4 the start value, bits 3-2 the end value and bits 1-0 the point count.
		// For example, 0x45 gives sizes 2, 1, 2 and 2.
		int sizeFlags = data[readPos] & 255;
		++readPos;
		int fieldSize = (sizeFlags >> 6) + 1;
		this.routeId = new Integer(FixedMath.readSized(data, readPos, fieldSize));
		readPos += fieldSize;
		int startSize = (sizeFlags >> 4 & 3) + 1;
		int value = FixedMath.readSized(data, readPos, startSize);
		readPos += startSize;
		// A read value of -1 leaves the optional value unset.
		if (value != -1)
		{
			this.startValue = new Integer(value);
		}

		int endSize = (sizeFlags >> 2 & 3) + 1;
		value = FixedMath.readSized(data, readPos, endSize);
		readPos += endSize;
		if (value != -1)
		{
			this.endValue = new Integer(value);
		}

		// These two bytes are skipped without being read.
		++readPos;
		++readPos;
		fieldSize = (sizeFlags & 3) + 1;
		int size = FixedMath.readSized(data, readPos, fieldSize);
		readPos += fieldSize;
		// The stored count excludes the first point, so the array holds count+1 pairs. That first
		// point is stored as two absolute 32-bit values.
		this.coords = new int[size + 1 << 1];
		this.coords[0] = FixedMath.readInt32(data, readPos);
		readPos += 4;
		this.coords[1] = FixedMath.readInt32(data, readPos);
		readPos += 4;
		// remaining values are deltas packed in 1 to 3 bytes, tagged by the low bits
		for (int i = 2; i < size + 1 << 1; ++i)
		{
			int deltaSize;
			int deltaTag;
			// A low bit of 0 means a 1-byte delta, shifted right by 1. Low bits 01 mean a 2-byte
			// delta and 11 a 3-byte delta, each shifted right by 2 to drop the tag.
			if ((data[readPos] & 1) == 0)
			{
				deltaSize = 1;
				this.coords[i] = FixedMath.readSized(data, readPos, 1);
				this.coords[i] = this.coords[i] >> 1;
			} else
			{
				deltaTag = data[readPos] & 3;
				deltaSize = deltaTag == 1 ? 2 : (3);
				this.coords[i] = FixedMath.readSized(data, readPos, deltaSize);
				this.coords[i] = this.coords[i] >> 2;
			}

			readPos += deltaSize;
		}

		this.accumulateDeltas();
		this.computeSegmentLengths();
		// Returns the number of bytes consumed, so the caller can move on to the next record.
		return readPos - startPos;
	}

	/**
	 * A running sum turns deltas into absolute points: (100,200),(5,-3),(2,1) becomes
	 * (100,200),(105,197),(107,198). It must run exactly once, before the bounds and segment
	 * lengths are computed.
	 */
	private void accumulateDeltas()
	{
		for (int i = 1; i < this.pointCount(); ++i)
		{
			this.coords[(i << 1) + 0] += this.coords[(i - 1 << 1) + 0];
			this.coords[(i << 1) + 1] += this.coords[(i - 1 << 1) + 1];
		}
		computeBounds();
	}

	private void computeBounds()
	{
		this.minY = this.maxY = this.coords[1];
		this.minX = this.maxX = this.coords[0];
		int i = 1;
		for (int e = this.coords.length >> 1; i < e; ++i)
		{
			if (this.minY > this.coords[(i << 1) + 1])
				this.minY = this.coords[(i << 1) + 1];

			if (this.maxY < this.coords[(i << 1) + 1])
				this.maxY = this.coords[(i << 1) + 1];

			if (this.minX > this.coords[(i << 1) + 0])
				this.minX = this.coords[(i << 1) + 0];

			if (this.maxX < this.coords[(i << 1) + 0])
				this.maxX = this.coords[(i << 1) + 0];
		}
	}
}
