package com.norrorix.work.store.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareTextUtils {

    // a server text as shown: a missing value (null, or "null" from optString) becomes ""
    public static String formatText(String text) {
        if (text == null || text.equals("null")) {
            return "";
        }
        return text;
    }

    // UTF-8 url encoding of a text sent as a request parameter
    public static String encodeText(String text) {
        // null and "null" encode to "", and spaces become "+", so "a b" is sent as "a+b".
        try {
            return URLEncoder.encode(formatText(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this fallback returns the text unencoded.
            return text;
        }
    }
}
