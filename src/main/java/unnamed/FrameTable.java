/*
 * Holds a texture and a flat table of eight-short frame records and draws frames by index. Entries
 * 0 to 3 give the source rectangle, 4 and 5 a draw offset, and 6 and 7 the sizes read by the
 * getters and the tiled path; loadFrom fills both fields before use.
 */
package unnamed;

public final class FrameTable {

    // each frame record is 8 shorts long
    public short[] records;
    public BitmapSource texture;

    public static FrameTable asFrameTable(final Object value) {
        return (FrameTable) value;
    }

    public final int frameCount() {
        return ShortArrays.slotCount(this.records);
    }

    public final short getWidth(final int index) {
        // index << 3 is index * 8, so frame 2's width is records[22].
        return this.records[(index << 3) + 6];
    }

    public final void drawFrame(final int index, final RenderSurface target, final short x, final short y, final short alpha) {
        // Zero size and no tiling always send this to the plain drawRect path.
        drawFrameFull(index, target, x, y, (short)0, (short)0, alpha, false, false);
    }

    public final void drawFrameFull(final int index, final RenderSurface target, final short x, final short y, final short width, final short height, final short alpha, final boolean tileX, final boolean tileY) {
        final int base = index << 3;
        // Adds the frame offset to the caller's position; for frame 1 at x 100 with records[12] =
        // 4, dstX is 104.
        final short dstX = (short)(this.records[base + 4] + x);
        final short dstY = (short)(this.records[base + 5] + y);
        final BitmapSource texture = this.texture;
        short srcX = this.records[base + 0];
        short srcY = this.records[base + 1];
        short w = this.records[base + 2];
        short h = this.records[base + 3];
        // Tiling in either direction takes the tiled path, which passes the frame offset back as
        // dstX - x rather than as a screen position.
        if (tileX || tileY) {
            target.drawTiled(texture, this.records[base + 6], this.records[base + 7], (short)(dstX - x), (short)(dstY - y), srcX, srcY, w, h, x, y, width, height, alpha);
        } else {
            target.drawRect(texture, dstX, dstY, srcX, srcY, w, h, alpha);
        }
    }

    public final void loadFrom(final StreamReader reader) {
        this.records = ShortArrays.castShorts(reader.readObject((byte)52, false, false));
        this.texture = BitmapSource.cast(reader.readObject((byte)-19, true, false));
    }

    public final short getHeight(final int index) {
        return this.records[(index << 3) + 7];
    }

    public final short getSourceWidth(final int index) {
        return this.records[(index << 3) + 2];
    }

    public final short getSourceHeight(final int index) {
        return this.records[(index << 3) + 3];
    }
}
