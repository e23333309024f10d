/*
 * Returns 0 for mode 0; for mode 1, half of x − y by arithmetic shift (−3 gives −2); for any other
 * mode, the whole difference.
 */
package unnamed;

public final class Interpolator {

	public static short scaleDelta(byte mode, short x, short y) {
		short result = 0;
		if (mode != 0) {
			result = (short) (x - y);
			if (mode == 1) {
				result = (short) (result >> 1);
			}
		}
		return result;
	}
}
