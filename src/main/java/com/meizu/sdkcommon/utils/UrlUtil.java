// Missing piece of the in-tree Meizu SDK-common library: url helpers of the web pages.
package com.meizu.sdkcommon.utils;

import android.net.Uri;

import java.net.URI;

public class UrlUtil {
    /**
     * A link without a scheme ("detail.html", "../a/b.html") resolved against the page's url, or null when the
     * link is already whole (or either can't be read), so that it loads as it is.
     */
    public static String parse2LocalUrl(String url, String baseUrl) {
        if (url == null || baseUrl == null || Uri.parse(url).getScheme() != null) return null;
        try {
            String resolved = new URI(baseUrl).resolve(url).toString();
            // URI drops an empty authority ("file:///android_asset/a" gives "file:/android_asset/a"): keep the base's form
            return baseUrl.matches("\\w+:///.*") && !resolved.matches("\\w+://.*") ? resolved.replaceFirst(":/", ":///") : resolved;
        } catch (Exception e) {
            return null;
        }
    }
}
