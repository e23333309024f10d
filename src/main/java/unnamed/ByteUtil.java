/*
 * Static helpers that read, pack and checksum bytes in caller-owned arrays; none of them keeps
 * state between calls.
 */
package unnamed;

public final class ByteUtil
{
  public static int toUnsigned(byte b)
  {
    return b & 255;
  }

  public static int writeIntBigEndian(int value, byte[] aBuffer, int aIndex)
  {
    // The most significant byte goes first, and the returned index is aIndex + 4, so writes can be
    // chained.
    aBuffer[(aIndex++)] = (byte)(value >> 24);
    aBuffer[(aIndex++)] = (byte)(value >> 16);
    aBuffer[(aIndex++)] = (byte)(value >> 8);
    aBuffer[(aIndex++)] = (byte)(value >> 0);
    return aIndex;
  }

  public static long crc32(byte[] buf, int off, int len)
  {
    final long crctab[] = new long[256];
    for( int i=0; i<256; i++ )
    {
      long k = i;
      for( int j=0; j<8; j++ )
      {
        if( (k&1) != 0 ) k = (k>>1) ^ 0xedb88320L;
        else k >>= 1;
      }
      crctab[i] = k;
    }

    long crc = 0xffffffffL;
    for (int i=off; i < off + len; i++)
    {
      // The & 0xFF undoes the sign extension of the signed byte, which keeps the table index in
      // 0..255.
      crc = (crc >> 8) ^ crctab[(int)(crc ^ buf[i]) & 0xFF];
    }
    return crc ^ 0xffffffffL;
  }

  public static void fillShorts(short dst[], int val, int count)
  {
    for (int i = 0; i < count; i++)
      dst[i] = (short)val;
  }
}
