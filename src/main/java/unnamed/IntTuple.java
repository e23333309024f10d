/*
 * Static helpers that treat an int[] as a three-value tuple, indexing 0 to 2 without length
 * checks. A shorter array makes the accessors throw ArrayIndexOutOfBoundsException.
 */
package unnamed;

public final class IntTuple {
    public static int getFirst(int[] tuple) {
        return tuple[0];
    }

    public static void setFirst(int value, int[] tuple) {
        tuple[0] = value;
    }

    public static int[] newTuple(int first, int second, int third) {
        return new int[]{first, second, third};
    }

    public static int getThird(int[] tuple) {
        return tuple[2];
    }

    public static void setSecond(int value, int[] tuple) {
        tuple[1] = value;
    }

    public static int getSecond(int[] tuple) {
        return tuple[1];
    }

    public static int[] copyTuple(int[] tuple) {
        // Only the first three ints are copied, so extra elements of a longer array are dropped.
        return new int[]{IntTuple.getFirst(tuple), IntTuple.getSecond(tuple), IntTuple.getThird(tuple)};
    }
}
