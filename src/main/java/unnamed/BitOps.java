/*
 * Static helpers that read, set, clear and adjust bit fields inside an int, where a field is given
 * by a mask and its shift.
 */
package unnamed;

public final class BitOps {
	public static int insertBits(int value, int fields, int mask, int shift) {
		// The new field value is not masked, so bits beyond the mask also get set: value 0xFF,
		// mask 0xF0, fields 3, shift 4 gives 0x0F | 0x30 = 0x3F.
		return ~mask & value | (fields << shift);
	}

	public static boolean testBit(int value, int mask) {
		return (value & mask) != 0;
	}

	public static boolean isClear(int value, int mask) {
		return (value & mask) == 0;
	}

	public static int clearBits(int value, int mask) {
		return value & ~mask;
	}

	public static int setBit(int value, int mask) {
		return value | mask;
	}

	public static int addBits(int value, int delta, int mask, int shift) {
		int fields = extractBits(value, mask, shift);
		// No carry is stopped, so a 4-bit field holding 15 plus 1 writes 16 and spills into the
		// bit above the mask.
		return insertBits(value, fields + delta, mask, shift);
	}

	public static int extractBits(int value, int mask, int shift) {
		return unsignedShift(value & mask, shift);
	}

	private static int unsignedShift(int val, int shift) {
		// The unsigned shift keeps a field that includes bit 31 non-negative.
		return val >>> shift;
	}
}
