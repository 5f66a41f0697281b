/*
 * Keeps, for each channel, a sorted list of inclusive integer spans stored as start/end pairs, and
 * merges a new span with any span it overlaps or touches. The storage is static, so every instance
 * shares ranges, channelCount and scratch, and constructing one replaces the shared Bounds array.
 * In each Bounds, samples is the pair list, min the number of ints stored and max the array
 * capacity.
 */
package unnamed;

public final class RangeTracker
{

    /**
     * Sets the static channel count and gives every channel an empty Bounds, so spans added before
     * this construction are dropped for all instances.
     */
    public RangeTracker(int count)
    {
        channelCount = count;
        ranges = new Bounds[count];

        for(int i = 0; i < ranges.length; i += 1)
            ranges[i] = new Bounds();

    }

    // Grows the channel's sample array by 8 entries when it is below requiredCapacity.
    private static boolean ensureCapacity(int channelIdx, int requiredCapacity)
    {
        // Returns true on both paths; when it grows the array, it copies only the first min ints
        // in use.
        if(ranges[channelIdx].max >= requiredCapacity)
            return true;

        int newMax;
        int[] newSamples = new int[newMax = ranges[channelIdx].max + 8];
        if(ranges[channelIdx].samples != null)
            System.arraycopy(ranges[channelIdx].samples, 0, newSamples, 0, ranges[channelIdx].min);
        ranges[channelIdx].samples = newSamples;
        ranges[channelIdx].max = newMax;
        return true;
    }

    // Adds [start, end] to the channel's sorted start/end pairs, joining spans that touch or overlap.
    public final void addRange(int start, int end, int channelIdx)
    {
        // A channel outside 0 to channelCount - 1 is ignored without error.
        if(channelIdx < 0 || channelIdx >= channelCount)
            return;

        if(ranges[channelIdx].min > 0)
        {
            int countOrig = ranges[channelIdx].min;
            // The span lies wholly before the first start. If it ends right before it, as [5,9]
            // does before [10,20], only the first start moves, giving [5,20]; otherwise all pairs
            // shift right by two and [start,end] goes in front.
            if(end < ranges[channelIdx].samples[0])
            {
                if(end + 1 == ranges[channelIdx].samples[0])
                {
                    ranges[channelIdx].samples[0] = start;
                    return;
                }
                if(!ensureCapacity(channelIdx, countOrig + 2))
                    return;
                for(int j = countOrig - 1; j >= 0; j--)
                    ranges[channelIdx].samples[j + 2] = ranges[channelIdx].samples[j];

                ranges[channelIdx].samples[0] = start;
                ranges[channelIdx].samples[1] = end;
                ranges[channelIdx].min += 2;
            } else
            if(start > ranges[channelIdx].samples[countOrig - 1])
            {
                if(ranges[channelIdx].samples[countOrig - 1] + 1 == start)
                {
                    ranges[channelIdx].samples[countOrig - 1] = end;
                    return;
                }
                if(!ensureCapacity(channelIdx, countOrig + 2))
                    return;
                ranges[channelIdx].samples[countOrig++] = start;
                ranges[channelIdx].samples[countOrig++] = end;
                ranges[channelIdx].min += 2;
            } else
            {
                // Rebuilds the list in scratch. Pairs ending before start are copied, one pair is
                // added or extended to cover [start,end] and every pair it overlaps, and the rest
                // are copied. Adding [22,28] to [10,20,30,40] gives [10,20,22,28,30,40], [21,25]
                // gives [10,25,30,40] and [15,35] gives [10,40].
                int[] samples = ranges[channelIdx].samples;
                int x = 0;
                int mergeIdx = 0;
                int startIdx = 0;

                for(int idx = 1; idx < countOrig && samples[idx] < start;)
                {
                    scratch[x++] = samples[startIdx++];
                    scratch[x++] = samples[idx];
                    idx += 2;
                    startIdx++;
                }

                boolean merged = false;
                if(x > 0)
                {
                    mergeIdx = x - 1;
                    if(scratch[mergeIdx] + 1 == start)
                    {
                        scratch[mergeIdx] = end;
                        merged = true;
                    }
                }
                if(!merged)
                    scratch[x++] = samples[startIdx] <= start ? samples[startIdx] : start;

                boolean skipped = true;
                int idx = startIdx;

                // idx stops at the first stored value above end. An even idx means end lies in a
                // gap; an odd idx means end lies inside the pair whose end is samples[idx], so
                // that end is kept.
                for(; idx < countOrig && samples[idx] <= end; idx++);

                if(!merged)
                {
                    if(idx % 2 == 0)
                    {
                        scratch[x++] = end;
                        skipped = true;
                    } else
                    if(idx < countOrig)
                    {
                        scratch[x++] = samples[idx];
                        skipped = false;
                    } else
                    {
                        skipped = true;
                    }
                } else
                if(idx % 2 == 0)
                {
                    if(idx < countOrig)
                        if(end + 1 == samples[idx])
                        {
                            scratch[mergeIdx] = samples[idx + 1];
                            skipped = true;
                            idx += 2;
                        } else
                        {
                            skipped = true;
                        }
                } else
                {
                    if(idx < countOrig)
                        scratch[mergeIdx] = samples[idx];
                    skipped = false;
                }
                // Copies every remaining value from idx on, with skipped alternating between
                // writing samples[idx] and moving idx forward.
                do
                {
                    if(skipped)
                    {
                        if(idx >= countOrig)
                            break;
                        scratch[x++] = samples[idx];
                        skipped = false;
                    } else
                    {
                        idx++;
                        skipped = true;
                    }
                } while(true);

                // Capacity is checked only once the merged list is complete in scratch; the list
                // then replaces the old one and min takes its length.
                if(!ensureCapacity(channelIdx, x))
                    return;

                System.arraycopy(scratch, 0, ranges[channelIdx].samples, 0, x);
                ranges[channelIdx].min = x;
            }
        } else
        {
            // The first span on an empty channel is stored as a single pair.
            if(!ensureCapacity(channelIdx, 2))
                return;

            ranges[channelIdx].samples[ranges[channelIdx].min++] = start;
            ranges[channelIdx].samples[ranges[channelIdx].min++] = end;
        }
        if(maxChannel < channelIdx)
            maxChannel = channelIdx;
        if(minChannel > channelIdx)
            minChannel = channelIdx;
    }

    public static Bounds ranges[];
    /**
     * Shared work area of 512 ints for the merge path, reused by every call on every instance.
     */
    public static int scratch[] = new int[512];
    public static int channelCount = 320;
    public int minChannel;
    public int maxChannel;

}
