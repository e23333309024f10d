/*
 * Reads a table of objects from a segmented asset stream and serves them by index. A load moves
 * through states: 1 marks it pending, and a flag read from the stream then picks 2 or 3. In state
 * 3 a header is read (skipped shorts, object count, pending count), state 4 fills the table, and 6
 * marks it loaded. State 2 reads nothing further. readObject decodes a tag: 0 reads a new value
 * and records it in pending, 1 gives null, and larger tags refer back to objects in chained child
 * readers and then in pending.
 */
package unnamed;

public final class StreamReader {

    /**
     * Values used by the code: 0 idle, 1 pending, 2 or 3 chosen by the flag, 4 filling the table,
     * 6 loaded.
     */
    public byte state;
    public int objectCount;
    public Object[] objects;
    /**
     * Child readers whose object tables are searched first, in array order, by back-reference
     * tags.
     */
    public StreamReader[] children;
    public int chainCount;
    public int readIndex;
    /**
     * Values decoded from tag 0 during a load, in read order, so later tags can refer back to
     * them. The array is dropped once the table is full.
     */
    public Object[] pending;
    public int pendingCount;
    public int index;
    /**
     * refIndex is the next free pending slot, and index is the next table slot to fill.
     */
    public int refIndex;
    public SegmentedAssetStream source;
    /**
     * cursor picks the entry in the resource's offsets table that is used when state is 1.
     */
    public short cursor;
    public ResourceReader resources;

    static {
        FixedMath.init();
    }

    public StreamReader() {
        this.state = 0;
    }

    public Object readObject(byte context, boolean explicitType, boolean flag2) {
        short tag = readShort();
        Object result;

        if (tag == 0) {
            result = readValue(context, explicitType);
        } else if (tag == 1) {
            result = null;
        } else {
            // Back-reference: first into the chained readers, then into this reader's table
            short idx = (short) (tag - 2);
            StreamReader child;

            for (int i = 0; i < chainCount; i++) {
                child = children[i];
                if (child == null) continue;

                if (idx < child.objectCount) {
                    result = child.objects[idx];
                    return result;
                }
                idx -= child.objectCount;
            }

            result = null;
            if (idx < pendingCount) {
                result = pending[idx];
            }
        }
        return result;
    }

    public boolean isLoaded() {
        return state == 6;
    }

    public boolean isActive() {
        return state != 6 && state != 0;
    }

    public void finish() {
        // An active load is removed from the event queue. An idle or loaded reader drops its
        // objects instead. Both cases end in state 0.
        if (isActive()) {
            GameContext ctx = GameContext.getInstance();
            TaskQueueUtil.removeAction(this, ctx.events);
            state = 0;
        } else {
            objects = null;
            state = 0;
        }
    }

    public void markPending() {
        state = 1;
    }

    public static boolean alwaysTrue() {
        return true;
    }

    public void attach() {
        ResourceReader reader = resources;
        reader.init();
        SegmentedAssetStream stream = reader.cache;

        if (state == 1) {
            // The seek happens only for a fresh load in state 1.
            stream.seek(reader.offsets[cursor]);
        }

        load(stream);
    }

    private void load(SegmentedAssetStream stream) {
        source = stream;
        if (state == 1) {
            // A true flag gives state 2, which skips both blocks below; false gives state 3.
            state = readBoolean() ? (byte) 2 : (byte) 3;
        }

        int count;
        if (state == 3) {
            // The header opens with a count of shorts that are read and discarded.
            int skipCount = readInt();
            for (int i = 0; i < skipCount; i++) {
                readShort();
            }
            count = readInt();
            setObjectCount(count);
            pendingCount = readInt();
            pending = new Object[pendingCount];
            refIndex = 0;
            index = 0;
            state = 4;
        } else {
            count = 0;
        }

        if (state == 4) {
            while (index < count) {
                // Nested tag-0 values inside each object also take pending slots through
                // readValue, so pendingCount must cover all of them.
                objects[index] = readObject((byte) 0, true, true);
                index++;
            }
            readIndex = 0;
            // Dropping pending means back-references into it only resolve during the load.
            pending = null;
            state = 6;
        }
        // source is set only for the duration of load.
        source = null;
    }

    public int getInt(int offset) {
        return ((Integer)getObject(offset)).intValue();
    }

    public boolean getBoolean(int offset) {
        Boolean val = (Boolean)getObject(offset);
        return val.booleanValue();
    }

    public Object getObject(int offset) {
        int idx = offset;
        // Offset -1 reads in sequence: each call returns the object at readIndex and advances it,
        // and the end of a load resets it to 0.
        if (offset == -1) {
            idx = readIndex;
            readIndex++;
        }
        return objects[idx];
    }

    public void load(boolean queued) {
        // A queued load is handed to the event queue; otherwise it is marked pending and read at
        // once.
        if (queued) {
            GameContext ctx = GameContext.getInstance();
            TaskQueueUtil.requeueAction(this, ctx.events);
        } else {
            state = 1;
            attach();
        }
    }

    public void setChild(int i, StreamReader child) {
        children[i] = child;
    }

    public void setChildCount(int count) {
        chainCount = count;
        children = new StreamReader[chainCount];
    }

    public byte[] readBytes(int n) {
        // Public readers increment FrameCounter, and the inner readers increment it again, so one
        // readByte counts twice.
        FrameCounter.increment();
        return rawBytes(n);
    }

    public byte readByte() {
        FrameCounter.increment();
        return readByteValue();
    }

    public short[] readShorts(int n) {
        FrameCounter.increment();
        return rawShorts(n);
    }

    public short readShort() {
        FrameCounter.increment();
        return readShortValue();
    }

    public int[] readInts(int n) {
        FrameCounter.increment();
        return rawInts(n);
    }

    public int readInt() {
        FrameCounter.increment();
        return readIntValue();
    }

    public int readFixed() {
        // readFixed bypasses FrameCounter and passes the raw int through FixedMath.identity.
        return FixedMath.identity(rawInt());
    }

    public boolean readBoolean() {
        FrameCounter.increment();
        return rawBool();
    }

    private Object readValue(byte context, boolean explicitType) {
        byte type;
        // With explicitType the type byte comes from the stream; otherwise context is used as the
        // type.
        if (explicitType) {
            type = readByte();
        } else {
            type = context;
        }

        // The pending slot is reserved before decoding, so objects nested inside this one get
        // later slots.
        int idx = refIndex;
        refIndex = idx + 1;
        pending[idx] = ObjectReader.readObject(this, type);
        return pending[idx];
    }

    private void setObjectCount(int count) {
        objectCount = count;
        objects = new Object[objectCount];
    }

    private byte rawByte() {
        return source.readByte();
    }

    private int rawInt() {
        return source.readInt();
    }

    private boolean rawBool() {
        FrameCounter.increment();
        return rawByte() != 0;
    }

    private byte readByteValue() {
        FrameCounter.increment();
        return rawByte();
    }

    private short readShortValue() {
        FrameCounter.increment();
        return rawShort();
    }

    private int readIntValue() {
        FrameCounter.increment();
        return rawInt();
    }

    // Variable-length value: the low bit of each byte marks that another byte follows
    private short rawShort() {
        byte first = readByte();
        // Each byte gives up its low bit as the continuation flag. Bytes 0x03 then 0x04 give 1
        // from the first, and 4 << 6 masked to bit 7 and up adds 256, for 257; a single byte 0x0A
        // gives 5.
        int result = first >> 1;

        if ((first & 1) != 0) {
            byte second = readByte();
            result = result & 0x7F | second << 6 & ~0x7F;

            if ((second & 1) != 0) {
                // A third byte supplies bits 14 and up, keeping the 14 bits already built.
                result = readByte() << 13 & ~0x3FFF | result & 0x3FFF;
            }
        }

        return (short) result;
    }

    public int readBytes(byte[] buf, int offset, int length) {
        return source.readBytes(buf, offset, length);
    }

    private byte[] rawBytes(int count) {
        SegmentedAssetStream stream = source;
        byte[] buf = new byte[count];
        stream.readBytes(buf, 0, count);
        return buf;
    }

    private short[] rawShorts(int count) {
        short[] result = new short[count];

        for (int i = 0; i < count; i++) {
            result[i] = rawShort();
        }

        return result;
    }

    // Big-endian 32-bit values
    private int[] rawInts(int count) {
        byte[] buf = new byte[count * 4];
        source.readBytes(buf, 0, count * 4);

        int[] result = new int[count];
        int byteCount = count << 2;
        int intPos = 0;

        for (int bytePos = 0; bytePos < byteCount; bytePos += 4) {
            // Only the top byte is left signed. The other three are masked to 0 to 255 so sign
            // extension cannot spread into higher bits, and bytes 00 00 01 FF give 511.
            result[intPos] = buf[bytePos] << 24
                    | (buf[bytePos + 1] & 0xFF) << 16
                    | (buf[bytePos + 2] & 0xFF) << 8
                    | buf[bytePos + 3] & 0xFF;
            intPos++;
        }

        return result;
    }
}
