/*
 * Holds a fixed-size byte payload and a has-data flag, with one cursor for big-endian reads and
 * writes of bytes, shorts, ints and booleans. loadFrom and saveTo move the flag as a leading int,
 * then the whole payload, through a FileStream. Both rewind the cursor and clear dirty.
 */
package unnamed;

public final class SaveBuffer {
	public byte[] data = null;
	public int capacity;
	public int position;
	public boolean dirty;
	public boolean hasData;

	public SaveBuffer(int size) {
		this.capacity = size;
		this.data = new byte[size];
	}

	public final void writeByte(byte value) {
		int cursor = this.position;
		// Comparing first means rewriting identical bytes leaves dirty false.
		if (this.data[cursor] != value) {
			this.data[cursor] = value;
			this.dirty = true;
		}
		this.position = cursor + 1;
	}

	public final void writeInt(int value) {
		this.writeShort((short) (value >> 0x10));
		this.writeShort((short) (value & 0xFFFF));
	}

	public final void loadFrom(FileStream stream) {
		this.rewind();
		this.setHasData(stream.readInt() == 1);
		stream.read(this.data, this.capacity);
		this.dirty = false;
	}

	public final void writeShort(short value) {
		this.writeByte((byte) (value >> 8));
		this.writeByte((byte) (value & 0xFF));
	}

	public final void setHasData(boolean value) {
		// Once dirty is true it stays true; a flag change can only turn it on.
		this.dirty = (this.hasData != value) || this.dirty;
		this.hasData = value;
	}

	public final boolean readBoolean() {
		return this.readByte() == 1;
	}

	public final short readShort() {
		// The low byte is masked to stop sign extension. For example, bytes 0x01 and 0xFF give
		// 0x01FF, which is 511; without the mask the result would be -1.
		return (short) ((this.readByte() << 8) | (this.readByte() & 0xFF));
	}

	public final void saveTo(FileStream stream) {
		this.rewind();
		stream.writeInt(this.hasData ? 1 : 0);
		stream.write(this.data, this.capacity);
		this.dirty = false;
	}

	public final void writeBoolean(boolean value) {
		if (value) {
			this.writeByte((byte) 1);
		}
		else {
			this.writeByte((byte) 0);
		}
	}

	public final void markDirty() {
		this.dirty = true;
	}

	public final void rewind() {
		this.position = 0;
	}

	public final byte readByte() {
		return this.data[this.position++];
	}

	public final int readInt() {
		return (this.readShort() << 0x10) | (this.readShort() & 0xFFFF);
	}

	// payload plus the leading int holding the flag
	public final int getTotalSize() {
		return this.capacity + 4;
	}
}
