package unnamed;

/**
 * Holds a reader and a packed state word: bits 0-13 a counter, bit 14 the transient flag, bits
 * 16-31 the language.
 */
public final class TileHandle {

	public StreamReader reader;
	/**
	 * 0x62 is 98, the table size, so a handle that was never attached maps to no valid slot.
	 */
	public int tileId = 0x62;
	public int state;

	public final void attach(StreamReader reader, int tileId, short language) {
		this.reader = reader;
		this.tileId = tileId;
		setLanguage(language);
		// Attaching a localized id always sets the transient flag, and attach never clears it.
		if (TileCache.isLocalizedId(tileId))
			markTransient();
	}

	private void setLanguage(short language) {
		// language is sign-extended before shifting, so a negative short still fills only the high
		// 16 bits.
		state = BitOps.insertBits(state, language, 0xFFFF0000, 16);
	}

	public final boolean hasReader() {
		return reader != null;
	}

	public final boolean isLoaded() {
		return reader != null && reader.isLoaded();
	}

	public final int getRefCount() {
		return BitOps.extractBits(state, 0x00003FFF, 0);
	}

	public final short getLanguage() {
		return (short) BitOps.extractBits(state, 0xFFFF0000, 16);
	}

	public final boolean isTransient() {
		return BitOps.testBit(state, 0x00004000);
	}

	public final void increment() {
		// The counter wraps inside its 14-bit field: decrementing 0 gives 0x3FFF, incrementing
		// 0x3FFF gives 0.
		state = BitOps.addBits(state, 1, 0x00003FFF, 0);
	}

	public final void release() {
		StreamReader current = this.reader;
		if (current != null) {
			// finish is called only for a stream that is loaded or still active, and the reader is
			// dropped in every case.
			if (current.isLoaded() || current.isActive()) {
				current.finish();
			}
			this.reader = null;
		}
		// Clears counter, transient flag and language together.
		state = 0;
	}

	public final void markTransient() {
		state = BitOps.setBit(state, 0x00004000);
	}

	public final void decrement() {
		state = BitOps.addBits(state, -1, 0x00003FFF, 0);
	}
}
