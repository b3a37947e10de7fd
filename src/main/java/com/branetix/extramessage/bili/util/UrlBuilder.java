/*
 * Collects a path and query parameters in call order, and build joins them onto AppConfig.baseUrl.
 * Only keys and values are encoded; the path is appended as given.
 */
package com.branetix.extramessage.bili.util;

import com.branetix.extramessage.bili.define.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a server URL: AppConfig.baseUrl, a path and URL-encoded query pairs.
 */
public class UrlBuilder {

    private String path = "";
    private final StringBuilder query = new StringBuilder();

    public UrlBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    /** Adds key=value; a null value is sent empty. */
    public UrlBuilder addParam(String key, Object value) {
        // The first parameter opens the query with '?', and later ones join with '&'. For example,
        // setPath("/a").addParam("q", "x y").addParam("n", 2) builds baseUrl + "/a?q=x+y&n=2".
        query.append(query.length() == 0 ? '?' : '&').append(encode(key)).append('=')
                .append(value == null ? "" : encode(String.valueOf(value)));
        return this;
    }

    public String build() {
        // build leaves the collected state in place, so later addParam calls keep extending the
        // same query.
        return AppConfig.baseUrl + path + query;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
