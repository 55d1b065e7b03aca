// Stand-in for the Meizu open pay SDK's FileCheckDownLoader: downloads a file on a background thread,
// asking the server only for a version newer than lastModify (If-Modified-Since); reports the HTTP code
// (200 new file, 304 unchanged, -1 failed) with the server's Last-Modified.
package com.meizu.open.pay.sdk.loader;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileCheckDownLoader {
    public interface DownLoaderResponseWatcher {
        void onFileDownloaded(File file, String lastModify, int code);
    }

    public void execDownload(final String url, final String lastModify, final String savePath, final DownLoaderResponseWatcher watcher) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                String modified = null;
                int code = -1;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (!TextUtils.isEmpty(lastModify)) conn.setRequestProperty("If-Modified-Since", lastModify);
                    code = conn.getResponseCode();
                    modified = conn.getHeaderField("Last-Modified");
                    if (code == HttpURLConnection.HTTP_OK) {
                        file = new File(savePath);
                        if (file.getParentFile() != null) file.getParentFile().mkdirs();
                        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                        }
                    }
                } catch (Exception e) {
                    code = -1;
                    file = null;
                } finally {
                    if (conn != null) conn.disconnect();
                }
                watcher.onFileDownloaded(file, modified, code);
            }
        }, "FileCheckDownLoader").start();
    }
}
