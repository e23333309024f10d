/*
 * Holds one shared static counter that increment raises by one.
 */
package unnamed;

public final class FrameCounter {

    public static int count = 0;

    public static void increment() {
        ++count;
    }
}
