package unnamed;

public final class PaletteSource {

    /**
     * Returns the renderer's kind.
     */
    public final byte getKind()
    {
        return this.renderer.getKind();
    }

    /**
     * Draws a single cell through the renderer and returns its result.
     */
    private int indexOf(byte code, boolean first, boolean second, boolean third)
    {
        return this.renderer.measureChar(this.palette, code, first, second, third);
    }

    private int computeRange(ByteString str, int offset, int length)
    {
        return countRange(str, (int) offset, (int) length, true);
    }

    /**
     * Returns the renderer's result for the given section, or 0 for an empty one.
     */
    private int computeSection(ByteString str, int offset, int length, boolean z, boolean z1)
    {
        int i = 0;
        // An empty section is not drawn and gives 0.
        if (length != 0)
        {
            i = this.renderer.measureText(this.palette, str, offset, length, z, z1);
        }
        return i;
    }

    public final int getCount()
    {
        return this.renderer.getFlags();
    }

    /**
     * Casts the given object to a PaletteSource reference.
     */
    public static PaletteSource castTo(Object obj)
    {
        return (PaletteSource) obj;
    }

    /**
     * Draws a single cell with the last flag set.
     */
    public final int indexOf(byte code, boolean first, boolean second)
    {
        // The third flag is always true on this path.
        return indexOf(code, first, second, true);
    }

    /**
     * Measures a whole string.
     *
     * @param str the string to measure
     */
    public final int countIn(ByteString str)
    {
        return computeRange(str, 0, str.length());
    }

    /**
     * Measures a section of a string.
     *
     * @param str the string to measure
     * @param offset start character index
     * @param length number of characters to measure
     */
    public final int countRange(ByteString str, int offset, int length, boolean z)
    {
        return computeSection(str, (int) offset, (int) length, z, true);
    }

    /**
     * Reads the renderer and the frame table from the given reader;
     * a BitmapFont additionally shares its glyph offsets with the frame table.
     */
    public final void readFrom(StreamReader reader)
    {
        this.renderer = DrawContext.from(reader.readObject((byte) -88, true, false));
        this.palette = FrameTable.asFrameTable(reader.readObject((byte) 37, true, false));
        // Only a BitmapFont gets its glyph offsets put in as the frame table's records, and its
        // char map is built from them.
        if (this.renderer instanceof BitmapFont)
        {
            this.palette.records = ((BitmapFont) this.renderer).glyphOffsets;
            short[] records = this.palette.records;
            int count = this.palette.frameCount();
            ((BitmapFont) this.renderer).buildCharMap(records, count);
        }
    }

    /**
     * Draws a string through the renderer.
     */
    public final void drawSection(Region2 region, ByteString str, short startX, short startY, int endX, int endY, short startColor)
    {
        this.renderer.drawString(this.palette, region, str, startX, startY, endX, endY, startColor);
    }
    public DrawContext renderer;
    public FrameTable palette;
}
