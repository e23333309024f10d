/*
 * Holds a mutable zero-terminated byte string whose length is the count of bytes before the first
 * zero, so the backing array may be longer than the text. Constructors build it from a buffer,
 * another ByteString or the decimal form of a number. Most edits go through copyFrom, which
 * allocates an exact-fit array, or ensureCapacity, which grows the array in sixteen-byte steps.
 * The scanning and copying are done by the static helpers in ByteStrings.
 */
package unnamed;

public final class ByteString {
	/**
	 * Must contain a zero byte, because length, isEmpty and the copy loops all read until they
	 * reach one.
	 */
	public byte[] bytes;

	public ByteString() {
		copyFrom(new byte[1], 0, 0);
	}

	public ByteString(byte[] b) {
		copyFrom(b, 0, ByteStrings.cStringLength(b));
	}

	public ByteString(ByteString s) {
		copyFrom(s.bytes, 0, s.length());
	}

	public ByteString(short i) {
		setFromInt(i);
	}

	public ByteString(int i) {
		setFromInt(i);
	}

	public ByteString(byte b) {
		setFromInt(b);
	}

	private ByteString(ByteString s, int offset, int len) {
		copyFrom(s.bytes, offset, len);
	}

	public static ByteString cast(Object o) {
		return (ByteString) o;
	}

	public static ByteString fromByte(byte b) {
		byte[] bytes = { b, 0 };
		return ByteStrings.wrap(bytes);
	}

	private void setFromInt(int i) {
		byte[] buf = new byte[16];
		int pos = ByteStrings.writeDecimal(buf, i);
		// writeDecimal ends the digits with a zero at index 15, so 16 - pos includes the
		// terminator; for 42, pos is 13 and the three bytes "42\0" are copied.
		copyFrom(buf, pos, 16 - pos);
	}

	public byte byteAt(int i) {
		return bytes[i];
	}

	public int length() {
		return ByteStrings.cStringLength(bytes);
	}

	public ByteString substring(int offset, int len) {
		int n = length();
		if (offset >= n) {
			return new ByteString();
		}
		n -= offset;
		// A negative len means up to the end, and a len that overruns is clipped, so
		// "hello".substring(3, 10) gives "lo".
		if (len < 0 || len > n) {
			len = n;
		}
		return new ByteString(this, offset, len);
	}

	public void toLowerCase() {
		int n = length();
		for (int i = 0; i < n; i++) {
			byte c = byteAt(i);
			if (c >= 'A' && c <= 'Z') {
				c = (byte) (c - 'A' + 'a');
				setByte(i, c);
			}
		}
	}

	public ByteString append(ByteString s) {
		return concatBytes(s.bytes);
	}

	private ByteString concatBytes(byte[] newBytes) {
		// Copies into a new string first, so append leaves both operands unchanged, while
		// concatenate edits this string in place.
		ByteString s = new ByteString(bytes);
		s.appendBytes(newBytes);
		return s;
	}

	private ByteString appendBytes(byte[] newBytes) {
		if (bytes != newBytes) {
			int oldLen = length();
			int n = ByteStrings.cStringLength(newBytes);
			ensureCapacity(oldLen + n);
			// Copies n + 1 bytes so that the source terminator comes along.
			ByteStrings.copyBytes(bytes, newBytes, oldLen, 0, n + 1);
		}
		return this;
	}

	/**
	 * Replaces the contents with s.
	 */
	public ByteString assign(ByteString s) {
		copyFrom(s.bytes, 0, s.length());
		return this;
	}

	private void ensureCapacity(int minLen) {
		if (minLen + 1 > capacity()) {
			byte[] oldBytes = bytes;
			// Rounds up past the next multiple of 16: for minLen 20, (21 >> 4) is 1, plus one,
			// times 16 gives 32 bytes.
			bytes = new byte[((((minLen + 1) >> 4) + 1) << 4)];
			ByteStrings.copyCString(bytes, oldBytes);
		}
	}

	public void setByte(int i, byte b) {
		bytes[i] = b;
	}

	public void readFrom(StreamReader r) {
		short n = r.readShort();
		bytes = null;
		bytes = r.readBytes(n);
	}

	public void copyFrom(byte[] buffer, int offset, int len) {
		// If buffer is already the backing array nothing is copied, so assigning a string to
		// itself keeps its contents.
		if (bytes != buffer) {
			bytes = null;
			bytes = new byte[len + 1];
			ByteStrings.copyBytes(bytes, buffer, 0, offset, len);
			// Sets the last slot to zero because copyBytes writes nothing after the source range,
			// and that range need not end in a zero.
			bytes[capacity() - 1] = 0;
		}
	}

	public int indexOfByte(byte b) {
		return indexOfByteFrom(b, 0);
	}

	public int indexOfString(ByteString b) {
		return ByteStrings.indexOf(bytes, b.bytes);
	}

	public ByteString concatenate(ByteString s) {
		return appendBytes(s.bytes);
	}

	private int capacity() {
		return bytes.length;
	}

	/**
	 * Moves the text from i + n down to i, terminator included, which closes a gap of n bytes.
	 */
	public void shiftLeft(int i, int n) {
		do {
			bytes[i] = bytes[i + n];
			i++;
		} while (bytes[i - 1] != 0);
	}

	private int indexOfByteFrom(byte b, int offset) {
		int n = length();
		for (int i = offset; i < n; i++) {
			if (bytes[i] == b) {
				return i;
			}
		}
		return -1;
	}

	public boolean isEmpty() {
		return bytes[0] == 0;
	}

	public boolean equalsBytes(ByteString s) {
		byte[] bytes = this.bytes;
		int n = length();
		// Compares only the text up to the terminator, so strings with different spare capacity
		// can still be equal.
		if (s.length() == n) {
			byte[] objBytes = s.bytes;
			for (int i = 0; i < n; i++) {
				if (bytes[i] != objBytes[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ByteString)) {
			return false;
		}
		return equalsBytes((ByteString) o);
	}
}
