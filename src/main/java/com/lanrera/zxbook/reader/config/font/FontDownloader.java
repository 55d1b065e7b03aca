/*
 * Downloads font files on RxJava's io scheduler into the fonts folder under the app's files
 * directory and tracks percent done per URL in a map that caller threads and the worker thread
 * share under this instance's lock. A URL's entry exists from the start of download until the
 * worker ends with a result or an error, which is what isDownloading and getProgress read
 * meanwhile. Bytes go to a ".part" file that is renamed to the font's name only after the stream
 * ends, so getFont does not pick up a partly written download.
 */
package com.lanrera.zxbook.reader.config.font;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads reading fonts into the app's files (fonts/NAME) and tells their download progress.
 */
public class FontDownloader {
    private static final FontDownloader INSTANCE = new FontDownloader();
    private final Map<String, Integer> progress = new HashMap<>();

    public static FontDownloader getInstance() {
        return INSTANCE;
    }

    private static File fontFile(String name) {
        return new File(AppUtils.getContext().getFilesDir(), "fonts/" + name);
    }

    /** The downloaded font of that name; null when it is not on the device. */
    public Font getFont(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        File file = fontFile(name);
        return file.exists() ? new Font(name, file.getPath()) : null;
    }

    public synchronized boolean isDownloading(String url) {
        return progress.containsKey(url);
    }

    /** Percent of the download of that URL. */
    public synchronized int getProgress(String url) {
        Integer value = progress.get(url);
        return value == null ? 0 : value;
    }

    /**
     * Downloads the font at url and keeps it under the given name (its md5).
     */
    public void download(String name, String url) {
        synchronized (this) {
            // The check and the put happen under one lock, so two callers cannot both start the
            // same URL; the second call returns at once.
            if (progress.containsKey(url)) {
                return;
            }
            // The 0 entry makes isDownloading true before the worker thread has begun.
            progress.put(url, 0);
        }
        Observable.fromCallable(() -> {
            File file = fontFile(name);
            File part = new File(file.getPath() + ".part");
            if (part.getParentFile() != null) {
                part.getParentFile().mkdirs();
            }
            Request request = new Request.Builder().url(url).build();
            try (Response response = ApiServiceFactory.getInstance().getDownloadClient().newCall(request).execute();
                 InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(part)) {
                if (!response.isSuccessful()) {
                    return false;
                }
                // contentLength is -1 when the server sends no length; progress then stays 0 until
                // the entry is removed. Example: 4096 of 16384 bytes gives 4096 * 100 / 16384 =
                // 25.
                long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        synchronized (this) {
                            progress.put(url, (int) (done * 100 / total));
                        }
                    }
                }
            }
            return part.renameTo(file);
        }).subscribeOn(Schedulers.io()).subscribe(ok -> {
            synchronized (this) {
                // Removing the entry ends isDownloading, and getProgress falls back to 0.
                progress.remove(url);
            }
        }, e -> {
            Logger.e("FontDownloader", "download " + url, e);
            synchronized (this) {
                progress.remove(url);
            }
        });
    }
}
