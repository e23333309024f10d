/*
 * Produces an Android Bitmap for one image frame read from a StreamReader. It can use raw pixels,
 * palette-indexed bytes wrapped in a PNG built in memory, or a stripped PNG whose chunks are
 * rebuilt around bytes read from the stream. readFrame picks the path: uncompressed frames go
 * through decodeFrame (indexed, with an optional transparent colour key) or createBitmap (direct
 * colour), and other frames are reassembled and passed to decodeStandalone. Every path ends by
 * setting bitmap, which getBitmap returns.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayInputStream;

public class PngImage extends BitmapSource {
	public Bitmap bitmap;
	
	public PngImage() {
		setIndex(0x8900);
	}

	@Override
	public void fill(ChunkHeader c) {
	}

	/**
	 * Copies len bytes into b at offset and returns the offset just past them, so calls can be
	 * chained to fill a buffer in order.
	 */
	public static int readBytes(StreamReader r, int len, byte[] b, int offset){
		r.readBytes(b, offset, len);
		return offset + len;
	}
	@Override
	public final Bitmap getBitmap() {
		return bitmap;
	}

	public void readFrame(StreamReader r) {
		uncompressed = r.readBoolean();
		tinted = r.readBoolean();
		if (tinted) {
			ShortTriple.readTriple(r, tint);
		}
		if (uncompressed) {
			width = r.readShort();
			height = r.readShort();
			flags = r.readInt();
			if (hasColorKey()) ShortTriple.readTriple(r, colorKey);

			// Index 51456 reads the pixels as ints, a quarter as many as the getSize() * height
			// byte count; every other index keeps raw bytes.
			if (getIndex() == 51456) {
				pixels = r.readInts(height * getSize() / 4);
			} else {
				pixelData = r.readBytes(getSize() * height);
			}
			// If an object of kind 33 is present, pixelData holds palette indices and the object's
			// payload is the palette. If it is absent, the frame is direct colour and createBitmap
			// converts pixelData itself.
			ChunkHeader c = ChunkHeader.cast(r.readObject((byte) 33, false, false));
			if (c != null) {
				if (uncompressed) {
					decodeFrame(width, height, pixelData, c.payload);
				}
			} else {
				if (uncompressed) {
					createBitmap(width, height);
				}
			}

			// Raw bytes are dropped after decoding unless keepsPixelData says a later step still
			// needs them.
			if (!keepsPixelData()) pixelData = null;
		}

		if (!uncompressed) {
			int dataSize = r.readInt();
			short paletteCount = r.readShort();
			int maskSize = r.readShort();
			boolean hasMask = r.readBoolean();
			
			//Buffer length
			int paletteLen = paletteCount * 3;
			// A palette chunk needs 12 bytes beyond its entries for length, type and CRC, so 16
			// colours take 16*3+12 = 60 bytes and the buffer starts at 60+33 = 93; with no palette
			// only the first 33 bytes are counted.
			int bufferLength;
			if (paletteCount > 0) {
				paletteLen += 12;
				bufferLength = paletteLen + 33;
			} else {
				bufferLength = 33;
			}
			
			// A mask chunk adds its data plus 12 framing bytes, and its maskSize + 4 bytes (data
			// and CRC) are taken out of dataSize so they are not read twice.
			if (maskSize > 0) {
				bufferLength += maskSize + 12;
				dataSize -= (maskSize + 4);
			}
				
			bufferLength += (dataSize + 4 - 21 + 10 + 4);
			byte[] b = new byte[bufferLength];
			
			//signature and the first 17 bytes from the stream; room for the palette stays free
			int offset = ByteStrings.writeChars("", b, 0);
			// The palette span is skipped here; decodeStandalone writes the palette chunk into it
			// at offset 33 once the palette payload has been read.
			offset = paletteLen + readBytes(r, 17, b, offset);
			
			if (maskSize > 0) {
				b[offset+0] = 0;
				b[offset+1] = 0;
				b[offset+2] = (byte) (maskSize >>> 8);
				b[offset+3] = (byte) (maskSize & 0xFF);
				offset += 4;
				//chunk type, then maskSize + 4 bytes from the stream
				offset = readBytes(r, maskSize + 4, b, ByteStrings.writeChars("", b, offset));
			}
			offset = readBytes(r, 4, b, offset);
			offset = ByteStrings.writeChars("", b, offset);
			offset = readBytes(r, dataSize - 21, b, offset);
			ByteStrings.writeChars("", b, offset);

			// The palette payload comes after the image bytes, so the buffer can only be decoded
			// once this object is read.
			ChunkHeader header = ChunkHeader.cast(r.readObject((byte) 33, false, false));
			decodeStandalone(b, header.payload);
			pixelData = hasMask ? b : null;
		}
	}

	public final void copyFrom(BitmapSource s) {
		uncompressed = s.uncompressed;
		this.width = s.width;
		this.height = s.height;
		this.flags = s.flags;
		ShortTriple.copyTriple(s.colorKey, this.colorKey);
	}

	/**
	 * Decodes another source's pixelData as a rebuilt PNG buffer with c's payload as palette;
	 * decodeStandalone writes into that array, so src.pixelData itself is changed.
	 */
	public final void copyWithControl(BitmapSource src, ChunkHeader c) {
		decodeStandalone(src.pixelData, c.payload);
		pixelData = null;
	}

	public final void createBitmap(short w, short h) {
		int i = getIndex();
		if (pixels == null && pixelData != null && !FlagBits.hasBit(i)) {
			pixels = new int[pixelData.length / FlagBits.bytesPerPixel(i)];
			
			// Color combination processing
			if (i == 49920) {
				
				// Layout 49920 stores one alpha byte per pixel, and the colour is the tint or
				// white when untinted, so byte 0x80 with no tint gives 0x80FFFFFF.
				int color = 0x00FFFFFF;
				if (tinted) {
					short[] offs = tint;
					int v1 = ShortTriple.getFirst(offs);
					int v2 = ShortTriple.getSecond(offs);
					int v3 = ShortTriple.getThird(offs);
					color = (v1<<16) | (v2<<8) | v3;
				}
				
				int k = 0;
				int idx = 0;
				while (k < pixelData.length) {
					int v1 = pixelData[k] & 0xFF;
					int v2 = color;
					int newAlpha = v1 << 24;
					pixels[idx] = newAlpha | v2;
					k++;
					idx++;
				}
			} else if (i == 50304) {
				// Layout 50304 reads two bytes per pixel, low byte first (k advances twice per
				// pixel), and moves each 4-bit nibble to the top of its 8-bit ARGB channel: 0xF84C
				// becomes 0xF08040C0.
				int k = 0;
				int idx = 0;
				while (k < pixelData.length) {
					int v3 = pixelData[k] & 0xFF;
					short b12 = (short) (((pixelData[++k]) & 0xFF) << 8 | v3);
					int c1 = (b12 & 0xF000) << 16;
					int c2 = (b12 & 0xF00) << 12;
					int c3 = (b12 & 0xF0) << 8;
					int c4 = (b12 & 0xF) << 4;
					pixels[idx] = c1+c2+c3+c4;
					k++;
					idx++;
				}
			}
		}
		
		//Create Bitmap from pixels
		if (i == 50304) {
			bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_4444);
		} else {
			bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		}
	}

	public final void decodeFrame(short w, short h, byte[] bitmapData, byte[] palette) {
		if (hasColorKey()) {
			decodeWithKey(bitmapData, palette, w, h, colorKey);
		} else {
			decodeDefault(bitmapData, palette, w, h);
		}
	}

	/**
	 * Fills in the palette chunk at offset 33 of a buffer rebuilt by readFrame. It writes a
	 * big-endian length equal to p's length minus its 4-byte CRC, a chunk type, then p itself, and
	 * decodes the whole buffer through BitmapDrawable. Size comes from the decoded bitmap.
	 */
	public final void decodeStandalone(byte[] b, byte[] p) {
		int len = p.length - 4;
		int offset = 33;
		b[offset + 0] = 0;
		b[offset + 1] = 0;
		b[offset + 2] = (byte) (len >>> 8);
		b[offset + 3] = (byte) (len & 0xFF);
		
		ByteStrings.writeChars("", b, offset + 4);
		// copy chunk data
		System.arraycopy(p, 0, b, offset + 8, p.length);
		BitmapDrawable drawable = new BitmapDrawable(new ByteArrayInputStream(b, 0, b.length));
		bitmap = drawable.getBitmap();
		width = (short) bitmap.getWidth();
		height = (short) bitmap.getHeight();
	}

	public final void decodeDefault(byte[] bitmapData, byte[] palette, short w, short h) {
		decodeIndexed(bitmapData, palette, w, h, -1);
	}

	public final void decodeIndexed(byte[] data, byte[] palette, short w, short h, int transparentIndex) {
		byte[] bytes = buildImageData(data, palette, w, h, transparentIndex);
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes, 0, bytes.length);
		BitmapDrawable d = new BitmapDrawable(stream);
		bitmap = d.getBitmap();
		width = w;
		height = h;
	}

	public final void decodeWithKey(byte[] bitmapData, byte[] palette, short w, short h, short[] s) {
		// Finds the first palette entry whose three bytes equal the key's three components in
		// order, or -1 (no transparency) if none matches.
		int i = palette.length / 3;
		int idx = -1;
		int j = 0;
		while (j < i) {
			int b1 = 0xFF & palette[j * 3];
			int g1 = 0xFF & palette[j * 3 + 1];
			int r1 = 0xFF & palette[j * 3 + 2];
			int b2 = ShortTriple.getFirst(s);
			int g2 = ShortTriple.getSecond(s);
			int r2 = ShortTriple.getThird(s);
			if (b1 == b2 && g1 == g2 && r1 == r2) {
				idx = j;
				break;
			}
			j++;
		}
		decodeIndexed(bitmapData, palette, w, h, idx);
	}

	/**
	 * Wraps palette indices (one byte per pixel, w per row) in a full 8-bit indexed PNG with
	 * header, palette, optional transparency and image data chunks. The image data is a zlib
	 * stream of uncompressed stored blocks, so no compressor is needed. blockCount is the (w+1)*h
	 * filtered bytes split into 252-byte blocks, rounded up: w=10, h=5 gives 55 bytes and one
	 * block.
	 */
	public final byte[] buildImageData(byte[] bitmapData, byte[] palette, short w, short h, int transparentIndex) {
		int blockCount = (w * h + h + 251) / 252;
		int len = palette.length + 75 + w * h + h + blockCount * 5;
		int paletteEntries = palette.length / 3;
		// The transparency chunk needs one alpha byte per palette entry plus 12 bytes of length,
		// type and CRC.
		byte[] d = new byte[transparentIndex != -1 ? len + (paletteEntries + 12) : len];
		int offset = ByteStrings.writeChars("", d, 0);
		d[11] = 13;
		
		//Image dimensions
		offset = ByteUtil.writeIntBigEndian(w, d, offset);
		offset = ByteUtil.writeIntBigEndian(h, d, offset);
		
		//Bit depth, color type, compression, filter, interlace
		d[offset++] = 8;
		d[offset++] = 3; //indexed 
		d[offset++] = 0;
		d[offset++] = 0;
		d[offset++] = 0;
		
		//CRC32 and length PLTE
		long crc32 = ByteUtil.crc32(d, 12, offset - 12);
		offset = ByteUtil.writeIntBigEndian((int) crc32, d, offset);
		offset = ByteUtil.writeIntBigEndian(palette.length, d, offset);
		int paletteStart = offset;
		
		//Write chunk type
		offset = ByteStrings.writeChars("", d, offset);
		System.arraycopy(palette, 0, d, offset, palette.length);
		offset = offset + palette.length;
		//CRC32 PLTE
		crc32 = ByteUtil.crc32(d, paletteStart, offset - paletteStart);
		offset = ByteUtil.writeIntBigEndian((int) crc32, d, offset);
		
		//Transparency: every palette entry opaque except the keyed one
		if (transparentIndex != -1) {
			// Every alpha is 0xFF (opaque) except the keyed entry, which is 0.
			int chunkStart = ByteUtil.writeIntBigEndian(paletteEntries, d, offset);
			//Chunk type tRNS
			offset = ByteStrings.writeChars("", d, chunkStart);
			int i = 0;
			while (i < paletteEntries) {
				d[offset+i] = -1;
				i++;
			}
			d[offset + transparentIndex] = 0;
			i = offset + paletteEntries;
			offset = ByteUtil.writeIntBigEndian((int) ByteUtil.crc32(d, chunkStart, i - chunkStart), d, i);
		}
		// Counts 2 zlib header bytes, 5 header bytes per block, the filtered rows and 4 Adler-32
		// bytes: for w=10, h=5 that is 2+5+55+4 = 66.
		int dataLength = blockCount * 5 + (w * h + 2 + 4 + h);
		int dataStart = ByteUtil.writeIntBigEndian(dataLength, d, offset);
		//Chunk type IDAT
		offset = ByteStrings.writeChars("", d, dataStart);
		//Write CMF/FLG
		d[offset++] = 24;
		d[offset++] = 25;
		
		//Create unfiltered data  zlib
		int unfilteredLength = (w+1) * h;
		byte[] unfiltered = new byte[unfilteredLength];
		int dataOffset = 0;
		int unfilteredOffset = 0;
		// Each row is prefixed with filter type 0 (none), as PNG requires.
		for (int row = 0; row < h; row++) {
			unfiltered[unfilteredOffset++] = 0;
			System.arraycopy(bitmapData, row * w, unfiltered, unfilteredOffset, w);
			unfilteredOffset += w;
		}
		
		//Write stored (uncompressed) deflate blocks
		int blockSize = 0;
		boolean notFinalBlock = true;
		while (unfilteredLength - dataOffset > 0) {
			if (unfilteredLength - dataOffset <= 252) {
				notFinalBlock = false;
				blockSize = unfilteredLength - dataOffset;
			} else {
				blockSize = 252;
			}
			// The stored-block header is the final bit, then LEN and its ones' complement NLEN,
			// little-endian; LEN is at most 252, so its high byte is 0 and NLEN's is 0xFF.
			d[offset++] = (byte) (notFinalBlock ? 0 : 1);
			int complement0x100 = 0xFF - blockSize;
			d[offset++] = (byte) blockSize;
			d[offset++] = 0;
			d[offset++] = (byte) complement0x100;
			d[offset++] = -1;
			System.arraycopy(unfiltered, dataOffset, d, offset, blockSize);
			offset += blockSize;
			dataOffset += blockSize;
		}
		
		
		//Adler-32 checksum, big-endian
		int adler32a = 1;
		// An Adler-32 over the filtered bytes, written big-endian as b then a, closes the zlib
		// stream.
		int adler32b = 0;
		for(int k = 0; k < unfiltered.length; k++) {
			adler32a = (0xFF & unfiltered[k]) + adler32a;
			adler32a = adler32a % 65521;
			adler32b = adler32b + adler32a;
			adler32b = adler32b % 65521;
		}
		d[offset++] = (byte) ((adler32b & 0xFF00) >> 8);
		d[offset++] = (byte) (adler32b & 0xFF);
		d[offset++] = (byte) ((adler32a & 0xFF00) >> 8);
		d[offset++] = (byte) (adler32a & 0xFF);
		
		//CRC32 IDAT
		crc32 = ByteUtil.crc32(d, dataStart, offset - dataStart);
		offset = ByteUtil.writeIntBigEndian((int) crc32, d, offset);
		
		//Chunk type IEND
		ByteStrings.writeChars("", d, offset + 2);
		return d;
	}
}
