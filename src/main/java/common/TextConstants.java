package common;

/**
 * Shared text constants.
 */
public class TextConstants {

	public static final String EMPTY = "";
}
