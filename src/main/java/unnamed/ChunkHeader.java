/*
 * Parses one chunk header in readFrom, which returns this: a compressed flag, a short length, then
 * a payload sized by the flag. A compressed chunk also reads an unsigned raw length, sizes its
 * payload by length times FlagBits.bitWidth of that raw length, then consumes one trailing int.
 */
package unnamed;

public final class ChunkHeader {
    public short length;
    public boolean compressed;
    public byte[] payload = null;
    public int rawLength = 0;

    private int entryWidth() {
        return !compressed ? 3 : FlagBits.bitWidth(maxSize());
    }

    private int blockSize(short s) {
        return entryWidth() * s + 4;
    }

    public static ChunkHeader cast(Object o) {
        return (ChunkHeader)o;
    }

    private int payloadSize() {
        return !compressed ? payload.length : length * entryWidth();
    }

    private int maxSize() {
        return !compressed ? 1536 : rawLength;
    }

    public final ChunkHeader readFrom(StreamReader reader) {
        compressed = reader.readBoolean();
        length = reader.readShort();

        if (StreamReader.alwaysTrue()) {
            if (!compressed) {
                // Uncompressed entries are 3 bytes wide plus 4 extra bytes, so length 10 reads 3 *
                // 10 + 4 = 34 bytes.
                payload = reader.readBytes(blockSize(length));
            } else {
                // Masking with 0xFFFF reads the short as unsigned, so a stored -1 gives 65535.
                rawLength = reader.readShort() & 0xFFFF;
                payload = reader.readBytes(payloadSize());
                reader.readInt();
            }
        }

        return this;
    }
}
