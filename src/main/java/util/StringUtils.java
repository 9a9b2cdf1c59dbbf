package util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Collection;
import java.util.UUID;

/**
 * Null-safe string helpers shared by the whole game. Several names are synonyms kept for their
 * callers; each delegates to one implementation.
 */
public class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNullOrEmpty(String text) {
		return isEmpty(text);
	}

	/** True for null, "" or text made only of whitespace. */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** Null-safe equality: two nulls are equal, null and a string are not. */
	public static boolean areEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equals(String a, String b) {
		return areEqual(a, b);
	}

	public static boolean equal(String a, String b) {
		return areEqual(a, b);
	}

	public static boolean isEqual(String a, String b) {
		return areEqual(a, b);
	}

	public static boolean isSameValue(String a, String b) {
		return areEqual(a, b);
	}

	public static boolean isSameString(String a, String b) {
		return areEqual(a, b);
	}

	public static boolean equalsNullable(String a, String b) {
		return areEqual(a, b);
	}

	public static boolean matches(String a, String b) {
		return areEqual(a, b);
	}

	/** False when either string is null. */
	public static boolean containsText(String text, String part) {
		return text != null && part != null && text.contains(part);
	}

	/** True when available holds every element of required. */
	public static boolean containsAll(Collection<String> required, Collection<String> available) {
		return available.containsAll(required);
	}

	public static String toUtf8String(byte[] bytes) throws UnsupportedEncodingException {
		return new String(bytes, "UTF-8");
	}

	/** A new unique id (a random UUID). */
	public static String generateId() {
		return UUID.randomUUID().toString();
	}

	public static String newId() {
		return generateId();
	}

	public static String randomId() {
		return generateId();
	}

	public static String newCacheKey() {
		return generateId();
	}

	/** The exception's printed stack trace, headed by the given label. */
	public static String stackTrace(Throwable exception, String label) {
		StringWriter writer = new StringWriter();
		writer.write(label + ": ");
		exception.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static String exceptionToString(Throwable exception, String label) {
		return stackTrace(exception, label);
	}

	/** URL-encodes the text as UTF-8; null gives "". */
	public static String encode(String text) {
		if (text == null) return "";
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The Base64 text of the bytes. */
	public static String encodeBase64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * True when the text is Base64 (letters, digits, '+', '/', up to two '=' at the end, length a
	 * multiple of 4), as encoded replies are. JSON text never is.
	 */
	public static boolean isEncodedString(String text) {
		if (isEmpty(text) || text.length() % 4 != 0) return false;
		int end = text.length();
		if (text.charAt(end - 1) == '=') end--;
		if (text.charAt(end - 1) == '=') end--;
		for (int i = 0; i < end; i++) {
			char c = text.charAt(i);
			if (!(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '+' || c == '/')) return false;
		}
		return true;
	}

	/** True when the bytes are JSON text: the first non-whitespace byte is '{' or '['. */
	public static boolean isValidBytes(byte[] bytes) {
		if (bytes == null) return false;
		for (byte b : bytes) {
			if (b == ' ' || b == '\t' || b == '\r' || b == '\n') continue;
			return b == '{' || b == '[';
		}
		return false;
	}

	/**
	 * A key is valid only where the platform's key scheme can verify it. No scheme is known here,
	 * so every key is refused.
	 */
	public static boolean isValidKey(String platformName, String key) {
		return false;
	}

	/**
	 * Picks the value for a language from per-language text such as "en:HOUSE,fr:MAISON". An entry
	 * without a "code:" prefix is the value for every language not listed; a plain "A" thus applies
	 * to all. Returns null when nothing applies.
	 */
	public static String getStringForLanguage(String text, String languageCode) {
		if (text == null) return null;
		String fallback = null;
		for (String entry : text.split(",")) {
			int colon = entry.indexOf(':');
			if (colon < 0) {
				if (fallback == null) fallback = entry.trim();
			} else if (entry.substring(0, colon).trim().equalsIgnoreCase(languageCode)) {
				return entry.substring(colon + 1).trim();
			}
		}
		return fallback;
	}

	/** getStringForLanguage read as a float; 1 (no scaling) when no value applies. */
	public static float getFloatForLanguage(String text, String languageCode) {
		String value = getStringForLanguage(text, languageCode);
		return isBlank(value) ? 1 : Float.parseFloat(value);
	}
}
