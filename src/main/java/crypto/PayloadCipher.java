package crypto;

import java.nio.charset.StandardCharsets;

import util.StringUtils;

/**
 * Payload encryption for request bodies, replies and saved data. This build has no cipher:
 * encryption stays disabled and the methods pass plain bytes through unchanged.
 */
public class PayloadCipher {

	/** When false, requests and saved data are written as plain JSON. */
	public static boolean encryptionEnabled = false;

	/** The text as UTF-8 bytes. */
	public static byte[] encryptToBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Returns the bytes as they are. */
	public static byte[] decryptBytes(byte[] data) {
		return data;
	}

	/** The bytes when they hold plain JSON text, otherwise null (no packed format is readable). */
	public static byte[] unpackBytes(byte[] data) {
		return StringUtils.isValidBytes(data) ? data : null;
	}
}
