package app.util;

public class Rounding {

	/** Rounds a number to the nearest number of a given multiple. E.g. roundToMultiple(11, 10) = 10, roundToMultiple(15, 10) = 20 */
	public static int roundToMultiple(double n, int multiple) {
		// Halves round up: -15 with multiple 10 gives -10, not -20.
		return (int) Math.round(n / multiple) * multiple;
	}
}
