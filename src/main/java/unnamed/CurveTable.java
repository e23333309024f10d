/*
 * Keeps sampled curves in one short array: a seven-entry header of sample count, values per
 * sample, bytes per value, precision, mode, period and cached segment, then one time key per
 * sample, then the values packed as bytes or shorts. createTable builds it and setSample fills one
 * sample. interpolate finds the segment around a time with findSegment, unpacks rows with readRow
 * and, in mode 1, blends two rows linearly. A nonzero period wraps both times and sample indices.
 */
package unnamed;

public final class CurveTable {
    /**
     * Returns the last sample whose key is at or below time, or -1 for a time before the first key
     * when no period applies, assuming the keys ascend. The segment cached in table[6] and the one
     * after it are tried before a binary search.
     */
    private static int findSegment(int time, short[] table)
    {
        int index;

        if (table[6] != -1)
        {
            // Try the cached segment and the one after it first
            index = table[6];
            short next;
            if (index < table[0] - 1)
            {
                next = (short) (index + 1);
            }
            else
            {
                next = 0;
            }

            if (table[index + 7] <= time && (next == 0 || table[next + 7] > time))
            {
                return index;
            }

            int afterNext;
            if (next < table[0] - 1)
            {
                afterNext = (short) (next + 1);
            }
            else
            {
                afterNext = 0;
            }

            if (table[next + 7] <= time)
            {
                if (afterNext == 0)
                {
                    table[6] = next;
                    return next;
                }
                afterNext += 7;
                if (table[afterNext] > time)
                {
                    table[6] = next;
                    return next;
                }
            }
        }

        // Binary search over the key times
        int mid = table[0] >> 1;
        int high = table[0] - 1;
        index = 0;
        // For keys 0, 10, 20 and time 15: key 10 is below, so index becomes 1 and mid 2; key 20 is
        // above, so high drops to 1, meets index, and 1 is cached and returned.
        while (true)
        {
            if (high != index)
            {
                short key = table[mid + 7];
                if (key < time)
                {
                    int step = high - mid >> 1;
                    if (step <= 0)
                    {
                        step = 1;
                    }
                    index = mid;
                    mid = step + mid;
                    continue;
                }
                if (key > time)
                {
                    high = mid - 1;
                    mid = high - (high - index >> 1);
                    continue;
                }
                table[6] = (short) mid;
                index = mid;
                break;
            }
            if (index == 0 && table[7] > time)
            {
                table[6] = -1;
                // With a period, an early time is looked up again at time table[5]; the test
                // against time stops that repeat from recursing a second time.
                if (table[5] != 0 && table[5] != time)
                {
                    index = findSegment(table[5], table);
                    break;
                }
                index = -1;
                break;
            }
            table[6] = (short) index;
            break;
        }

        return index;
    }

    public static void setMode(byte mode, short[] table)
    {
        table[4] = (short) mode;
    }

    public static void setSample(int column, short time, int[] values, short[] table)
    {
        table[column + 7] = time;
        for (int i = 0; i < table[1]; i++)
        {
            // The caller's array is shifted in place by the negated precision before packing.
            values[i] >>= -table[3];
        }
        writeColumn(column, values, table);
    }

    private static void readRow(int row, int[] out, int outOffset, short[] table)
    {
        int k = 0;
        short count = table[0];
        short width = table[2];
        short valueCount = table[1];
        int dataStart = count + 7;
        int pos = clampIndex(row, table) * width * valueCount;
        if (width > 1)
        {
            pos = (pos >> 1) + dataStart;
        }

        for (; k < valueCount; pos++)
        {
            // Even byte offsets read a short's high byte and odd ones its low byte, sign-extended
            // by the byte cast; offset 3 reads the low byte of the second data short.
            short value = width == 2 ? table[pos] : (short) (byte) (table[(pos >> 1) + dataStart] >> ((~pos & 1) << 3));
            out[k + outOffset] = value;
            k++;
        }

    }

    public static void interpolate(int phase, int[] outRow, short[] table)
    {
        short valueCount = table[1];
        short period = table[5];
        // Rows land at offsets 0 and 4 of this shared eight-entry buffer, so valueCount must stay
        // at most 4.
        int[] buffer = workBuffer;
        if (period != 0)
        {
            phase = RandomUtil.mod(phase, period);
        }
        int segment = findSegment(phase, table);
        readRow(segment, buffer, 0, table);
        if (table[4] == 1)
        {
            readRow(segment + 1, buffer, 4, table);
            int fromIndex = clampIndex(segment, table);
            segment += 1;
            int toIndex = clampIndex(segment, table);
            short fromTime = table[fromIndex + 7];
            short toTime = table[toIndex + 7];
            int endTime;
            // The segment wraps from the last sample to sample 0: the end time moves one period
            // ahead, as does a phase that already lies below the first key.
            if (fromIndex > toIndex)
            {
                if (phase < toTime)
                {
                    phase += period;
                }
                endTime = period + toTime;
            }
            else
            {
                endTime = toTime;
            }
            int span = endTime - fromTime;
            // A zero span, as when both indices clamp to the same sample past the last key without
            // a period, leaves the first row unblended.
            if (span != 0)
            {
                int half = RandomUtil.abs(span >> 1);
                for (int k = 0; k < valueCount; k++)
                {
                    int weighted = (endTime - phase) * buffer[k] + (phase - fromTime) * buffer[k + 4];
                    // Linear blend rounded half away from zero: from time 10 value 100 to time 20
                    // value 200, phase 15 gives (500 + 1000 + 5) / 10 = 150.
                    buffer[k] = (weighted + (weighted < 0 ? -half : half)) / span;
                }
            }
        }
        for (int k = 0; k < valueCount; k++)
        {
            outRow[k] = buffer[k];
        }
    }

    public static void setPeriod(short period, short[] table)
    {
        table[5] = period;
    }

    private static int clampIndex(int index, short[] table)
    {
        short s = table[0];
        int i;
        if (index < 0)
        {
            // Out-of-range indices wrap to the other end when a period is set and stick to the
            // nearest end when it is not.
            i = table[5] != 0 ? s - 1 : 0;
        }
        else if (index >= s)
        {
            i = table[5] != 0 ? 0 : s - 1;
        }
        else
        {
            i = index;
        }
        return i;
    }

    private static void writeColumn(int column, int[] values, short[] dst)
    {
        int k = 0;
        int dataStart = dst[0] + 7;
        short width = dst[2];
        int pos = dst[1] * width * column;
        if (width > 1)
        {
            pos = (pos >> 1) + dataStart;
        }
        for (; k < dst[1]; k++)
        {
            int value = values[k];
            if (width == 2)
            {
                dst[pos] = (short) value;
            }
            else
            {
                int slot = (pos >> 1) + dataStart;
                dst[slot] = (short) ((value & 255) << ((~pos & 1) << 3) | dst[slot] & 255 << ((pos & 1) << 3));
            }
            pos++;
        }
    }

    public static short[] readShortArray(StreamReader reader)
    {
        return reader.readShorts(reader.readShort());
    }

    public static short[] castShorts(Object obj)
    {
        return (short[]) obj;
    }

    public static short[] createTable(short sampleCount, byte width, byte precision, byte valueCount)
    {
        // Header is 7 shorts, then sampleCount keys, then the packed data rounded up to whole
        // shorts.
        short[] result = new short[(sampleCount * width * valueCount + 1 >> 1) + (sampleCount + 7)];
        // Mode 1, no period and no cached segment are the defaults; for 3 samples of 3 one-byte
        // values the array holds 7 + 3 + 5 = 15 shorts.
        result[0] = sampleCount;
        result[2] = (short) width;
        result[3] = (short) precision;
        result[1] = (short) valueCount;
        result[4] = (short) 1;
        result[5] = (short) 0;
        result[6] = (short) -1;
        return result;
    }
    public static int[] workBuffer = new int[8];

}
