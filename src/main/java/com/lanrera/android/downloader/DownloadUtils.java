package com.lanrera.android.downloader;

import android.net.Uri;
import android.text.TextUtils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class DownloadUtils {
    private DownloadUtils() {
    }

    /** The last path segment of the URL, or a name made from the URL when it has none. */
    static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? "download_" + Integer.toHexString(url.hashCode()) : name;
    }

    static ThreadFactory threadFactory(final String name, final boolean daemon) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + " #" + count.incrementAndGet());
            thread.setDaemon(daemon);
            return thread;
        };
    }
}
