package app.util;

import java.util.Random;

/** Random number generator. NB: Not good for security but fast. */
public class Rng {

	/** Used as the RNG. */
	public static final Random random = new Random();

	/** Fair coin namely boolean. */
	public static boolean nextBoolean() {
		// nextInt(2) returns 0 or 1, so each outcome has equal chance.
		return nextInt(2) == 1;
	}

	/** Get the next float between 0 and 1. */
	public static float nextFloat() {
		return (float) random.nextDouble();
	}

	/** Get the next float between 0 (inclusive) and a maximum (exclusive), e.g.
	 * nextScaledFloat(10) would return a value between 0 and 9.9999 repeating. */
	public static float nextScaledFloat(float scale) {
		return (float) random.nextDouble() * scale;
	}

	/** Get a value between 0 and the (exclusive) bound.
	 * @see Random#nextInt(int) */
	public static int nextInt(int bound) {
		return random.nextInt(bound);
	}

	/** Returns true with a chance of one in "in". */
	public static boolean chance(int one, int in) {
		// in must be positive. E.g. chance(1, 4) is true when the draw 0..3 is 0, so 25%. one >=
		// in is always true.
		return random.nextInt(in) < one;
	}
}
