package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import org.junit.Test;

/** The save files are checked with ByteUtil.crc32: it must be the standard CRC-32 over the given slice. */
public class ByteUtilTest {

	@Test
	public void crc32IsTheStandardChecksumOfTheSlice() {
		byte[] data = "xx123456789y".getBytes(StandardCharsets.US_ASCII);
		// Offset 2 and length 9 select "123456789", whose standard CRC-32 check value is
		// 0xCBF43926.
		assertEquals(0xCBF43926L, ByteUtil.crc32(data, 2, 9));
		// Bytes of 0x80 and above catch sign-extension errors, checked against
		// java.util.zip.CRC32.
		byte[] high = new byte[] { (byte) 0xFF, (byte) 0x80, 0x7F, 0 };
		CRC32 reference = new CRC32();
		reference.update(high, 0, high.length);
		assertEquals(reference.getValue(), ByteUtil.crc32(high, 0, high.length));
	}
}
