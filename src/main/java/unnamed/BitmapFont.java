/*
 * Draws and measures text in a bitmap font whose glyphs are frame records of 8 shorts each in a
 * FrameTable. load reads the glyph offsets, makes an empty character map of the stored size and
 * reads three metric bytes. buildCharMap then fills that map once from the records. Each byte is
 * normalized, mapped to a glyph index (0xFF when it has none), and measured from record slots 2, 4
 * and 6 or drawn through drawFrameFull.
 */
package unnamed;

public final class BitmapFont extends DrawContext {
	public short[] charMap = null;
	public short[] glyphOffsets;
	public byte[] metrics = null;

	private int mapCharIndex(byte ch) {
		// charMap[0] holds the lowest code, charMap[1] the size of the range, and glyph indexes
		// start at charMap[2]. With lowest 32 and range 95, 'A' (65) gives idx 33 and reads
		// charMap[35]. Gaps are stored as -1, which becomes 0xFF after masking and so counts as
		// unmapped.
		int idx = (short) ((ch & 0xFF) - (this.charMap[0] & 0xFF));
		int result;
		if (idx < 0 || idx >= (this.charMap[1] & 0xFF))
			result = 0xFF;
		else
			result = this.charMap[idx + 2] & 0xFF;
		return result;
	}

	private short drawGlyph(FrameTable cells, RenderSurface region, int glyphIndex,
			short x, short y, boolean first, short alpha) {
		short[] records = cells.records;
		int idx = glyphIndex << 3;
		short frameW = records[idx + 6];
		short posX = records[idx + 4];
		// The first glyph is moved left by its slot-4 offset. The returned pen position then gains
		// only the slot-6 width: x − posX + frameW + posX = x + frameW.
		if (first)
			x = (short) (x - posX);
		idx = idx + 7;
		cells.drawFrameFull(glyphIndex, region, x, y, frameW,
				records[idx], alpha, false, false);
		return (short) (x + frameW + posX);
	}

	public final void buildCharMap(short[] records, int glyphCount) {
		short[] map;
		// The array made by load starts zero-filled, so the first call builds the map and later
		// calls do nothing. Records must be sorted by the character code in slot 7, because the
		// lowest and highest codes are read from the first and last glyph. The array needs range +
		// 2 entries.
		if (this.charMap[1] == 0) {
			int minChar = (records[7] & 0xFF);
			int maxChar = (records[((glyphCount - 1) << 3) + 7] & 0xFF);
			map = this.charMap;
			for (int i = minChar; i <= maxChar; i++)
				map[i + 2 - minChar] = (short) -1;
			for (int glyph = 0; glyph < glyphCount; glyph++) {
				int idx = ((records[(glyph << 3) + 7] & 0xFF) + 2 - minChar);
				map[idx] = (short) glyph;
			}
			map[0] = (short) minChar;
			map[1] = (short) ((maxChar - minChar) + 1);
		}
	}

	private byte normalizeChar(byte ch) {
		int code = (ch & 0xFF);
		// Codes 255, 10 and 13 become 0, which drawString skips. Codes 160 and 30 become a plain
		// space.
		if (code == 255 || code == 10 || code == 13)
			return (byte) 0;
		if (code == 160 || code == 30)
			return (byte) 32;
		return ch;
	}

	@Override
	public final byte getLineGap() {
		return this.metrics[2];
	}

	@Override
	public final byte getLineHeight() {
		return this.metrics[1];
	}

	public final DrawContext load(StreamReader gfx) {
		// The read order is fixed: glyph offsets, then the map length as a short, then three
		// metric bytes (line height at index 1, line gap at index 2).
		this.glyphOffsets = ShortArrays.castShorts(gfx.readObject((byte) 52, false,
				false));
		this.charMap = new short[gfx.readShort()];
		this.metrics = gfx.readBytes(3);
		return this;
	}

	@Override
	public final int measureChar(FrameTable cells, byte ch, boolean first,
			boolean last, boolean mono) {
		short[] records = cells.records;
		byte normed = normalizeChar(ch);
		int index = mapCharIndex(normed);
		// An unmapped character has zero width.
		if (index == 0xFF)
			return 0;
		index = index << 3;
		short advance;
		if (last && mono)
			advance = records[index + 2];
		else
			advance = records[index + 6];
		if (!first)
			return records[index + 4] + advance;
		return advance;
	}

	@Override
	public final int measureText(FrameTable cells, ByteString text, int offset, int count,
			boolean mono, boolean first) {
		int totalAdvance = 0;
		if (count < 0)
			count = text.length() - offset;
		if (count > 0) {
			byte ch;
			do {
				// Trailing -1, newline and unmapped bytes are dropped before measuring, so "ab\n"
				// with count 3 measures 2 characters. If every byte is dropped, count reaches 0
				// and the total stays 0.
				ch = text.byteAt(offset + count - 1);
			} while ((ch == -1 || ch == 10 || mapCharIndex(ch) == 0xFF)
					&& --count > 0);
			totalAdvance = 0;
			for (int remaining = count--; remaining > 0; ++offset) {
				ch = text.byteAt(offset);
				// count reaches 0 on the final character, which selects slot 2 as its advance when
				// mono is set.
				int advance = measureChar(cells, ch, first, count <= 0, mono);
				totalAdvance = totalAdvance + advance;
				--count;
				first = false;
				--remaining;
			}
		}
		return totalAdvance;
	}

	@Override
	public final void drawString(FrameTable cells, RenderSurface region,
			ByteString text, short x, short y, int offset, int count,
			short alpha) {
		if (count == 0)
			return;
		// Negative count draws to the end of the text; zero draws nothing.
		int charsLeft = count < 0 ? text.length() - offset : count;
		boolean isFirst = true;
		// The loop body runs at least once. Skipped and unmapped characters still use up the count
		// but do not move x.
		while (true) {
			byte ch = text.byteAt(offset++);
			ch = normalizeChar(ch);
			if (ch != 0) {
				int index = mapCharIndex(ch);
				if (index != 0xFF) {
					x = drawGlyph(cells, region, index, x, y, isFirst, alpha);
					isFirst = false;
				}
			}
			charsLeft--;
			if (charsLeft <= 0)
				return;
		}
	}
}
