/*
 * String helpers that classify links and build URLs by plain concatenation, without encoding keys
 * or values.
 */
package com.meizu.open.pay.sdk.util;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtil {
    public static boolean isUrl(String link) {
        // Any string starting with http counts, so https links already pass the first test.
        return !TextUtils.isEmpty(link) && (link.startsWith("http") || link.startsWith("https"));
    }

    public static boolean isFileUrl(String link) {
        return !TextUtils.isEmpty(link) ? link.startsWith("file://") : false;
    }

    public static String getUrlWithoutQuery(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            url = uri.getHost() + uri.getPath();
        }

        return url;
    }

    public static String addAllQueryToBaseUrl(String originUrl, String query) {
        if (!TextUtils.isEmpty(originUrl) && !TextUtils.isEmpty(query)) {
            originUrl = originUrl + "?" + query;
        }

        return originUrl;
    }

    public static String addParamToUrl(String originUrl, String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            Uri uri = Uri.parse(originUrl);
            String query = uri.getQuery();
            if (TextUtils.isEmpty(query)) {
                originUrl = originUrl + "?";
            } else {
                originUrl = originUrl + "&";
            }

            originUrl = originUrl + key + "=" + value;
        }

        return originUrl;
    }
}
