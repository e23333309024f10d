/*
 * Buffers a whole file in memory. Mode 0 reads the file and validates its leading four-byte CRC-32
 * header. Modes 1 and 2 start a write buffer of the given size plus header bytes. read, write,
 * readInt and writeInt move pos through data, using big-endian ints, and writes push limit
 * forward. close stores the checksum in the header, passes data up to limit to FileUtil.write
 * (mode 1 replaces the file, mode 2 appends) and drops the buffer, so close must be the last call.
 */
package unnamed;

public final class FileStream extends Effects {
   public boolean valid;
   public ByteString file;
   public int fileSize;
   public int pos;
   /**
    * limit is the end of valid bytes; the checksum covers data from the header end up to limit.
    */
   public int limit;
   public byte mode;
   public byte[] data;
   public int bufferSize;
   public byte[] intBuf = new byte[4];
   public boolean hasHeader;

   public FileStream(ByteString path, byte mode, int size) {
      this(path, mode, size, true);
   }

   private FileStream(ByteString path, byte mode, int size, boolean hasHeader) {
      super();
      this.mode = mode;
      this.fileSize = -1;
      this.hasHeader = hasHeader;
      this.file = new ByteString(path);
      // Any mode other than 0, 1 or 2 leaves valid false and data null.
      switch(this.mode) {
         case 0:
            this.loadFile();
            return;
         case 1:
         case 2:
            int start = this.getDataStart();
            // With the header, start is 4, so a size of 100 gives a 104-byte buffer with pos and
            // limit at 4.
            this.bufferSize = size + start;
            this.data = new byte[this.bufferSize];
            this.fileSize = start;
            this.pos = start;
            this.limit = start;
            this.valid = true;
         default:
      }
   }

   public static boolean exists(ByteString path) {
      return FileUtil.exists(path);
   }

   private void loadFile() {
      this.fileLength();
      this.bufferSize = this.fileSize;
      if (this.bufferSize > 0) {
         this.data = new byte[this.bufferSize];
      }

      // loadData replaces the array allocated above with the bytes it reads. A missing or empty
      // file therefore leaves data null and valid false.
      if (this.data != null && this.loadData() != -1) {
         this.valid = this.checkHeader();
      } else {
         this.valid = false;
      }

   }

   // the first four bytes hold a checksum of the data that follows
   private boolean checkHeader() {
      boolean matches = false;
      if (!this.hasHeader) {
         matches = true;
      } else if (this.fileSize > this.getDataStart()) {
         int checksum = (int) ByteUtil
                 .crc32(this.data, this.getDataStart(), this.limit - this.getDataStart());
         // pos goes to 0 to read the stored checksum, then back to the data start so later reads
         // skip the header.
         this.pos = 0;
         int stored = this.readInt();
         this.pos = this.getDataStart();
         matches = checksum == stored;
      }

      return matches;
   }

   private void flush() {
      if (this.hasHeader) {
         int checksum = (int)
                 ByteUtil.crc32(this.data, this.getDataStart(), this.limit - this.getDataStart());
         this.pos = 0;
         this.writeInt(checksum);
      }

   }

   private int loadData() {
      this.data = FileUtil.readAll(this.file);
      int size = -1;
      if (this.data == null) {
         size = -1;
      } else {
         this.bufferSize = this.data.length;
         this.fileSize = this.bufferSize;
         size = this.bufferSize;
         this.limit = size;
         this.pos = this.getDataStart();
      }

      return size;
   }

   private int fileLength() {
      if (this.fileSize < 0) {
         int length = FileUtil.length(this.file);
         if (length > 0) {
            this.fileSize = length;
         }
      }

      return this.fileSize;
   }

   private int headerSize() {
      return this.hasHeader ? 4 : 0;
   }

   private int getDataStart() {
      return this.headerSize();
   }

   public final int read(byte[] target, int length) {
      System.arraycopy(this.data, this.pos, target, 0, length);
      this.pos += length;
      return length;
   }

   public final void close() {
      if (this.mode != 0) {
         this.flush();
         FileUtil.write(this.file, this.data, this.limit, this.mode);
      }

      this.data = null;
      this.file = null;
   }

   public final void writeInt(int value) {
      // Writes big-endian: 0x01020304 is stored as bytes 1, 2, 3, 4.
      this.intBuf[0] = (byte)(value >> 24 & 255);
      this.intBuf[1] = (byte)(value >> 16 & 255);
      this.intBuf[2] = (byte)(value >> 8 & 255);
      this.intBuf[3] = (byte)(value >> 0 & 255);
      this.write(this.intBuf, 4);
   }

   public final int readInt() {
      int value = this.data[this.pos] & 255;
      value <<= 8;
      value |= this.data[this.pos + 1] & 255;
      value <<= 8;
      value |= this.data[this.pos + 2] & 255;
      value <<= 8;
      value |= this.data[this.pos + 3] & 255;
      this.pos += 4;
      return value;
   }

   public final int write(byte[] source, int length) {
      // The buffer never grows; writing past bufferSize makes arraycopy throw.
      System.arraycopy(source, 0, this.data, this.pos, length);
      this.pos += length;
      if (this.pos > this.limit) {
         this.limit = this.pos;
         this.fileSize = this.pos;
      }

      return length;
   }
}
