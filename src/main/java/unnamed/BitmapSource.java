package unnamed;

import android.graphics.Bitmap;

/**
 * Image data. The low 16 bits of flags hold the index, and bits 17 and 18 are flags A and B.
 */
public abstract class BitmapSource {
	// data
	public short width;

	public short height;

	public boolean visible;

	public short[] bounds;

	public short[] offsets;

	public byte[] pixelData;

	public abstract void fill(final ChunkHeader header);

	public static BitmapSource cast(final Object object) {
		return (BitmapSource) object;
	}

	public abstract Bitmap getBitmap();

	public BitmapSource() {
		pixelData = null;
		pixels = null;
		bounds = ShortTriple.newTriple();
		offsets = ShortTriple.newTriple();
	}

	public int[] pixels;

	public int flags;

	public boolean dirty;

	public final boolean hasFlagB() {
		return (flags & 262144) != 0;
	}

	public final boolean hasFlagA() {
		return (flags & 131072) != 0;
	}

	/**
	 * The size is height times bits per pixel for the index, or height times 4 when not visible.
	 */
	public final int getSize() {
		if (visible == false) {
			return height * 4;
		}

		return height * FlagBits
				.extractField(getIndex());
	}

	public final int getIndex() {
		return flags & 65535;
	}

	/**
	 * Keeps the upper flag bits. depth must fit in 16 bits, or it will overwrite them.
	 */
	public final void setIndex(final int depth) {
		int flags = this.flags;
		flags &= 0xFFFF0000;
		flags |= depth;
		this.flags = flags;
	}

}
