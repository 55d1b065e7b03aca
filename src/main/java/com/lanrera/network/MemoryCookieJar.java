/*
 * Keeps cookies in memory, keyed by host only, so they last as long as this jar instance and are
 * lost when the process ends.
 */
package com.lanrera.network;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

//cookie持久化到内存
public class MemoryCookieJar implements CookieJar {
    //cookie存储，key是host
    private Map<String, List<Cookie>> cookieStore = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
        String host = url.host();
        // Each response replaces the host's whole stored list rather than merging into it. On
        // load, every stored cookie for the host is returned as is.
        cookieStore.put(host, cookies);
    }

    @Override
    @NonNull
    public synchronized List<Cookie> loadForRequest(@NonNull HttpUrl url) {
        String host = url.host();
        List<Cookie> cookies = cookieStore.get(host);
        if (cookies == null) {
            // An unknown host gets an empty list, so the non-null return contract holds.
            cookies = Collections.emptyList();
        }
        return cookies;
    }
}
