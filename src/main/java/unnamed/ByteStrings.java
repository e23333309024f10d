/*
 * Static helpers that measure, copy, search and convert zero-terminated byte arrays for
 * ByteString, plus a UTF-16 writer and conversions to and from Java strings. Each scanning loop
 * stops at the first zero byte and assumes one is present.
 */
package unnamed;

public final class ByteStrings {
	public static int writeChars(String s, byte[] dst, int pos) {
		for (int i = 0, n = s.length(); i < n; i++) {
			char c = s.charAt(i);
			// Each char becomes two bytes, high byte first, so the returned position is pos + 2 *
			// s.length().
			dst[pos++] = (byte) (c >>> 8);
			dst[pos++] = (byte) (c & 255);
		}
		return pos;
	}

	// Writes the decimal digits right-aligned before index 15 and returns the start index
	public static int writeDecimal(byte[] dst, int value) {
		boolean neg = value < 0;
		if (neg) {
			value = -value;
		}
		int pos = 15;
		dst[pos] = 0;
		do {
			// For 305 the loop writes 5, 0 and 3 at indexes 14, 13 and 12 and returns 12; the
			// do-while writes a single '0' for zero.
			dst[--pos] = (byte) ((value % 10) + '0');
			value /= 10;
		} while (value != 0);
		if (neg) {
			dst[--pos] = '-';
		}
		return pos;
	}

	public static int cStringLength(byte[] s) {
		int i = 0;
		while (s[i] != 0) {
			i++;
		}
		return i;
	}

	public static void copyBytes(byte[] dst, byte[] src, int dst_offset, int src_offset, int len) {
		for (int i = 0; i < len; i++) {
			dst[dst_offset + i] = src[src_offset + i];
			// Stops right after copying a zero, so bytes in dst beyond the terminator are left as
			// they were.
			if (src[src_offset + i] == 0) {
				break;
			}
		}
	}

	public static void copyCString(byte[] dst, byte[] src) {
		int i;
		for (i = 0; (dst[i] = src[i]) != 0; i++) {
		}
	}

	private static String readChars(ByteString str, int offset, int len) {
		char[] java_str = new char[len];
		for (int i = 0; i < len; i++) {
			// Masks each byte to 0..255 and takes it as one char, so bytes above 127 become
			// Latin-1 code points.
			java_str[i] = (char) (str.byteAt(offset++) & 255);
		}
		return new String(java_str);
	}

	public static String toJavaString(ByteString str) {
		return readChars(str, 0, str.length());
	}

	public static ByteString toByteString(String str) {
		// getBytes encodes with the platform's default charset.
		byte[] bytes = str.getBytes();
		ByteString obj = new ByteString();
		obj.copyFrom(bytes, 0, bytes.length);
		return obj;
	}

	public static int indexOf(byte[] str, byte[] substr) {
		return indexOfFrom(str, substr, 0);
	}

	private static int indexOfFrom(byte[] str, byte[] substr, int startPos) {
		// An empty pattern matches at index 0.
		if (substr[0] == 0) {
			return 0;
		}
		if (startPos != 0 && startPos >= cStringLength(str)) {
			return -1;
		}
		for (int i = startPos; str[i] != 0; i++) {
			if (str[i] == substr[0]) {
				// Matches byte by byte from i; reaching the pattern's terminator means a match was
				// found.
				for (int j = 0, k = i; ; j++, k++) {
					if (substr[j] == 0) {
						return i;
					}
					if (str[k] != substr[j]) {
						break;
					}
				}
			}
		}
		return -1;
	}

	public static ByteString wrap(byte[] buffer) {
		return new ByteString(buffer);
	}
}
