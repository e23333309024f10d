package unnamed;

/**
 * Reads one level record from a packed byte array that holds several levels.
 */
public final class PackedLevelReader {
	public byte[] packedData;

	public byte[] rowData;

	public byte[] cellData;

	public byte rowCount;

	public byte columnCount;

	public int cellCount;

	public byte mineCount;

	public PackedLevelReader() {
		rowData = null;

		cellData = null;

		rowCount = -1;

		columnCount = -1;

		cellCount = -1;

		mineCount = -1;
	}

	/**
	 * Skips earlier records, each a row list followed by a column count and cells packed two per
	 * byte. Example: a column count of 5 gives (20-5)*10 = 150 cells, or 75 bytes. Mine count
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

		rowCount = data[p++];

		rowData = new byte[rowCount];

		for (int i = 0; i < rowCount; ++i)
			rowData[i] = data[p++];

		columnCount = data[p++];

		cellCount = (20 - columnCount) * 10;

		cellData = new byte[cellCount];

		mineCount = 0;

		// Loops over the cells, taking two per step, so the cell count must be even.
		for (int i = 0; i < cellCount; ++i) {
			// two cells are packed per byte, high nibble first
			final byte b = data[p++];
			cellData[i] = (byte) ((b >> 4) & 0xF);

			if (cellData[i] != 9 && cellData[i] != 8)
				mineCount++;

			cellData[++i] = (byte) (b & 0xF);

			if (cellData[i] != 9 && cellData[i] != 8)
				mineCount++;
		}
	}

	public final void load(final StreamReader loader, final int kindId) {
		final Object data = loader.getObject(kindId);

		packedData = ByteArrays.castBytes(data);
	}
}
