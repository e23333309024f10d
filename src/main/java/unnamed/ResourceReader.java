package unnamed;

public final class ResourceReader {
    private void readOffsets()
    {
        StreamReader reader = new StreamReader();
        reader.source = this.cache;
        // Two header ints come before the offset count and are skipped.
        reader.readInt();
        reader.readInt();
        short count = reader.readShort();
        // One extra slot is allocated past count. It is left at 0, and the loop only fills slots 0
        // to count-1.
        this.offsets = new int[(int) (count + 1)];
        for (int i = 0; i < count; i++)
        {
            int value = reader.readInt();
            this.offsets[i] = value;
        }
    }

    /**
     * @return always 0
     */
    private static byte zeroValue()
    {
        return 0;
    }

    /**
     * Reads the file header and offset table when the mode value is 0.
     */
    private void loadIfNeeded()
    {
        // zeroValue always returns 0, so this condition always holds and the offsets are always
        // read.
        if (zeroValue() == 0)
        {
            readOffsets();
        }
    }

    /**
     * Creates a new ByteReader over this resource's data starting at offset i.
     *
     * @param i offset into the resource data
     * @return a new ByteReader positioned at offset i
     */
    public final StreamReader newReader(int i)
    {
        StreamReader reader = new StreamReader();
        reader.resources = this;
        // Offsets are cast to short, so any value above 32767 wraps around.
        reader.cursor = (short) i;
        return reader;
    }

    /**
     * Lazy-initialises the resource reader by opening the cache stream
     * and loading offsets if needed.
     */
    public final void init()
    {
        if (this.cache == null)
        {
            // The stream is opened only once; later init calls do nothing.
            this.cache = new SegmentedAssetStream(this.source);
            loadIfNeeded();
        }
    }
    public SegmentedAssetStream cache;
    public int[] offsets;
    public ByteString source;

    public ResourceReader(ByteString source)
    {
        this.offsets = null;
        this.source = new ByteString(source);
        init();
    }
}
