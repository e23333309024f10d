package unnamed;

/**
 * Base for a set of values that are pushed to a target listener.
 *
 * values[0..3] = base values
 * values[4..7] = offsets, added to the base values while relative is nonzero
 * values[8..11] = copy of the base values taken at the last sync
 */
public abstract class TweenState extends EventListener {

    /**
     * Slots 0..3 are the base values, 4..7 the offsets and 8..11 the snapshot that isDirty
     * compares against.
     */
    public int[] values = new int[12];        // [0..3]=base, [4..7]=offset, [8..11]=prev
    public byte relative;       // nonzero: offsets are added to the base values
    /**
     * Until this is 1, isDirty always reports a change, so the first sync after attachAt always
     * sends.
     */
    public byte primed;         // 1 once the values have been marked synced
    public EventListener target;
    public int index;           // target child index
    public byte phase;          // 0 until the first notification, then 1


    /**
     * Send the state to the target; after the first time only when it changed.
     */
    public final void sync() {
        if (target != null) {
            // The first pass after attach or a mode change sends a non-dirty notification before
            // the dirty check runs.
            if (phase == 0) {
                notifyTarget();
                phase = 1;
            }
            // The snapshot is taken only after the target has been sent the message, so the target
            // still sees the old snapshot in values[8..11].
            if (isDirty()) {
                target.onMessage(index, true, this);
                markSynced();
            }
        }
    }

    /**
     * Set the position offset in values[4].
     */
    public final void setOffset(int offset) {
        values[4] = offset;
    }

    /**
     * Deserialize from stream.
     */
    public void readFrom(StreamReader stream) {
        // The index is read after the target, and the absolute flag last. This order must match
        // the order the stream was written in.
        target = EventListener.cast(stream.readObject((byte)-1, true, false));
        index = stream.readInt();
        setAbsolute(stream.readBoolean());
    }

    /**
     * Set a new target, keeping the current index.
     */
    public final void attach(EventListener target) {
        attachAt(target, index);
    }

    /**
     * Set target and index, reset to idle.
     */
    public final void attachAt(EventListener target, int index) {
        this.target = target;
        this.index = index;
        // Clearing phase and primed makes the next sync send both the initial notification and a
        // full update to the new target.
        phase = 0;
        primed = 0;
    }

    /**
     * Set position offsets for 2D tweens.
     */
    public final void setOffsets(short p0, short p1) {
        values[4] = p0;
        values[5] = p1;
    }

    /**
     * Set 4 position offsets for rect tweens.
     */
    public final void setBounds(short p0, short p1, short p2, short p3) {
        values[4] = p0;
        values[5] = p1;
        values[6] = p2;
        values[7] = p3;
    }

    /**
     * Change relative mode. If different, reset animation.
     */
    public final void setAbsolute(boolean absolute) {
        // A call with the value already in effect changes nothing and does not restart the
        // notification.
        if (absolute != (relative == 0)) {
            relative = absolute ? (byte)0 : (byte)1;
            phase = 0;
        }
    }

    /**
     * Copy the base values into dest, adding the offsets if relative.
     */
    public final void blendInto(int[] dest, int count) {
        // The count must be at most 4. At 5 or more, values[i + 4] would read the snapshot block.
        for (int i = 0; i < count; i++) {
            dest[i] = values[i];
            if (relative != 0) {
                // For example, a base of 10 with an offset of 3 writes 13 into dest.
                dest[i] += values[i + 4];
            }
        }
    }

    /**
     * Load offset from x/y/z triple. Does not set flag.
     */
    public final void setFromShorts(short[] coords) {
        values[4] = ShortTriple.getFirst(coords);
        values[5] = ShortTriple.getSecond(coords);
        values[6] = ShortTriple.getThird(coords);
    }

    /**
     * Send state to target.
     */
    public final void notifyTarget() {
        target.onMessage(index, false, this);
    }

    /**
     * Copy 4 values at srcIndex to dstIndex.
     */
    public final void copyValues(int dstIndex, int srcIndex) {
        for (int i = 0; i < 4; i++) {
            // The source and destination blocks must not overlap partly, because the copy runs
            // forwards one value at a time.
            values[dstIndex + i] = values[srcIndex + i];
        }
    }

    /**
     * Write boolean as 0/1 int to position 0 of active block.
     */
    public final void setFlag(boolean truthy) {
        values[4] = truthy ? 1 : 0;
    }

    /**
     * Load values from source array starting at position 4.
     */
    public final void setTargetValues(int[] source, int count) {
        // Up to 8 values fit before the writes run past the end of the 12-slot array.
        for (int i = 0; i < count; i++) {
            values[i + 4] = source[i];
        }
    }

    /**
     * Check if current values differ from previous.
     */
    public final boolean isDirty() {
        // Only the base values are compared, so a change to the offsets alone never makes the
        // state dirty.
        if (primed != 0) {
            for (int i = 0; i < 4; i++) {
                if (!(values[i + 8] == values[i])) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Mark current values as sent.
     */
    public final void markSynced() {
        copyValues(8, 0);
        primed = 1;
    }

    /**
     * Build a 3-element array from values[0..2] (+ offsets if relative), each truncated to a byte.
     */
    public final short[] toByteArray() {
        int[] state = values;
        short[] buf = ShortTriple.newTriple();
        if (relative != 0) {
            // Each sum is cut to its low 8 bits before expanding. For example, 200 + 100 = 300
            // becomes (byte)44.
            ShortTriple.setFirst(ByteUtil.toUnsigned((byte)(state[0] + state[4])), buf);
            ShortTriple.setSecond(ByteUtil.toUnsigned((byte)(state[1] + state[5])), buf);
            ShortTriple.setThird(ByteUtil.toUnsigned((byte)(state[2] + state[6])), buf);
        } else {
            ShortTriple.setFirst(ByteUtil.toUnsigned((byte)state[0]), buf);
            ShortTriple.setSecond(ByteUtil.toUnsigned((byte)state[1]), buf);
            ShortTriple.setThird(ByteUtil.toUnsigned((byte)state[2]), buf);
        }
        return buf;
    }

    /**
     * Build a 4-element render rect from values[0..3] (+ offsets if relative).
     */
    public final short[] toRect() {
        int[] state = values;
        int x, y, w, h;
        if (relative != 0) {
            // The sums wrap at 16 bits. For example, 30000 + 5000 becomes -30536.
            x = (short)(state[0] + state[4]);
            y = (short)(state[1] + state[5]);
            w = (short)(state[2] + state[6]);
            h = (short)(state[3] + state[7]);
        } else {
            x = (short)state[0];
            y = (short)state[1];
            w = (short)state[2];
            h = (short)state[3];
        }
        return RectUtil.makeRect((short)x, (short)y, (short)w, (short)h);
    }

    /**
     * Get x coordinate, adding offset if relative.
     */
    public final short getX() {
        int[] state = values;
        if (relative != 0) {
            return (short)(state[0] + state[4]);
        }
        return (short)state[0];
    }

    /**
     * Get y coordinate, adding offset if relative.
     */
    public final short getY() {
        int[] state = values;
        if (relative != 0) {
            return (short)(state[1] + state[5]);
        }
        return (short)state[1];
    }

    /**
     * Get values[0], adding values[4] if relative.
     */
    public final int getCurrent() {
        int[] state = values;
        if (relative != 0) {
            // This is not cast, so unlike getX it keeps the full int sum.
            return state[0] + state[4];
        }
        return state[0];
    }

    /**
     * Check if current frame is odd.
     */
    public final boolean isOdd() {
        int frame = getCurrent();
        // A bit test works for negative values too: -3 & 1 is 1, so -3 counts as odd.
        return (frame & 1) != 0;
    }

    @Override
    public abstract void onChange(int time, int delta);
}
