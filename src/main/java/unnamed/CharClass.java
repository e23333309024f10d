/*
 * Maps a byte to an int of bit flags that the isBit tests read back. Zero, space and tab give 14,
 * CR and LF give 30, digits give 1156, ASCII letters and bytes 192 to 255 give 644, and every
 * other byte gives 2180.
 */
package unnamed;

public final class CharClass {
  public static int classify(byte value) {
    // The range tests use the unsigned value, so a byte such as -64 counts as 192 and lands in the
    // 644 range.
    int unsigned = toUnsigned(value);
    int result;
    if (value == 0) {
      result = 14;
    } else {
      if (value != 32 && value != 9) {
        if ((value != 13 && value != 10 && value != 13)) {
          if (value == 13) {
            result = 30;
          } else if (unsigned <= 47) {
            result = 2180;
          } else if (unsigned <= 57) {
            result = 1156;
          } else if (unsigned <= 64) {
            result = 2180;
          } else if (unsigned <= 90) {
            result = 644;
          } else if (unsigned <= 96) {
            result = 2180;
          } else if (unsigned <= 122) {
            result = 644;
          } else if (unsigned <= 191) {
            result = 2180;
          } else if (unsigned <= 255) {
            result = 644;
          } else {
            result = 2180;
          }
        } else {
          result = 30;
        }
      } else {
        result = 14;
      }
    }

    return result;
  }

  /**
   * For example, classify of 'A' is 644, and 644 & 4 is 4, so this returns true.
   */
  public static boolean isBit4Set(int flags) { return hasMask(flags, 4); }
  private static boolean hasMask(int flags, int mask) { return (flags & mask) != 0; }
  private static int toUnsigned(byte value) { return value & 0xFF; }
  public static boolean isBit2Set(int flags) { return hasMask(flags, 2); }
  public static boolean isBit8Set(int flags) { return hasMask(flags, 8); }
  public static boolean isBit16Set(int flags) { return hasMask(flags, 16); }
}
