package app.util;

import com.badlogic.gdx.utils.Array;

public class ArrayHelper {

	/** Copies the specified array, truncating or padding with zeros (if necessary) so the copy has the specified length.
	 * For all indices that are valid in both the original array and the copy, the two arrays will contain identical values.
	 * For any indices that are valid in the copy but not the original, the copy will contain 0. Such indices will exist if and
	 * only if the specified length is greater than that of the original array.
	 *
	 * @param original the array to be copied
	 * @param newLength the length of the copy to be returned
	 * @return a copy of the original array, truncated or padded with zeros to obtain the specified length
	 * @exception NegativeArraySizeException if <code>newLength</code> is negative
	 * @exception NullPointerException if <code>original</code> is null */
	public static byte[] copyOf(byte[] original, int newLength) {
		byte[] copy = new byte[newLength]; //all members default to 0
		// Copies only the shorter length, so shrinking truncates and growing leaves the new tail
		// at 0.
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
		return copy;
	}

	/** Binary search for the index of the value nearest to n in an ascending array. */
	public static int findNearestIndex(Array<Float> a, float n) {
		// Expects an ascending array. An empty array skips the loop and yields 0.
		int low = 0;
		int high = a.size - 1;
		while (low <= high) {
			int mid = (low + high) / 2;
			if (mid == 0) {
				if (a.size == 1) {
					return 0;
				}
				// Only the first two entries are compared here. A tie goes to index 1.
				return Math.abs(n - a.get(0)) < Math.abs(n - a.get(1)) ? 0 : 1;
			} else if (mid == a.size - 1) {
				// The last index is returned without checking its left neighbour.
				return a.size - 1;
			} else if (a.get(mid) == n) {
				return mid;
			} else if (a.get(mid + 1) == n) {
				return mid + 1;
			} else if (a.get(mid) < n && a.get(mid + 1) > n) {
				// n lies strictly between two neighbours, so the closer one wins and a tie goes to
				// mid + 1. E.g. [0,2,4,6] with n=3: mid=1, distances 1 and 1, result 2.
				return (n - a.get(mid)) < a.get(mid + 1) - n ? mid : mid + 1;
			} else if (a.get(mid) < n) {
				low = mid + 1;
			} else {
				// Uses high = mid, not mid - 1, because mid may still be the nearest index.
				high = mid;
			}
		}
		return 0;
	}
}
