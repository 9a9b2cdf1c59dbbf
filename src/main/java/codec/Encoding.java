package codec;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of local save files and level data. Encoding is off in this build: text is stored as
 * plain UTF-8 and read back unchanged.
 */
public class Encoding {

	/** Set once the game has started. */
	public static boolean initialized;

	/** The text as UTF-8 bytes. */
	public static byte[] encode(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Returns the data as it is. */
	public static byte[] decode(byte[] data) {
		return data;
	}
}
