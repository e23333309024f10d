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
        this.offsets = new int[count + 1];
        for (int i = 0; i < count; i++)
        {
            this.offsets[i] = reader.readInt();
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
     * Creates a new StreamReader over the resource at the given entry of the offset table.
     *
     * @param index entry in the offset table
     * @return a new StreamReader that seeks to that entry's offset when loaded
     */
    public final StreamReader newReader(int index)
    {
        StreamReader reader = new StreamReader();
        reader.resources = this;
        // Indices are cast to short, so any value above 32767 wraps around.
        reader.cursor = (short) index;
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
