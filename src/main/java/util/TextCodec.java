package util;

import java.io.UnsupportedEncodingException;

/**
 * Reads text files the game saves. Files are written as plain UTF-8, so decoding is reading them
 * as UTF-8.
 */
public class TextCodec {

	/** The bytes as UTF-8 text; null for null. */
	public static String decode(byte[] bytes) throws UnsupportedEncodingException {
		return bytes == null ? null : StringUtils.toUtf8String(bytes);
	}
}
