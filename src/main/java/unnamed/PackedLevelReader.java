package unnamed;

/**
 * Reads one level record from a packed byte array that holds several levels.
 */
public final class PackedLevelReader {
	public byte[] packedData;

	public byte[] pieceData;

	public byte[] cellData;

	public byte pieceCount;

	public byte firstRow;

	public int cellCount;

	public byte targetCount;

	public PackedLevelReader() {
		pieceData = null;

		cellData = null;

		pieceCount = -1;

		firstRow = -1;

		cellCount = -1;

		targetCount = -1;
	}

	/**
	 * Skips earlier records, each a piece list followed by a first row and cells packed two per
	 * byte. Example: a first row of 5 gives (20-5)*10 = 150 cells, or 75 bytes. Target count
	 * skips cell values 8 and 9.
	 */
	public final void parseLevel(int level) {
		final byte[] data = ByteArrays
				.identityBytes(packedData);

		int p = 1;

		for (int i = 0; i < level; ++i) {
			p += 1 + data[p];

			int cellBytes = (200 - data[p] * 10) / 2;

			p += 1 + cellBytes;

		}

		pieceCount = data[p++];

		pieceData = new byte[pieceCount];

		for (int i = 0; i < pieceCount; ++i)
			pieceData[i] = data[p++];

		firstRow = data[p++];

		cellCount = (20 - firstRow) * 10;

		cellData = new byte[cellCount];

		targetCount = 0;

		// Loops over the cells, taking two per step, so the cell count must be even.
		for (int i = 0; i < cellCount; ++i) {
			// two cells are packed per byte, high nibble first
			final byte b = data[p++];
			cellData[i] = (byte) ((b >> 4) & 0xF);

			if (cellData[i] != 9 && cellData[i] != 8)
				targetCount++;

			cellData[++i] = (byte) (b & 0xF);

			if (cellData[i] != 9 && cellData[i] != 8)
				targetCount++;
		}
	}

	public final void load(final StreamReader loader, final int kindId) {
		final Object data = loader.getObject(kindId);

		packedData = ByteArrays.castBytes(data);
	}
}
