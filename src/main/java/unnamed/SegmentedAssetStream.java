/*
 * Reads one logical byte stream from assets named path.0, path.1 and so on, one file per segment.
 * The header in segment 0 gives the segment size and total size. segmentIndex and segmentPos track
 * the current file and its offset, and readByte, readBytes and seek open the next or a different
 * segment when the position crosses segmentLimit. The sizes are set only when segment 0 opens in
 * the constructor.
 */
package unnamed;

import android.util.Log;

import ca.lanredex.flight.tetrispop.FlAndroidApp;

import java.io.IOException;
import java.io.InputStream;

// Streams a resource that may be stored as N segments
public final class SegmentedAssetStream extends Effects {
	public InputStream stream;
	public ByteString path;
	public int segmentIndex;
	public int segmentSize;
	public int segmentPos;
	public int segmentLimit;
	public int totalSize;
	/**
	 * Shared by readByte, readInt and readHeader, so its contents change on every read.
	 */
	public byte[] scratch = new byte[4];

	public SegmentedAssetStream(ByteString basePath) {
		path = new ByteString();
		readHeader(basePath);
	}

	// Opens file_name.0 and reads size header to compute total size and segment size
	private void readHeader(ByteString basePath) {
		// Builds "/" + basePath + ".", to which openAsset appends the segment number; the leading
		// slash is stripped again before the asset is opened.
		path.assign(ByteString.fromByte((byte) '/').append(basePath).append(ByteString.fromByte((byte) '.')));
		openSegment(0);
		if (isOpen()) {
			// Temporary limits that let the two header ints be read before the real sizes are
			// known.
			totalSize = 4096;
			segmentLimit = totalSize;
			int declaredSegmentSize = readInt();
			int declaredTotal = readInt();
			segmentPos += 8;
			// A zero segment size, or one larger than the total, means a single segment holds
			// everything.
			if (declaredSegmentSize == 0 || declaredTotal < declaredSegmentSize) {
				declaredSegmentSize = declaredTotal;
			}
			totalSize = declaredTotal;
			segmentSize = declaredSegmentSize;
			segmentLimit = declaredSegmentSize;
			// Reopens segment 0, since segmentPos is past zero after the header reads.
			seek(0);
		}
	}

	private boolean isOpen() {
		return stream != null;
	}

	private void openSegment(int index) {
		if (segmentSize > 0) {
			int numSegments = totalSize / segmentSize;
			// The last segment holds the remainder: with total 10000 and size 4096 there are 2
			// full segments, and index 2 gets 1808 bytes.
			segmentLimit = (index >= numSegments) ? totalSize - (segmentSize * numSegments) : segmentSize;
		}
		segmentPos = 0;
		InputStream s = openAsset(index);
		// A failed open leaves stream null.
		stream = (s == null) ? null : s;
	}

	private InputStream openAsset(int index) {
		String filename = ByteStrings.toJavaString(path.append(new ByteString(index)));
		if (filename.charAt(0) == '/') {
			filename = filename.substring(1);
		}
		try {
			return FlAndroidApp.instance.getAssets().open(filename);
		} catch (Exception e) {
			Log.e("Flight library error", "LibraryStream.GetInputStreamOnSegment: " + e);
			return null;
		}
	}

	private void closeStream() {
		try {
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		stream = null;
	}

	public final void seek(int targetPos) {
		int segIndex;
		int localPos;
		int total = totalSize;
		int segSize = segmentSize;
		// Targets at or past the end go to the end of the last segment: total 10000 with size 4096
		// gives segment 2 at offset 1808.
		if (targetPos >= total) {
			segIndex = (total - 1) / segSize;
			localPos = total - (segSize * segIndex);
		} else {
			segIndex = targetPos / segSize;
			localPos = targetPos % segSize;
		}
		boolean sameSegment = segIndex == segmentIndex;
		// Moving backward or to another segment reopens a file because the stream is only skipped
		// forward; otherwise only the distance past segmentPos is skipped.
		if (!sameSegment || localPos < segmentPos) {
			segmentIndex = segIndex;
			closeStream();
			openSegment(segmentIndex);
		} else {
			localPos -= segmentPos;
		}
		int skipped = 0;
		int lastRead = -1;
		// Stops when skip returns 0, so segmentPos counts only the bytes actually skipped.
		while (skipped < localPos && lastRead != 0) {
			try {
				lastRead = (int) stream.skip(localPos - skipped);
				skipped += lastRead;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		segmentPos += skipped;
	}

	public final byte readByte() {
		int readCount;
		// Moves to the next segment once the current one is used up.
		if (segmentPos >= segmentLimit) {
			closeStream();
			segmentIndex++;
			openSegment(segmentIndex);
		}
		byte[] arr = scratch;
		try {
			do {
				readCount = stream.read(arr, 0, 1);
				// A zero-byte read is retried, while end of stream leaves the loop through the
				// exception with the previous scratch byte still in place.
				if (readCount < 1) {
					if (readCount < 0) {
						throw new IOException();
					}
				}
			} while (readCount < 1);
		} catch (Exception e) {
		}
		segmentPos++;
		return arr[0];
	}

	public final int readInt() {
		byte[] buf = scratch;
		readBytes(buf, 0, 4);
		// Big-endian, so the bytes 00 00 01 02 give 258.
		return ((buf[0] & 255) << 24) | ((buf[1] & 255) << 16) | ((buf[2] & 255) << 8) | (buf[3] & 255);
	}

	public final int readBytes(byte[] dst, int pos, int len) {
		int done;
		int toRead;
		int left = len;
		do {
			int canRead;
			// Each pass reads at most what is left of the current segment and then rolls to the
			// next one, so a single call can span several segments.
			if ((canRead = segmentLimit - segmentPos) <= 0) {
				closeStream();
				segmentIndex++;
				openSegment(segmentIndex);
				canRead = segmentLimit;
			}
			toRead = RandomUtil.minInt(left, canRead);
			done = 0;
			try {
				do {
					// Writes at the offset reached so far, pos + (len - left) + done.
					done += stream.read(dst, ((pos + len) - left) + done, toRead - done);
					if (done == toRead) {
						break;
					}
				} while (done >= 0);
				if (done != toRead) {
					throw new IOException();
				}
			} catch (Exception e) {
				// read errors are ignored
			}
			// The position advances by the requested amount even if fewer bytes arrived, so it
			// keeps following the segment layout.
			segmentPos += toRead;
			left -= toRead;
		} while (left > 0);
		// Always returns len, whatever was actually read.
		return len;
	}
}
