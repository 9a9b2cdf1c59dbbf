package codec;

import java.util.Base64;

/**
 * Base64 conversion of binary payloads.
 */
public class Base64Codec {

	/** The Base64 form of the data, as ASCII bytes. */
	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	/** The bytes the Base64 text stands for. */
	public static byte[] decode(String text) {
		return Base64.getDecoder().decode(text);
	}
}
