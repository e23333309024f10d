/*
 * readByteArray reads a short count, then that many bytes; the other helpers cast or return an
 * array unchanged.
 */
package unnamed;

public final class ByteArrays {

    public static byte[] readByteArray(final StreamReader reader) {
        return reader.readBytes(reader.readShort());
    }

    public static byte[] castBytes(final Object value) {
        return (byte[])value;
    }

    public static byte[] identityBytes(byte[] bytes) {
        return bytes;
    }

}
