/*
 * Parses a key=value string with a chosen separator, such as a query string, into a HashMap. Each
 * value is decoded as UTF-8, and keys are kept as given.
 */
package com.branetix.extramessage.bili.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLDecoderUtil {

    /** Splits "k=v" pairs at separator into a map, URL-decoding the values. */
    public static Map<String, String> decoderToMap(String text, String separator) {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        // The separator is a regular expression, so characters such as | or . must be escaped.
        for (String pair : text.split(separator)) {
            int i = pair.indexOf('=');
            // Pairs with no '=' or an empty key are skipped, and a later duplicate key overwrites
            // an earlier one. Only the first '=' splits a pair; for example, "a=1&b=x%3Dy" gives
            // a→1 and b→x=y.
            if (i > 0) {
                try {
                    map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }
}
