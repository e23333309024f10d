/*
 * Static wrappers around java.util.Vector that treat its elements as StreamReader on the way in
 * and out.
 */
package unnamed;

import java.util.Vector;

public final class VectorUtil {
    /**
     * The cast throws if the element is not a StreamReader.
     */
    public static StreamReader elementAt(int index, Vector vector) {
        return (StreamReader) vector.elementAt(index);
    }

    /**
     * Starts with capacity 0 and grows by 32 slots each time it fills, so the first add raises the
     * capacity to 32.
     */
    public static Vector newVector() {
        return createVector(0, 32);
    }

    private static Vector createVector(int capacity, int capacityIncrement) {
        return new Vector(capacity, capacityIncrement);
    }

    public static void addElement(StreamReader obj, Vector vector) {
        vector.addElement(obj);
    }

    public static boolean isEmpty(Vector vector) {
        return vector.isEmpty();
    }

    public static void removeElement(StreamReader obj, Vector vector) {
        vector.removeElement(obj);
    }
}
