package com.sk.weichat.config;

import java.util.Locale;

/**
 * URL helpers for the pages the server serves.
 */
public class UrlConfig {

    /**
     * The url with the device's language appended as the "language" query parameter.
     */
    public static String getLanUrl(String url) {
        return url + (url.contains("?") ? "&" : "?") + "language=" + Locale.getDefault().getLanguage();
    }
}
