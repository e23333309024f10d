/*
 * Static helpers that treat a two-element short array as a pair, index 0 first and index 1 second.
 */
package unnamed;

public final class ShortPair {
    public static short getFirst(final short[] pair) {
        return pair[0];
    }

    public static void setFirst(final short value, final short[] pair) {
        pair[0] = value;
    }

    public static short getSecond(final short[] pair) {
        return pair[1];
    }

    public static void setSecond(final short value, final short[] pair) {
        pair[1] = value;
    }

    public static short[] newPair() {
        return new short[2];
    }

    public static boolean pairEquals(final short[] a, final short[] b) {
        // Compares both slots; a null or shorter array throws instead of returning false.
        return b[0] == a[0] && b[1] == a[1];
    }

    public static short[] pairOf(final short first, final short second) {
        return new short[]{first, second};
    }

    /**
     * Overwrites dst in place and returns it, so callers can reuse an existing array.
     */
    public static short[] copyPair(final short[] src, final short[] dst) {
        dst[0] = src[0];
        dst[1] = src[1];
        return dst;
    }

    public static short[] clonePair(final short[] src) {
        return new short[]{src[0], src[1]};
    }

    /**
     * Each slot gets its own new array, so pairs never share storage; a count of 0 gives an empty
     * array.
     */
    public static short[][] newPairs(final int count) {
        short[][] pairs = new short[count][];
        for (int i = 0; i < count; i++) {
            pairs[i] = newPair();
        }
        return pairs;
    }
}
