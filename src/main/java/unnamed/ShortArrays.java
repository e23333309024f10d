/*
 * Reads and measures short arrays in blocks of eight values; slotCount rounds down, so 20 values
 * give 2.
 */
package unnamed;

public final class ShortArrays {

    public static int slotCount(short[] values) {
        return values.length >> 3;
    }

    public static short[] readShortArray(final StreamReader reader) {
        return reader.readShorts(reader.readShort() << 3);
    }

    public static short[] castShorts(final Object value) {
        return (short[])value;
    }
}
