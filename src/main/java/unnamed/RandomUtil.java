/*
 * Random-number and small integer helpers. All random draws step one linear congruential seed,
 * held in GameContext, with multiplier 214013 and increment 2531011.
 */
package unnamed;

public final class RandomUtil
{
	private static int nextRandom()
	{
		return advanceSeed(false);
	}
	
	public static int randomRange(int min, int max)
	{
		// If provided min/max so that max == min,
		// return min as a sane default.
		if (max == min)
		{
			return min;
		}
		return (nextRandom() % (max - min + 1)) + min;
	}
	
	private static int advanceSeed(boolean fifteenBit)
	{
		int seed = GameContext.getInstance().seed;
		
		int result;
		int multiplier = 214013;
		int increment = 2531011;
		int mask = 0x7fff;

		if (!fifteenBit)
		{
			GameContext context = GameContext.getInstance();
			// This path keeps the full 64-bit product and returns its upper 32 bits masked to 31.
			// It stores the low 32 bits back as the seed.
			long tmp = ((seed * (long) 214013) + (long) 2531011);
			result = (int) (tmp >> 32);
			result = (result & 0x7fffffff);
			context.seed = (int) tmp;
		}
		else
		{
			// This path wraps on overflow and returns bits 16 to 30, a value from 0 to 32767.
			int tmp = (seed * multiplier) + increment;
			
			GameContext.getInstance().seed = tmp;
			result = tmp;
			result >>= 16;
			result &= mask;
		}

		return result;
	}


	public static short randomShortRange(short min, short max)
	{
		if (max == min)
		{
			return min;
		}
		// The 15-bit draw is taken modulo the span: for 0..9 a draw of 12345 gives 5.
		return (short) ((advanceSeed(true) % (max - min + 1)) + min);
	}


	public static void setSeed(int seed)
	{
		GameContext.getInstance().seed = seed;
	}


	public static int abs(int x)
	{
		if (x < 0)
		{
			return -x;
		}
		return x;
	}


	public static int mod(int dividend, int divisor)
	{
		// Java's % keeps the dividend's sign, so adding the divisor maps -7 mod 3 from -1 to 2.
		int mod = dividend % divisor;
		if (mod < 0)
		{
			mod += divisor;
		}
		return mod;
	}


	public static short minShort(short a, short b)
	{
		if (a < b)
		{
			return a;
		}
		return b;
	}


	public static int minInt(int a, int b)
	{
		if (a < b)
		{
			return a;
		}
		return b;
	}


	public static short maxShort(short a, short b)
	{
		if (a > b)
		{
			return a;
		}
		return b;
	}


	public static int maxInt(int a, int b)
	{
		if (a > b)
		{
			return a;
		}
		return b;
	}
}
