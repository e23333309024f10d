package unnamed;

import android.graphics.Bitmap;

/**
 * Image data. The low 16 bits of flags hold the index; bit 17 marks a colour key and bit 18
 * keeps the pixel data.
 */
public abstract class BitmapSource {
	// data
	public short height;

	public short width;

	public boolean uncompressed;

	public short[] colorKey;

	public short[] tint;

	public byte[] pixelData;

	public abstract void fill(final ChunkHeader header);

	public static BitmapSource cast(final Object object) {
		return (BitmapSource) object;
	}

	public abstract Bitmap getBitmap();

	public BitmapSource() {
		pixelData = null;
		pixels = null;
		colorKey = ShortTriple.newTriple();
		tint = ShortTriple.newTriple();
	}

	public int[] pixels;

	public int flags;

	public boolean tinted;

	public final boolean keepsPixelData() {
		return (flags & 262144) != 0;
	}

	public final boolean hasColorKey() {
		return (flags & 131072) != 0;
	}

	/**
	 * The size is width times bytes per pixel for the index, or width times 4 when compressed.
	 */
	public final int getSize() {
		if (uncompressed == false) {
			return width * 4;
		}

		return width * FlagBits
				.bytesPerPixel(getIndex());
	}

	public final int getIndex() {
		return flags & 65535;
	}

	/**
	 * Keeps the upper flag bits. index must fit in 16 bits, or it will overwrite them.
	 */
	public final void setIndex(final int index) {
		int flags = this.flags;
		flags &= 0xFFFF0000;
		flags |= index;
		this.flags = flags;
	}

}
