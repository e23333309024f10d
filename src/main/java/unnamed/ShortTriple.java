/*
 * Holds a three-value record in a short array (slots 0 to 2), with static helpers to create, fill
 * from a stream, copy, compare and get or set each slot; every helper expects an array of at least
 * three elements.
 */
package unnamed;

public final class ShortTriple
{
	public static int getThird(short[] data)
	{
		return data[2];
	}

	public static void setSecond(int value, short[] data)
	{
		// The cast keeps only the low 16 bits, so 70000 is stored as 4464.
		data[1] = (short) value;
	}

	public static void readTriple(StreamReader stream, short[] data)
	{
		// Three bytes are consumed in stream order into slots 0, 1 and 2.
		data[0] = (short) ByteUtil.toUnsigned(stream.readByte());
		data[1] = (short) ByteUtil.toUnsigned(stream.readByte());
		data[2] = (short) ByteUtil.toUnsigned(stream.readByte());
	}

	public static short[] newTriple()
	{
		short[] arr = {(short)0, (short)0, (short)0};
		return arr;
	}

	public static short[] ofInts(int a, int b, int c)
	{
		return new short[]{ (short) a, (short) b, (short) c };
	}

	public static short[] castTriple(Object raw)
	{
		// Throws ClassCastException when raw is not a short array; null passes through as null.
		return (short[]) raw;
	}

	public static short[] copyTriple(short[] src, short[] dst)
	{
		dst[0] = src[0];
		dst[1] = src[1];
		dst[2] = src[2];
		// Returns dst itself so the result can be used directly in an expression.
		return dst;
	}

	public static int getFirst(short[] data)
	{
		// The short is sign-extended to int, so a stored 0xFFFF reads back as -1.
		return data[0];
	}

	public static void setFirst(int value, short[] data)
	{
		data[0] = (short) value;
	}

	public static boolean tripleEquals(short[] a, short[] b)
	{
		// Compares slot values, not array identity.
		return b[0] == a[0] && b[1] == a[1] && b[2] == a[2];
	}

	public static int getSecond(short[] data)
	{
		return data[1];
	}

	public static void setThird(int value, short[] data)
	{
		data[2] = (short) value;
	}

}
