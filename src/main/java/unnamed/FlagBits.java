package unnamed;

public final class FlagBits {
   public static boolean hasBit(int flags) {
      return (flags & 8192) != 0;
   }

   public static int bytesPerPixel(int flags) {
      // Bits 9 to 12 give the bytes per pixel, 0 to 15; bit 13 is checked on its own by hasBit.
      return (flags & 7680) >> 9;
   }

   /**
    * The number of bits needed to hold value, for example 5 for 16 to 31 and 0 for 0.
    */
   public static int bitWidth(int value) {
      return 32 - Integer.numberOfLeadingZeros(value);
   }
}
