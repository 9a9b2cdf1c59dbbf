package app.http;

import util.StringUtils;

/**
 * URL-encodes text (UTF-8); the same as {@link StringUtils#encode}.
 */
public class StringEncoder {

    public static String encode(String text) {
        return StringUtils.encode(text);
    }
}
