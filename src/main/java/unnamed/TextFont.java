package unnamed;

public final class TextFont {

    /**
     * Returns the renderer's gap below each line.
     */
    public final byte getLineGap()
    {
        return this.renderer.getLineGap();
    }

    /**
     * Measures a single character through the renderer.
     */
    private int measureChar(byte ch, boolean first, boolean last, boolean mono)
    {
        return this.renderer.measureChar(this.glyphs, ch, first, last, mono);
    }

    private int measureWhole(ByteString str, int offset, int length)
    {
        // A whole-string or whole-range measure always uses mono true.
        return measureRange(str, offset, length, true);
    }

    /**
     * Returns the renderer's width for the given section, or 0 for an empty one.
     */
    private int measureSection(ByteString str, int offset, int length, boolean mono, boolean first)
    {
        int width = 0;
        // An empty section is not measured and gives 0.
        if (length != 0)
        {
            // first is always true on the measureRange path.
            width = this.renderer.measureText(this.glyphs, str, offset, length, mono, first);
        }
        return width;
    }

    public final int getLineHeight()
    {
        return this.renderer.getLineHeight();
    }

    /**
     * Casts the given object to a TextFont reference.
     */
    public static TextFont castTo(Object obj)
    {
        // Throws ClassCastException for anything that is not a TextFont. A null is passed through
        // as null.
        return (TextFont) obj;
    }

    /**
     * Measures a single character with the mono flag set.
     */
    public final int measureChar(byte ch, boolean first, boolean last)
    {
        // The mono flag is always true on this path.
        return measureChar(ch, first, last, true);
    }

    /**
     * Measures a whole string.
     *
     * @param str the string to measure
     */
    public final int measureText(ByteString str)
    {
        return measureWhole(str, 0, str.length());
    }

    /**
     * Measures a section of a string.
     *
     * @param str the string to measure
     * @param offset start character index
     * @param length number of characters to measure
     */
    public final int measureRange(ByteString str, int offset, int length, boolean mono)
    {
        return measureSection(str, offset, length, mono, true);
    }

    /**
     * Reads the renderer and the frame table from the given reader;
     * a BitmapFont additionally shares its glyph offsets with the frame table.
     */
    public final void readFrom(StreamReader reader)
    {
        // Both objects are read in this order, renderer first, and they replace any earlier
        // renderer and glyphs.
        this.renderer = DrawContext.from(reader.readObject((byte) -88, true, false));
        this.glyphs = FrameTable.asFrameTable(reader.readObject((byte) 37, true, false));
        // Only a BitmapFont gets its glyph offsets put in as the frame table's records, and its
        // char map is built from them.
        if (this.renderer instanceof BitmapFont)
        {
            // The frame table now shares the font's offsets array, so a change made through either
            // one shows in both.
            this.glyphs.records = ((BitmapFont) this.renderer).glyphOffsets;
            short[] records = this.glyphs.records;
            int count = this.glyphs.frameCount();
            ((BitmapFont) this.renderer).buildCharMap(records, count);
        }
    }

    /**
     * Draws a string through the renderer.
     */
    public final void drawSection(RenderSurface region, ByteString str, short x, short y, int offset, int count, short color)
    {
        this.renderer.drawString(this.glyphs, region, str, x, y, offset, count, color);
    }
    /**
     * Both stay null until readFrom runs, and every measure and draw call dereferences them.
     */
    public DrawContext renderer;
    public FrameTable glyphs;
}
