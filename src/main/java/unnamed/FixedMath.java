/*
 * Integer fixed-point helpers in which a value carries `shift` fraction bits, so a real x is
 * stored as x times 2^shift. Every method first calls FrameCounter.increment(), so each step bumps
 * that counter once per call, nested calls included: roundBits also counts the halfPower, wrap,
 * add, identity, truncateBits and wrapChecked calls it makes. wrap, wrapChecked and identity
 * return their argument unchanged. Argument order differs by method: several take the shift or
 * divisor first and the operand second.
 */
package unnamed;

public final class FixedMath
{
	public static int zero()
	{
		FrameCounter.increment();
		return 0;
	}

	/**
	 * Scales f by 2^shift and truncates toward zero; 1.5f at shift 16 gives 98304 and -1.5f gives
	 * -98304.
	 */
	public static int fromFloat(float f, int shift)
	{
		FrameCounter.increment();
		return (int)((1 << shift) * f);
	}

	public static int shiftRight(int shift, int value)
	{
		FrameCounter.increment();
		return value >> shift;
	}

	/**
	 * Multiplies in a long so the full product fits before the extra fraction bits are shifted
	 * out; 3.0 and 2.0 at shift 16 (196608 and 131072) give 6.0 (393216). The result is cut to
	 * int, so a shifted product beyond int range loses its high bits.
	 */
	public static int mulDiv(int a, int shift, int b)
	{
		FrameCounter.increment();
		return wrap((int)((long) b * a >> shift));
	}

	public static boolean isNonNegative(int value)
	{
		FrameCounter.increment();
		return !isNegative(value);
	}

	public static int zeroValue()
	{
		FrameCounter.increment();
		return wrap(0); 
	} 
    
	public static int identity(int value)
	{
		FrameCounter.increment();
		return value;
	}

	public static int shiftLeft(int value, int shift)
	{
		FrameCounter.increment();
		return wrap(value << shift);
	}

	/**
	 * Pre-shifts the dividend in a long so the quotient keeps shift fraction bits; value 65536
	 * (1.0) over divisor 131072 (2.0) at shift 16 gives 32768 (0.5). A zero divisor throws
	 * ArithmeticException.
	 */
	public static int divide(int divisor, int shift, int value)
	{
		FrameCounter.increment();
		return wrap((int)(((long) value << shift) / divisor));
	}

 	/**
 	 * Converts base, held with 16 fraction bits, to shift fraction bits: shift 12 gives base >> 4
 	 * and shift 20 gives base << 4.
 	 */
 	private static int scaleByShift(int base, int shift)
	{
		FrameCounter.increment();
		return shift == 16 ? wrap(base) : shift < 16 ? wrap(base >> 16 - shift): wrap(base << shift - 16);        
	}

 	private static int shiftRightBy(int shift, int value)
	{
		FrameCounter.increment();
		return wrap(value >> shift);
	}

 	/**
 	 * Clears the low shift bits; the arithmetic shift rounds negatives down, so -5 at shift 2
 	 * gives -8 while 5 gives 4.
 	 */
 	private static int truncateBits(int shift, int value)
	{
		FrameCounter.increment();
		wrapChecked(value);
		return value >> shift << shift;
	}

 	public static int wrap(int value)
	{
		FrameCounter.increment();
		return value;
	}

 	public static int shiftRightChecked(int shift, int value)
	{
		FrameCounter.increment();
		return wrapChecked(value) >> shift;
	}

 	/**
 	 * Rescales the constant from pi to value fraction bits, then divides by four with a right
 	 * shift that drops the low two bits.
 	 */
 	public static int quarterPi(int value)
	{
		FrameCounter.increment();
		return shiftRightBy(2, pi(value));
	}

 	public static int shiftLeftChecked(int shift, int value)
	{
		FrameCounter.increment();
		return wrapChecked(value) << shift;
	}

 	public static int powerOfTwo(int shift)
	{
		FrameCounter.increment();
		return wrap(1 << shift);
	}
 	
 	/**
 	 * Rounds to the nearest multiple of 2^shift by adding half a step before truncating: shift 4
 	 * and value 23 give 23 + 8 = 31, truncated to 16, while value 24 gives 32.
 	 */
 	public static int roundBits(int shift, int value)
	{
		FrameCounter.increment();
		return truncateBits(shift, add(halfPower(shift), value));
	}

 	public static int wrapChecked(int value)
	{
		FrameCounter.increment();
		return value;
	}
    
    /**
     * Plain int product with no rescaling, so two fixed-point inputs give a result with twice the
     * fraction bits; overflow wraps.
     */
    public static int multiply(int a, int b)
	{
		FrameCounter.increment();
		return wrap(a * b);
	}
    
    private static boolean isNegative(int value)
	{
		FrameCounter.increment();
		return value < 0;
	}
    
    /**
     * Integer division truncating toward zero; a zero divisor throws ArithmeticException.
     */
    public static int divideBy(int divisor, int value)
	{
		FrameCounter.increment();
		return wrap(value / divisor);
	}
    
    /**
     * The argument is the target fraction bit count, not an operand; the constant is rescaled from
     * 16 fraction bits by scaleByShift.
     */
    private static int pi(int value)
	{
		FrameCounter.increment();
		return scaleByShift(205887, value);
	}
    
    /**
     * Returns value minus amount, the reverse of the parameter order.
     */
    public static int subtract(int amount, int value)
	{
		FrameCounter.increment();
		return identity(value - amount);
	}

	private static int halfPower(int shift)
	{
		FrameCounter.increment();
		return wrap(1 << shift - 1);
	}
 	
	public static int add(int a, int b)
	{
		FrameCounter.increment();
		return identity(a + b);
	}
    
    public static boolean isEqual(int a, int b)
	{
		FrameCounter.increment();
		return a == b;        
	}

	// Loads the class; there is nothing to set up.
	public static void init()
	{
	}
}
