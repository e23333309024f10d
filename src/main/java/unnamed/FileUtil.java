/*
 * Static wrappers over java.io that turn ByteString paths into Java strings. Any exception is
 * swallowed and reported as null, -1 or nothing.
 */
package unnamed;

import java.io.File;
import java.io.RandomAccessFile;

public final class FileUtil {
   public static void write(ByteString path, byte[] bytes, int length, byte mode) {
      // Mode 1 deletes the file first so the write replaces it. Mode 2 seeks to the end to append.
      // Other modes overwrite from the start without truncating.
      if (mode == 1) {
         delete(path);
      }

      try (RandomAccessFile file = new RandomAccessFile(ByteStrings.toJavaString(path), "rw")) {
         if (mode == 2) {
            file.seek(file.length());
         }

         file.write(bytes, 0, length);
      } catch (Exception e) {
      }

   }

   public static boolean exists(ByteString path) {
      return (new File(ByteStrings.toJavaString(path))).exists();
   }

   public static byte[] readAll(ByteString path) {
      byte[] data = null;

      try {
         RandomAccessFile file = new RandomAccessFile(ByteStrings.toJavaString(path), "r");
         int size = (int)file.length();
         data = new byte[size];
         int offset = 0;

         // Reads until the buffer is full or read returns -1; a file that stops short leaves
         // trailing zero bytes.
         for(int read = 0; offset < size && read != -1; offset += read) {
            read = file.read(data, offset, size - offset);
         }

         file.close();
      } catch (Exception e) {
         data = null;
      }

      return data;
   }

   public static int length(ByteString path) {
      int size = -1;

      try {
         RandomAccessFile file = new RandomAccessFile(ByteStrings.toJavaString(path), "r");
         size = (int)file.length();
         file.close();
      } catch (Exception e) {
         size = -1;
      }

      return size;
   }

   private static boolean delete(ByteString path) {
      return (new File(ByteStrings.toJavaString(path))).delete();
   }
}
