package util;

/**
 * Time helpers for promotion windows, which are stored as local wall-clock milliseconds.
 */
public class TimeUtils {

	/**
	 * The current time shifted by a time-zone offset in milliseconds (as the session's getTimeOffset
	 * gives), i.e. the local wall-clock time in milliseconds.
	 */
	public static long toTime(int offsetMillis) {
		return System.currentTimeMillis() + offsetMillis;
	}
}
