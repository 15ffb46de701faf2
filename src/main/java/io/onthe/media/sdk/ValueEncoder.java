package io.onthe.media.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a field value so that , : [ ] & | in it cannot break the k[] syntax.
 */
class ValueEncoder {

    /**
     * Percent-encodes the value as UTF-8; null gives an empty value.
     */
    public static String enc(String value) {
        if (value == null) return "";
        try {
            // For example ",:[]&|" becomes %2C%3A%5B%5D%26%7C, and a space becomes +.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
