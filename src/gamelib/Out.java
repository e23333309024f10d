import java.io.ByteArrayOutputStream;

/** Byte writer core: the primitive forms StreamReader reads (byte, boolean, big-endian int, varshort). */
final class Out {
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    void b(int v) {
        // ByteArrayOutputStream keeps the low 8 bits, so callers pass shifted ints unmasked.
        buf.write(v);
    }

    void bool(boolean v) {
        b(v ? 1 : 0);
    }

    void i32(int v) {
        b(v >>> 24);
        b(v >>> 16);
        b(v >>> 8);
        b(v);
    }

    /** StreamReader.rawShort: 7 bits a byte, low bit set when another byte follows; signed 16 bits. */
    void vs(int v) {
        if (v < -32768 || v > 32767) {
            throw new IllegalArgumentException("varshort out of range: " + v);
        }
        // Examples: 5 is the single byte 0x0A and -1 is 0xFE. 100 is 0xC9, 0x00. 32767 needs three
        // bytes: 0xFF, 0xFF, 0x02.
        if (v >= -64 && v <= 63) {
            b(v << 1);
        } else if (v >= -8192 && v <= 8191) {
            b((v & 0x7F) << 1 | 1);
            b((v >> 7 & 0x7F) << 1);
        } else {
            b((v & 0x7F) << 1 | 1);
            b((v >> 7 & 0x7F) << 1 | 1);
            b((v >> 14) << 1);
        }
    }

    void raw(byte[] bytes) {
        buf.write(bytes, 0, bytes.length);
    }

    int size() {
        return buf.size();
    }

    byte[] bytes() {
        return buf.toByteArray();
    }
}
